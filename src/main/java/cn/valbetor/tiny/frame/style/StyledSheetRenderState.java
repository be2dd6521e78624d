/*
 * Turns an element's computed style strings into layout and paint values: lengths, insets, integer
 * codes, colors, border specs, corner radii, shadows and image holders. Each style getter calls
 * context.computeStyle() again, so nothing parsed is cached on this object. The image holders for
 * background, ambient animation and nine-patch are stored on the FrameElement. A later call with
 * the same URI returns the stored holder instead of building a new one. For a new URI the holder
 * is stored on the element first, and only then does the framework context get the load request.
 * getColor is the one getter that falls back to the parent state.
 */
package cn.valbetor.tiny.frame.style;

import android.graphics.Color;

import cn.valbetor.tiny.TinyContext;
import cn.valbetor.tiny.css.render.HexColor;
import cn.valbetor.tiny.frame.TinyFrameContext;
import cn.valbetor.tiny.frame.dom.view.FrameElement;
import cn.valbetor.tiny.log.TinyLog;

import java.net.URI;

public class StyledSheetRenderState implements LayoutStyle{

	/**
	 * Returns c as a float, or 0 when Float.parseFloat throws NumberFormatException; e.g. "12.5"
	 * gives 12.5 and "12px" gives 0. A null argument throws NullPointerException, which is not
	 * caught here.
	 */
	private float parseFloatOrZero(String c) {
		float cl = 0f;
		try {
			cl = Float.parseFloat(c);
		} catch (NumberFormatException e) {

		}
		return cl;
	}

	/**
	 * Element whose computed style every getter reads and whose stored image holders getImages,
	 * getBackground and getImageSource replace.
	 */
	protected FrameElement context;
	/**
	 * State of the enclosing element, consulted only by getColor when this element has no color of
	 * its own.
	 */
	protected StyledSheetRenderState parent;

	public StyledSheetRenderState(StyledSheetRenderState parent, FrameElement context2) {
		this.parent = parent;
		this.context = context2;
	}

	@Override
	public Insets2 getPadding() {
		// Reads the pivot string and splits it on single whitespace characters. The first token
		// becomes the bottom value and the second the left value; e.g. "4 8" gives bottom 4, left
		// 8. Fewer than two tokens throws ArrayIndexOutOfBoundsException, and a non-integer or
		// empty token (such as from a double space) throws NumberFormatException. Returns null
		// when the pivot is unset.
		ComputedStyle computedStyle = context.computeStyle();
		String padding = computedStyle == null ? null : computedStyle.getPivot();
		if (padding != null) {
			Insets2 p = new Insets2();
			String[] ps = padding.split("\\s");
			p.setBottomValue(Integer.valueOf(ps[0]));
			p.setLeftValue(Integer.valueOf(ps[1]));
			return p;
		}
		return null;
	}

	protected float widthScale = 1;
	protected float heightScale = 1;

	public void applyBackgroundPosition(BackgroundLayer bl) {
		// Expects a non-null computed style. When a position string exists, both axes start at 2
		// and each recognised keyword overrides one axis, with later keywords winning. For
		// example, "bottom right" gives height 4 and width 3, while "left" alone gives width 0 and
		// height 2. Unrecognised words are ignored.
		String backgroundPosition = context.computeStyle()
				.getBackgroundPosition();
		if (backgroundPosition != null) {
			bl.width = 2;
			bl.height = 2;
			for (String p : backgroundPosition.split("\\s+")) {
				if ("top".equals(p)) {
					bl.height = 1;
				} else if ("bottom".equals(p)) {
					bl.height = 4;
				} else if ("left".equals(p)) {
					bl.width = 0;
				} else if ("right".equals(p)) {
					bl.width = 3;
				}
			}
		} else {
			// With no position set, the layer gets width 0 and height 1, the same result as "left
			// top".
			bl.width = 0;
			bl.height = 1;
		}
	}
	
	/**
	 * 读取当前相对位置，绝对位置或者是静止位置
	 * @return
	 */
	@Override
	public int getDisplayMode() {
		// Maps the position string: "absolute" gives 1, "relative" gives 2, and anything else,
		// including unset, gives -1.
		ComputedStyle computedStyle = context.computeStyle();
		String visibility = computedStyle != null ? computedStyle.getPosition() : null;
		int outVisibility=-1;
		if(visibility!=null){
			if ("absolute".equals(visibility)) {
				outVisibility= 1;
			} else if ("relative".equals(visibility)) {
				outVisibility= 2;
			}
		}
		return outVisibility;
	}
	
	@Override
	public float getLineHeight() {
		ComputedStyle computedStyle = context.computeStyle();
		// Parses the opacity string as a float. An unset value returns -1, and so does an
		// unparseable one, after its stack trace is printed. A stored "-1" therefore cannot be
		// told apart from these cases.
		String zIndex = computedStyle == null ? null : computedStyle.getOpacity();
		if (zIndex != null) {
			try {
				return Float.parseFloat(zIndex);
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}
		}
		return -1;
	}

	@Override
	public Length getWidth() {
		// Builds a Length from the left string. An unset value yields a default-constructed
		// Length, never null. When the parsed unit is 1 the value is truncated toward zero, e.g.
		// 12.7 becomes 12.
		ComputedStyle computedStyle = context.computeStyle();
		String visibility = computedStyle == null ? null : computedStyle.getLeft();
		if (visibility == null) {
			return new Length();
		}
		Length l = new Length(visibility);
		if (l.unit == 1) {
			l.value = (int) l.value;
		}
		return l;
	}

	@Override
	public Length getHeight() {
		// Same steps as getWidth, but reads the right string.
		ComputedStyle computedStyle = context.computeStyle();
		String visibility = computedStyle == null ? null : computedStyle.getRight();
		if (visibility == null) {
			return new Length();
		}
		Length l = new Length(visibility);
		if (l.unit == 1) {
			l.value = (int) l.value;
		}
		return l;
	}

	@Override
	public Length getMinWidth() {
		// Same steps as getWidth, but reads the top string.
		ComputedStyle computedStyle = context.computeStyle();
		String visibility = computedStyle == null ? null : computedStyle.getTop();
		if (visibility == null) {
			return new Length();
		}
		Length l = new Length(visibility);
		if (l.unit == 1) {
			l.value = (int) l.value;
		}
		return l;
	}

	@Override
	public Length getMinHeight() {
		// Same steps as getWidth, but reads the bottom string.
		ComputedStyle computedStyle = context.computeStyle();
		String visibility = computedStyle == null ? null : computedStyle.getBottom();
		if (visibility == null) {
			return new Length();
		}
		Length l = new Length(visibility);
		if (l.unit == 1) {
			l.value = (int) l.value;
		}
		return l;
	}
	
	/**
	 * 获得当前样式的扩张属性状态
	 * @return
	 */
	@Override
	public int getOverflow() {
		// Maps the visibility string: "hidden" gives 1, "invisible" gives 2, and anything else
		// gives 0, not the -1 used by getDisplayMode.
		ComputedStyle computedStyle = context.computeStyle();
		String overflow = computedStyle == null ? null : computedStyle.getVisibility();
		int outOverflow=0;
		if(overflow!=null){
			if ("hidden".equals(overflow)) {
				outOverflow= 1;
			} else if ("invisible".equals(overflow)) {
				outOverflow= 2;
			}
		}
		return outOverflow;
	}
	
	/**
	 * 获得当前样式的渲染颜色
	 * @return
	 */
	@Override
	public TinyColor getColor() {
		// Only an unset color delegates to the parent, recursively up the chain until some state
		// has a color or there is no parent. A set but unparseable color returns null without
		// consulting the parent.
		ComputedStyle computedStyle = context.computeStyle();
		String clr = computedStyle == null ? null : computedStyle.getColor();
		TinyColor outc = null;
		if (clr != null) {
			try {
				outc = TinyColor.parse(clr);
			} catch (IllegalArgumentException e) {

			}
		} else {
			if (parent != null) {
				return parent.getColor();
			}
		}
		return outc;
	}
	
	/**
	 * 获得当前元素的背景颜色
	 * @return
	 */
	@Override
	public TinyColor getBorderColor(){
		// Reads the background-color string. "transparent" first sets TRANSPARENT, then
		// TinyColor.parse is still attempted. A successful parse replaces that value, while an
		// IllegalArgumentException leaves TRANSPARENT in place.
		ComputedStyle computedStyle = context.computeStyle();
		String bgc = computedStyle == null ? null : computedStyle.getBackgroundColor();
		TinyColor outTc= null;
		if (bgc != null) {
			if(bgc.equals("transparent")){
				outTc= TinyColor.TRANSPARENT;
			}
			
			try {
				outTc= TinyColor.parse(bgc);
			} catch (IllegalArgumentException e) {

			}
		}
		return outTc;
	}
	
	/**
	 * 获得当前元素的动态背景图片
	 * @return
	 */
	@Override
	public ImageResource getImages() {
		// Expects "url(x) N". Before touching the element, "none" returns an empty ImageResource.
		// A URI equal to the stored ambientBackground URI returns the stored holder, skipping the
		// duration parse and the load. Otherwise the duration is read from the second token and a
		// load is requested. Any exception is printed, and the partly filled holder is still
		// stored on the element at the end.
		ComputedStyle computedStyle = context.computeStyle();
		String am = computedStyle == null ? null : computedStyle.getBackgroundAnimation();
		ImageResource rsam = null;
		if (am != null) {
			rsam = new ImageResource();
			if (am.equals("none")) {
				return rsam;
			}
			try {
				String[] m = am.split("\\s+");
				// substring(4, length - 1) drops the first four characters and the last one, e.g.
				// "url(a.gif)" gives "a.gif".
				rsam.uri = new URI(m[0].substring(4, m[0].length() - 1));
				if (context.ambientBackground != null
						&& context.ambientBackground.uri != null
						&& context.ambientBackground.uri.equals(rsam.uri)) {
					return context.ambientBackground;
				}
				rsam.duration = Integer.parseInt(m[1]);
				
				//后期在加载背景
				context.getContext().loadAmBackground(rsam.uri,context);
			} catch (Exception e) {
				e.printStackTrace();
			}
			context.ambientBackground = rsam;
		}
		return rsam;
	}
	
	@Override
	public BackgroundLayer getBackground() {
		// Returns null only when neither a background color nor an image URI is set. The two
		// getters each recompute the style again.
		if (getBorderColor() == null && getListStyleImage() == null) {
			return null;
		}
		BackgroundLayer bl = new BackgroundLayer();
		bl.color = getBorderColor();
		bl.uri = getListStyleImage();
		if (bl.uri == null) {
			TinyLog.e("StyledSheetRenderState",
					"background.backgroundImage == null");
			// A color-only layer replaces any stored layer and is returned without a load request.
			context.backgroundBitmap = bl;
			return bl;
		}
		// The name comes from the raw background-fit string and the scale from background-scale;
		// applyBackgroundPosition then sets width and height.
		bl.name = getFontFamily();
		bl.scale = getZIndex();
		applyBackgroundPosition(bl);
		// When the stored layer has the same URI, its width, height, color and scale are updated
		// in place and it is returned. Any bitmap it already holds is kept, and no new load is
		// issued; its name is not updated.
		if (context.backgroundBitmap != null
				&& bl.uri.equals(context.backgroundBitmap.uri)) {
			context.backgroundBitmap.width = bl.width;
			context.backgroundBitmap.height = bl.height;
			context.backgroundBitmap.color = bl.color;
			context.backgroundBitmap.scale = bl.scale;
			return context.backgroundBitmap;
		}
		if (context.backgroundBitmap != null
				&& context.backgroundBitmap.bitmap != null
				&& bl.uri.equals(context.backgroundBitmap.uri)) {
			bl.bitmap = context.backgroundBitmap.bitmap;
			return bl;
		}
		
		// The new layer is stored before the load request, so the element already holds it when
		// loadBackgroundImage is called.
		context.backgroundBitmap = bl;
		//后期在加载背景
		context.getContext().loadBackgroundImage(bl.uri,context);
		return bl;
	}
	
	@Override
	public ImageSource getImageSource() {
		ComputedStyle computedStyle = context.computeStyle();
		// Expects "url(x) N" in the nine-patch string. A URI equal to the stored pseudoBitmap URI
		// returns that holder. Otherwise the size is parsed from the second token, and the holder
		// is stored before the load is requested. Exceptions are swallowed silently, and the
		// holder is stored regardless. After a failed size parse, the next call with the same URI
		// returns that holder with no load requested.
		String background9 = computedStyle == null ? null : computedStyle.getBackground9Image();
		ImageSource pic = null;
		if (background9 != null) {
			pic = new ImageSource();
			try {
				String[] ps = background9.split("\\s+");
				pic.uri = new URI(ps[0].substring(4, ps[0].length() - 1));
				if (context.pseudoBitmap != null
						&& context.pseudoBitmap.uri != null
						&& context.pseudoBitmap.uri.equals(pic.uri)) {
					return context.pseudoBitmap;
				}
				pic.setSize(Integer.parseInt(ps[1]));
				
				context.pseudoBitmap = pic;
				//后期在加载背景
				context.getContext().loadBackground9Image(pic.uri,context);
			} catch (Exception e) {
			}
			context.pseudoBitmap = pic;
		}
		return pic;
	}

	@Override
	public Length getLeft() {
		ComputedStyle computedStyle = context.computeStyle();
		// Reads the width string; a null or empty value returns null. Any exception while building
		// the Length is printed, and null is returned.
		String pad = computedStyle == null ? null : computedStyle.getWidth();
		if (pad == null) {
			return null;
		}
		if (pad.length() <= 0) {
			return null;
		}
		Length p = null;
		try {
			p = new Length(pad);
			if (p.unit == 1) {
				p.value = p.value;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return p;
	}

	@Override
	public Length getTop() {
		ComputedStyle computedStyle = context.computeStyle();
		// Reads the height string. Only IndexOutOfBoundsException and NumberFormatException are
		// caught and give null; other exceptions from the Length constructor propagate.
		String pad = computedStyle == null ? null : computedStyle.getHeight();
		if (pad == null) {
			return null;
		}
		if (pad.length() <= 0) {
			return null;
		}
		Length p = null;
		try {
			p = new Length(pad);
			if (p.unit == 1) {
				p.value = p.value;
			}
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return p;
	}

	@Override
	public Insets2 getMargin() {
		ComputedStyle computedStyle = context.computeStyle();
		// Whitespace-separated tokens fill the sides. One token fills all four sides. Two tokens
		// give the first to left and top, and the second to bottom and right. Three give left,
		// then bottom and right, then top, so "1 2 3" sets left 1, bottom 2, right 2, top 3. Four
		// give left, right, top, bottom in that order. A token containing % has it removed before
		// parsing and sets 3 on one or more sides. Non-numeric tokens such as "10px" throw
		// NumberFormatException.
		String margin = computedStyle == null ? null : computedStyle.getMargin();
		Insets2 rs;
		if (margin != null) {
			rs = new Insets2();
			String[] ps = margin.split("\\s+");
			if (ps.length == 1) {
				if (ps[0].indexOf("%") > -1) {
					rs.setLeft(3);
					rs.setBottom(3);
					rs.setTop(3);
					rs.setRight(3);
					ps[0] = ps[0].replace("%", "");
				}
				rs.setLeftValue(Float.valueOf(ps[0]));
				rs.setTopValue(Float.valueOf(ps[0]));
				rs.setBottomValue(Float.valueOf(ps[0]));
				rs.setRightValue(Float.valueOf(ps[0]));
			} else if (ps.length == 2) {
				if (ps[0].indexOf("%") > -1) {
					rs.setLeft(3);
					rs.setTop(3);
					ps[0] = ps[0].replace("%", "");
				}
				rs.setLeftValue(Float.valueOf(ps[0]));
				rs.setTopValue(Float.valueOf(ps[0]));

				if (ps[1].indexOf("%") > -1) {
					rs.setBottom(3);
					rs.setRight(3);
					ps[1] = ps[1].replace("%", "");
				}

				rs.setBottomValue(Float.valueOf(ps[1]));
				rs.setRightValue(Float.valueOf(ps[1]));
			} else if (ps.length == 3) {
				if (ps[0].indexOf("%") > -1) {
					rs.setLeft(3);
					ps[0] = ps[0].replace("%", "");
				}
				rs.setLeftValue(Float.valueOf(ps[0]));

				if (ps[2].indexOf("%") > -1) {
					rs.setTop(3);
					ps[2] = ps[2].replace("%", "");
				}

				rs.setTopValue(Float.valueOf(ps[2]));

				if (ps[1].indexOf("%") > -1) {
					rs.setBottom(3);
					rs.setRight(3);
					ps[1] = ps[1].replace("%", "");
				}

				rs.setBottomValue(Float.valueOf(ps[1]));
				rs.setRightValue(Float.valueOf(ps[1]));
			} else if (ps.length == 4) {
				if (ps[0].indexOf("%") > -1) {
					rs.setLeft(3);
					ps[0] = ps[0].replace("%", "");
				}
				rs.setLeftValue(Float.valueOf(ps[0]));

				if (ps[2].indexOf("%") > -1) {
					rs.setTop(3);
					ps[2] = ps[2].replace("%", "");
				}

				rs.setTopValue(Float.valueOf(ps[2]));

				if (ps[1].indexOf("%") > -1) {
					rs.setBottom(3);
					ps[1] = ps[1].replace("%", "");
				}

				rs.setRightValue(Float.valueOf(ps[1]));

				if (ps[3].indexOf("%") > -1) {
					rs.setRight(3);
					ps[3] = ps[3].replace("%", "");
				}

				rs.setBottomValue(Float.valueOf(ps[3]));
			}
		} else {
			// An unset margin gives all-zero insets. Five or more tokens fall through every branch
			// and leave the new Insets2 with its defaults.
			rs = new Insets2(0, 0, 0, 0);
		}
		return rs;
	}
	
	
	/**
	 * 获得边框的内小圆角尺寸
	 * @return
	 */
	@Override
	public Insets2 getBorderInsets(){
		// Same token layout and % handling as getMargin, applied to the border-radius string; e.g.
		// "4 8" gives left and top 4, bottom and right 8.
		ComputedStyle computedStyle = context.computeStyle();
		String margin = computedStyle == null ? null : computedStyle.getBorderRadius();
		Insets2 rs;
		if (margin != null) {
			rs = new Insets2();
			String[] ps = margin.split("\\s+");
			if (ps.length == 1) {
				if (ps[0].indexOf("%") > -1) {
					rs.setLeft(3);
					rs.setBottom(3);
					rs.setTop(3);
					rs.setRight(3);
					ps[0] = ps[0].replace("%", "");
				}
				rs.setLeftValue(Float.valueOf(ps[0]));
				rs.setTopValue(Float.valueOf(ps[0]));
				rs.setBottomValue(Float.valueOf(ps[0]));
				rs.setRightValue(Float.valueOf(ps[0]));
			} else if (ps.length == 2) {
				if (ps[0].indexOf("%") > -1) {
					rs.setLeft(3);
					rs.setTop(3);
					ps[0] = ps[0].replace("%", "");
				}
				rs.setLeftValue(Float.valueOf(ps[0]));
				rs.setTopValue(Float.valueOf(ps[0]));

				if (ps[1].indexOf("%") > -1) {
					rs.setBottom(3);
					rs.setRight(3);
					ps[1] = ps[1].replace("%", "");
				}

				rs.setBottomValue(Float.valueOf(ps[1]));
				rs.setRightValue(Float.valueOf(ps[1]));
			} else if (ps.length == 3) {
				if (ps[0].indexOf("%") > -1) {
					rs.setLeft(3);
					ps[0] = ps[0].replace("%", "");
				}
				rs.setLeftValue(Float.valueOf(ps[0]));

				if (ps[2].indexOf("%") > -1) {
					rs.setTop(3);
					ps[2] = ps[2].replace("%", "");
				}

				rs.setTopValue(Float.valueOf(ps[2]));

				if (ps[1].indexOf("%") > -1) {
					rs.setBottom(3);
					rs.setRight(3);
					ps[1] = ps[1].replace("%", "");
				}

				rs.setBottomValue(Float.valueOf(ps[1]));
				rs.setRightValue(Float.valueOf(ps[1]));
			} else if (ps.length == 4) {
				if (ps[0].indexOf("%") > -1) {
					rs.setLeft(3);
					ps[0] = ps[0].replace("%", "");
				}
				rs.setLeftValue(Float.valueOf(ps[0]));

				if (ps[2].indexOf("%") > -1) {
					rs.setTop(3);
					ps[2] = ps[2].replace("%", "");
				}

				rs.setTopValue(Float.valueOf(ps[2]));

				if (ps[1].indexOf("%") > -1) {
					rs.setBottom(3);
					ps[1] = ps[1].replace("%", "");
				}

				rs.setRightValue(Float.valueOf(ps[1]));

				if (ps[3].indexOf("%") > -1) {
					rs.setRight(3);
					ps[3] = ps[3].replace("%", "");
				}

				rs.setBottomValue(Float.valueOf(ps[3]));
			}
		} else {
			rs = new Insets2(0, 0, 0, 0);
		}
		return rs;
	}
	
	
	
	/**
	 * 获得当前元素的边框类型描述信息
	 * @return
	 */
	@Override
	public BorderSpec getBorderSpec(){
		// The border-width string is required: without it the result is null, whatever the style
		// or color.
		ComputedStyle computedStyle = context.computeStyle();
		String border = computedStyle == null ? null : computedStyle.getBorderWidth();
		String style = computedStyle == null ? null : computedStyle.getBorderStyle();
		String color = computedStyle == null ? null : computedStyle.getBorderColor();
		if (border == null) {
			return null;
		}
		BorderSpec rs = new BorderSpec();
		if (style == null) {
			// A missing style defaults to "solid", so every side gets code 0 unless a style is
			// given.
			style = "solid";
		}
		if (style != null) {
			// Style keywords map to codes: none -1, solid 0, dotted 1, dashed 2. Unknown keywords
			// leave the field at its BorderSpec default. Two tokens set left/right, then
			// top/bottom. Three set left, top/bottom, right. Four set left, bottom, right, top.
			String[] ps = style.split("\\s");
			if (ps.length == 1) {
				if ("none".equals(style)) {
					rs.left = -1;
					rs.top = -1;
					rs.right = -1;
					rs.bottom = -1;
				} else if ("solid".equals(style)) {
					rs.left = 0;
					rs.top = 0;
					rs.right = 0;
					rs.bottom = 0;
				} else if ("dotted".equals(style)) {
					rs.left = 1;
					rs.top = 1;
					rs.right = 1;
					rs.bottom = 1;
				} else if ("dashed".equals(style)) {
					rs.left = 2;
					rs.top = 2;
					rs.right = 2;
					rs.bottom = 2;
				}
			} else if (ps.length == 2) {
				if ("none".equals(ps[0])) {
					rs.left = -1;
					rs.right = -1;
				} else if ("solid".equals(ps[0])) {
					rs.left = 0;
					rs.right = 0;
				} else if ("dotted".equals(ps[0])) {
					rs.left = 1;
					rs.right = 1;
				} else if ("dashed".equals(ps[0])) {
					rs.left = 2;
					rs.right = 2;
				}

				if ("none".equals(ps[1])) {
					rs.top = -1;
					rs.bottom = -1;
				} else if ("solid".equals(ps[1])) {
					rs.top = 0;
					rs.bottom = 0;
				} else if ("dotted".equals(ps[1])) {
					rs.top = 1;
					rs.bottom = 1;
				} else if ("dashed".equals(ps[1])) {
					rs.top = 2;
					rs.bottom = 2;
				}
			} else if (ps.length == 3) {
				if ("none".equals(ps[0])) {
					rs.left = -1;
				} else if ("solid".equals(ps[0])) {
					rs.left = 0;
				} else if ("dotted".equals(ps[0])) {
					rs.left = 1;
				} else if ("dashed".equals(ps[0])) {
					rs.left = 2;
				}

				if ("none".equals(ps[1])) {
					rs.bottom = -1;
					rs.top = -1;
				} else if ("solid".equals(ps[1])) {
					rs.bottom = 0;
					rs.top = 0;
				} else if ("dotted".equals(ps[1])) {
					rs.bottom = 1;
					rs.top = 1;
				} else if ("dashed".equals(ps[1])) {
					rs.bottom = 2;
					rs.top = 2;
				}

				if ("none".equals(ps[2])) {
					rs.right = -1;
				} else if ("solid".equals(ps[2])) {
					rs.right = 0;
				} else if ("dotted".equals(ps[2])) {
					rs.right = 1;
				} else if ("dashed".equals(ps[2])) {
					rs.right = 2;
				}
			} else if (ps.length == 4) {
				if ("none".equals(ps[0])) {
					rs.left = -1;
				} else if ("solid".equals(ps[0])) {
					rs.left = 0;
				} else if ("dotted".equals(ps[0])) {
					rs.left = 1;
				} else if ("dashed".equals(ps[0])) {
					rs.left = 2;
				}

				if ("none".equals(ps[1])) {
					rs.bottom = -1;
				} else if ("solid".equals(ps[1])) {
					rs.bottom = 0;
				} else if ("dotted".equals(ps[1])) {
					rs.bottom = 1;
				} else if ("dashed".equals(ps[1])) {
					rs.bottom = 2;
				}

				if ("none".equals(ps[2])) {
					rs.right = -1;
				} else if ("solid".equals(ps[2])) {
					rs.right = 0;
				} else if ("dotted".equals(ps[2])) {
					rs.right = 1;
				} else if ("dashed".equals(ps[2])) {
					rs.right = 2;
				}

				if ("none".equals(ps[3])) {
					rs.top = -1;
				} else if ("solid".equals(ps[3])) {
					rs.top = 0;
				} else if ("dotted".equals(ps[3])) {
					rs.top = 1;
				} else if ("dashed".equals(ps[3])) {
					rs.top = 2;
				}
			}
		}

		// Colors use the same layouts as the style tokens. TinyColor.parse is not guarded here, so
		// a bad color propagates its exception out of getBorderSpec.
		if (color != null) {
			String[] ps = color.split("\\s+");

			if (ps.length == 1) {
				rs.leftColor = TinyColor.parse(ps[0]);
				rs.rightColor = TinyColor.parse(ps[0]);
				rs.topColor = TinyColor.parse(ps[0]);
				rs.bottomColor = TinyColor.parse(ps[0]);
			} else if (ps.length == 2) {
				rs.leftColor = TinyColor.parse(ps[0]);
				rs.rightColor = TinyColor.parse(ps[0]);

				rs.topColor = TinyColor.parse(ps[1]);
				rs.bottomColor = TinyColor.parse(ps[1]);
			} else if (ps.length == 3) {
				rs.leftColor = TinyColor.parse(ps[0]);
				rs.rightColor = TinyColor.parse(ps[2]);

				rs.topColor = TinyColor.parse(ps[1]);
				rs.bottomColor = TinyColor.parse(ps[1]);
			} else if (ps.length == 4) {
				rs.leftColor = TinyColor.parse(ps[0]);
				rs.bottomColor = TinyColor.parse(ps[1]);
				rs.rightColor = TinyColor.parse(ps[2]);
				rs.topColor = TinyColor.parse(ps[3]);
			}
		}

		if (border != null) {
			rs.radius = new Insets2();
			// Widths go into rs.radius. One token fills all sides. Two give left/top, then
			// bottom/right. Three give left, bottom/right, top. Four give left, right, top,
			// bottom. Non-numeric tokens throw NumberFormatException.
			String[] ps = border.split("\\s+");
			if (ps.length == 1) {
				rs.radius.setLeftValue(Float.valueOf(ps[0]));
				rs.radius.setTopValue(Float.valueOf(ps[0]));
				rs.radius.setBottomValue(Float.valueOf(ps[0]));
				rs.radius.setRightValue(Float.valueOf(ps[0]));
			} else if (ps.length == 2) {
				rs.radius.setLeftValue(Float.valueOf(ps[0]));
				rs.radius.setTopValue(Float.valueOf(ps[0]));
				rs.radius.setBottomValue(Float.valueOf(ps[1]));
				rs.radius.setRightValue(Float.valueOf(ps[1]));
			} else if (ps.length == 3) {
				rs.radius.setLeftValue(Float.valueOf(ps[0]));
				rs.radius.setTopValue(Float.valueOf(ps[2]));
				rs.radius.setBottomValue(Float.valueOf(ps[1]));
				rs.radius.setRightValue(Float.valueOf(ps[1]));
			} else if (ps.length == 4) {
				rs.radius.setLeftValue(Float.valueOf(ps[0]));
				rs.radius.setRightValue(Float.valueOf(ps[1]));
				rs.radius.setTopValue(Float.valueOf(ps[2]));
				rs.radius.setBottomValue(Float.valueOf(ps[3]));
			}
		}
		return rs;
	}

	
	/**
	 * 得到矩阵矢量图
	 * @return
	 */
	@Override
	public float[][] getMatrix() {
		ComputedStyle computedStyle = context.computeStyle();
		// Reads the border-radius string into a 4x2 array with both columns of a row equal, each
		// scaled by TinyFrameContext.ratio. Unparseable tokens count as 0, and a blank string
		// returns null. One token fills every row. Two put the first in rows 0 and 2 and the
		// second in rows 1 and 3; e.g. "4 8" with ratio 2 gives 8, 16, 8, 16. Three put the first
		// in row 0, the second in rows 1 and 3, and the third in row 2. Four fill rows in order,
		// and more than four leave every row 0.
		String b3d = computedStyle == null ? null : computedStyle.getBorderRadius();
		if (b3d == null || b3d.trim().length() == 0) {
			return null;
		}
		String[] p3d = b3d.split("\\s");
		float[][] r3d = new float[4][2];
		if (p3d.length == 1) {
			float p = parseFloatOrZero(p3d[0]);
			for (int i = 0; i < 4; i++) {
				for (int j = 0; j < 2; j++) {
					r3d[i][j] = p * TinyFrameContext.ratio;
				}
			}
		} else if (p3d.length == 2) {
			float p = parseFloatOrZero(p3d[0]);
			float z = parseFloatOrZero(p3d[1]);
			for (int i = 0; i < 4; i++) {
				if ((i & 1) != 0) {
					for (int j = 0; j < 2; j++) {
						r3d[i][j] = z * TinyFrameContext.ratio;
					}
				} else {
					for (int j = 0; j < 2; j++) {
						r3d[i][j] = p * TinyFrameContext.ratio;
					}
				}
			}
		} else if (p3d.length == 3) {
			float x = parseFloatOrZero(p3d[0]);
			float y = parseFloatOrZero(p3d[1]);
			float z = parseFloatOrZero(p3d[2]);
			r3d[1][0] = y * TinyFrameContext.ratio;
			r3d[1][1] = y * TinyFrameContext.ratio;
			r3d[3][0] = y * TinyFrameContext.ratio;
			r3d[3][1] = y * TinyFrameContext.ratio;

			r3d[0][0] = x * TinyFrameContext.ratio;
			r3d[0][1] = x * TinyFrameContext.ratio;

			r3d[2][0] = z * TinyFrameContext.ratio;
			r3d[2][1] = z * TinyFrameContext.ratio;
		} else if (p3d.length == 4) {
			float x = parseFloatOrZero(p3d[0]);
			float y = parseFloatOrZero(p3d[1]);
			float z = parseFloatOrZero(p3d[2]);
			float r = parseFloatOrZero(p3d[3]);
			r3d[0][0] = x * TinyFrameContext.ratio;
			r3d[0][1] = x * TinyFrameContext.ratio;

			r3d[1][0] = y * TinyFrameContext.ratio;
			r3d[1][1] = y * TinyFrameContext.ratio;

			r3d[2][0] = z * TinyFrameContext.ratio;
			r3d[2][1] = z * TinyFrameContext.ratio;

			r3d[3][0] = r * TinyFrameContext.ratio;
			r3d[3][1] = r * TinyFrameContext.ratio;
		}
		return r3d;
	}

	@Override
	public BoxShadow getTextStyle() {
		ComputedStyle computedStyle = context.computeStyle();
		// The box-shadow string must be exactly four whitespace tokens, "x y radius color"; any
		// other count is logged and gives null. Offsets and radius are scaled by
		// TinyContext.ratio, not TinyFrameContext.ratio. The color is decoded through HexColor
		// into an Android ARGB int. A decode failure is printed and returns null.
		String visibility = computedStyle == null ? null : computedStyle.getBoxShadow();

		if (visibility != null) {
			String[] dp = visibility.split("\\s+");
			if (4 != dp.length) {
				TinyLog.v("StyledSheetRenderState",
						"box shadow strings must be like 'box-shadow:A B C #xxx;'");
			} else {
				float x = parseFloatOrZero(dp[0]) * TinyContext.ratio;
				float y = parseFloatOrZero(dp[1]) * TinyContext.ratio;
				float r = parseFloatOrZero(dp[2]) * TinyContext.ratio;
				BoxShadow shadow = null;
				try {
					HexColor hexColor = HexColor.decode(dp[3]);
					int color = Color.argb(hexColor.getAlpha(),
							hexColor.getRed(), hexColor.getGreen(),
							hexColor.getBlue());
					 shadow = new BoxShadow(r, x, y, color);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				return shadow;
			}
		}
		return null;
	}

	/**
	 * 读取当前文字的水平坐标
	 * @return
	 */
	@Override
	public int getAlign() {
		ComputedStyle computedStyle = context.computeStyle();
		// Maps the align string: left 0, center 1, right 2, and anything else or unset gives -1.
		String align = (computedStyle == null ? null : computedStyle.getAlign());
		int outAlign=-1;
		if (align != null) {
			if ("left".equals(align)) {
				outAlign= 0;
			} else if ("center".equals(align)) {
				outAlign= 1;
			} else if ("right".equals(align)) {
				outAlign= 2;
			}
		}
		return outAlign;
	}
	
	
	
	/**
	 * 读取当前元素的垂直对齐方式
	 * @return
	 */
	@Override
	public int getVisibility() {
		ComputedStyle computedStyle = context.computeStyle();
		// Maps the vertical-align string: top 0, middle 1, bottom 2, and anything else or unset
		// gives -1.
		String align = computedStyle!=null?computedStyle.getVerticalAlign():null;
		int outAlign=-1;
		if(align!=null){
			if ("top".equals(align)) {
				outAlign= 0;
			} else if ("middle".equals(align)) {
				outAlign= 1;
			} else if ("bottom".equals(align)) {
				outAlign= 2;
			}
		}
		return outAlign;
	}

	@Override
	public int getFloat() {
		ComputedStyle computedStyle = context.computeStyle();
		// Maps the text-align string with the same codes as getAlign, but unknown or unset values
		// give 0, so they match "left".
		String align = computedStyle == null ? null : computedStyle.getTextAlign();
		int outFloat=0;
		if(align!=null){
			if ("left".equals(align)) {
				outFloat=0;
			} else if ("center".equals(align)) {
				outFloat=1;
			} else if ("right".equals(align)) {
				outFloat=2;
			}
		}
		return outFloat;
	}

	public int getZIndex() {
		ComputedStyle computedStyle = context.computeStyle();
		// Returns the background-scale value, or 1 when there is no computed style; getBackground
		// copies it into the layer's scale.
		return computedStyle == null ? 1 : computedStyle.getBackgroundScale();
	}


	public URI getListStyleImage() {
		ComputedStyle computedStyle = context.computeStyle();
		// Extracts the URI from a "url(x)" background-image string by dropping the first four
		// characters and the last one, e.g. "url(bg.png)" gives "bg.png". Strings of four
		// characters or fewer give null. A URISyntaxException is swallowed and also gives null.
		String bgi = computedStyle == null ? null : computedStyle.getBackgroundImage();
		URI uri = null;
		if (bgi != null) {
			if (bgi.length() > 4) {
				try {
					
					uri = new URI(bgi.substring(4, bgi.length() - 1));
				} catch (Exception e) {
				}
			}
		}
		return uri;
	}

	public String getFontFamily() {
		ComputedStyle computedStyle = context.computeStyle();
		// Returns the raw background-fit string unparsed, or null; getBackground stores it as the
		// layer name.
		String bf = computedStyle == null ? null : computedStyle.getBackgroundFit();

		return bf;
	}
	
}
