/*
 * Shows one tab of a FrameElement as a radio button styled from the element's cascaded
 * LayoutStyle. The constructor defers the first setup by 100 ms on the element context's handler:
 * layout params, font size, gravity, title, colour, a hidden radio mark and a click listener that
 * fires the element's press. Each measure reruns applyStyle and then, when the parent is a
 * FrameElement, works out margins, padding and pixel sizes from the parent view's realWidth and
 * realHeight. The results go into the public measuredWidth, measuredHeight, widthSpec and
 * heightSpec fields. dispatchDraw paints the background and nine-patch image from the style, then
 * the superclass output, then borders.
 */
package cn.valbetor.tiny.frame.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import cn.valbetor.tiny.frame.dom.Document2;
import cn.valbetor.tiny.frame.dom.view.FrameElement;
import cn.valbetor.tiny.frame.draw.DrawUtil;
import cn.valbetor.tiny.frame.style.BackgroundLayer;
import cn.valbetor.tiny.frame.style.BorderSpec;
import cn.valbetor.tiny.frame.style.BoxShadow;
import cn.valbetor.tiny.frame.style.ImageSource;
import cn.valbetor.tiny.frame.style.Insets2;
import cn.valbetor.tiny.frame.style.Length;
import cn.valbetor.tiny.frame.style.LayoutStyle;
import cn.valbetor.tiny.frame.style.TinyColor;
import cn.valbetor.tiny.log.TinyLog;

public class TabButton extends RadioButton {

	/**
	 * -1 until the first computeMeasure; after that, the incoming spec size, or the size computed
	 * from the style.
	 */
	public int measuredWidth = -1;
	public int measuredHeight = -1;

	/**
	 * -1 until the first computeMeasure; after that, the incoming spec, or one rebuilt from the
	 * computed size.
	 */
	public int widthSpec = -1;
	public int heightSpec = -1;

	/**
	 * The element whose cascade styles this button.
	 */
	protected FrameElement document;
	
	/**
	 * Null until the deferred setup or applyStyle reads the cascade; the draw code checks for
	 * this.
	 */
	protected LayoutStyle renderState;
	
	/**
	 * The setup waits 100 ms, so until then the button has no title, style or click listener, and
	 * renderState is null.
	 */
	public TabButton(Context context, final FrameElement ele) {
		super(context);
		document = ele;
		/** 获取需要布局的对象 */
		document.getContext().getHandler().postDelayed(new Runnable() {

			@Override
			public void run() {
				renderState = document.getCascade();
				// The Length from getLeft is used as the tab width; when it is absent, w stays -2,
				// which is the WRAP_CONTENT value.
				Length width = renderState.getLeft();
				int w = -2;
				if (width != null) {
					/* 如果单位是PX */
					if (width.unit == 1) {
						// A pixel width is kept as it is and set with the layout params below; the
						// button is not in the tab group yet, so it has no layout params here.
					}

					/* 如果单位是百分比 */
					else if (width.unit == 2) {
						// 100% becomes MATCH_PARENT, while any other percentage scales the display
						// width, e.g. 25 on a 1080 px display gives 270 px. The result is written
						// back into the Length the cascade returned.
						if (width.value == 100f) {
							width.value = LinearLayout.LayoutParams.MATCH_PARENT;
						} else {
							WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
							int wid = wm.getDefaultDisplay().getWidth();
							width.value = wid * width.value / 100f;
						}
					} else
						width.value = LinearLayout.LayoutParams.WRAP_CONTENT;
					// Any unit other than 1 or 2 becomes WRAP_CONTENT.
					w = (int) width.value;
				}
				// Weight 1 lets the LinearLayout parent share spare width among weighted children;
				// the height always fills the group.
				LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.MATCH_PARENT);
				buttonParams.weight = 1;
				setLayoutParams(buttonParams);

				String mZiti = ele.getStyle().getFontSize();
				if (!TextUtils.isEmpty(mZiti)) {
					// A font size that is not a number is ignored.
					try {
						// TextView.setTextSize(float) reads the number as scaled pixels.
						float ziti = Float.parseFloat(mZiti);
						setTextSize(ziti);
					} catch (NumberFormatException e) {
						TinyLog.i("Tab UI", "font size: " + mZiti);
					}
				}

				// Values 0, 1 and 2 pick start, centred or right text gravity; any other value
				// keeps the current gravity.
				int float1 = renderState.getFloat();
				if (float1 == 0) {
					setGravity(Gravity.START);
				}
				if (float1 == 1) {
					setGravity(Gravity.CENTER_HORIZONTAL);
				}
				if (float1 == 2) {
					setGravity(Gravity.RIGHT);
				}
				setText(ele.getAttribute("title"));
				TinyColor tinyColor = renderState.getColor();
				if (tinyColor != null)
					setTextColor(tinyColor.getArgb());
				setSingleLine(true);
				// A transparent drawable hides the radio mark, so only the text shows.
				setButtonDrawable(android.R.color.transparent);
				setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						ele.firePress();
					}
				});
			}
		}, 100);

	}

	/**
	 * Rereads the cascade on every call, and computeMeasure calls it at every measure. A
	 * getOverflow value of 1 hides the button (GONE), 0 shows it, and other values leave
	 * visibility as it is.
	 */
	public void applyStyle() {
		if (document != null) {
			renderState = document.getCascade();
			Length width = renderState.getLeft();
			Length height = renderState.getTop();
			int display = renderState.getOverflow();
			if (display != -1) {
				if (display == 1)
					this.setVisibility(View.GONE);
				if (display == 0)
					this.setVisibility(View.VISIBLE);
			}
			Insets2 trans = renderState.getPadding();
			if (trans != null) {
				// The Insets2 from getPadding sets the pivot: its bottom value becomes pivot X and
				// its left value becomes pivot Y.
				setPivotX(trans.getBottomValue());
				setPivotY(trans.getLeftValue());

			}
			LinearLayout.LayoutParams lay = (LinearLayout.LayoutParams) getLayoutParams();
			// The getLineHeight value is used as the alpha; -1 means unset.
			float alpha = renderState.getLineHeight();
			if (alpha != -1f)
				setAlpha(alpha);
			int align = renderState.getAlign();
			int valign = renderState.getVisibility();
			// align replaces only the horizontal bits and valign only the vertical bits. For
			// example, TOP|LEFT with align 1 gives TOP|CENTER_HORIZONTAL, and valign 2 then gives
			// BOTTOM|CENTER_HORIZONTAL.
			int gravity = lay.gravity;
			if (align == 0)
				gravity = gravity & Gravity.VERTICAL_GRAVITY_MASK | Gravity.LEFT;
			else if (align == 1)
				gravity = gravity & Gravity.VERTICAL_GRAVITY_MASK | Gravity.CENTER_HORIZONTAL;
			else if (align == 2)
				gravity = gravity & Gravity.VERTICAL_GRAVITY_MASK | Gravity.RIGHT;

			if (valign == 0)
				gravity = gravity & Gravity.HORIZONTAL_GRAVITY_MASK | Gravity.TOP;
			else if (valign == 1)
				gravity = gravity & Gravity.HORIZONTAL_GRAVITY_MASK | Gravity.CENTER_VERTICAL;
			else if (valign == 2)
				gravity = gravity & Gravity.HORIZONTAL_GRAVITY_MASK | Gravity.BOTTOM;

			// With neither value set, the LinearLayout default of -1 returns, so the parent's own
			// gravity applies.
			if (align == -1 && valign == -1)
				lay.gravity = -1;
			else
				lay.gravity = gravity;

			BorderSpec spec = renderState.getBorderSpec();
			if (spec != null && spec.radius != null) {
				Insets2 ins = spec.radius;
				// The radius insets become padding, passing the bottom, left, right and top values
				// as the left, top, right and bottom padding.
				setPadding((int) ins.getBottomValue(), (int) ins.getLeftValue(), (int) ins.getRightValue(), (int) ins.getTopValue());
			}
			// Unit 1 sets pixels, unit 2 acts only at exactly 100%, and other units wrap. A
			// percentage below 100 keeps the width set earlier.
			if (width != null) {
				if (width.unit == 1) {
					getLayoutParams().width = (int) width.value;
				} else if (width.unit == 2) {
					if (width.value == 100f) {
						getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
					}
				} else {
					getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
				}
			}
			if (height != null) {
				if (height.unit == 1) {
					getLayoutParams().height = (int) height.value;
				} else if (height.unit == 2) {
					if (height.value == 100f) {
						getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
					}
				} else {
					getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
				}
			}
		}
	}

	/**
	 * The fields first record the incoming specs unchanged. They are replaced only when the parent
	 * is a FrameElement and not the Document2 root.
	 */
	protected void computeMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		applyStyle();

		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);

		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int widthSize2 = widthSize;
		measuredWidth = widthSize2;
		measuredHeight = heightSize;
		widthSpec = widthMeasureSpec;
		heightSpec = heightMeasureSpec;
		if (document != null && document.getParent() != null && !(document.getParent() instanceof Document2)) {
			FrameElement parentFrame = (FrameElement) document.getParent();
			Box2 parentView = parentFrame.getView();

			Length width = renderState.getLeft();
			Length height = renderState.getTop();

			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();

			Insets2 i = renderState.getMargin();
			int display = renderState.getDisplayMode();
			// Margins are applied only when getDisplayMode returns -1. For each side, when the
			// paired flag getter returns 3, the value is scaled by the parent's realWidth or
			// realHeight over 100, e.g. 10 with realWidth 400 gives 40 px.
			if (i != null && display == -1) {
				float l = i.getBottomValue();
				if (i.getRight() == 3)
					l = l * parentView.realWidth / 100f;
				float t = i.getLeftValue();
				if (i.getLeft() == 3)
					t = t * parentView.realHeight / 100f;
				float r = i.getRightValue();
				if (i.getBottom() == 3)
					r = r * parentView.realWidth / 100f;
				float b = i.getTopValue();
				if (i.getTop() == 3)
					b = b * parentView.realHeight / 100f;
				params.setMargins((int) l, (int) t, (int) r, (int) b);
			}
			// Border insets become padding, scaled like the margins, with the radius insets added
			// when present.
			Insets2 insets2 = renderState.getBorderInsets();
			BorderSpec spec = renderState.getBorderSpec();
			if (insets2 != null) {
				float left = (float) insets2.getBottomValue();
				if (insets2.getRight() == 3)
					left = left * parentView.realWidth / 100f;
				float top = (float) insets2.getLeftValue();
				if (insets2.getLeft() == 3)
					top = top * parentView.realHeight / 100f;
				float right = (float) insets2.getRightValue();
				if (insets2.getBottom() == 3)
					right = right * parentView.realWidth / 100f;
				float bottom = (float) insets2.getTopValue();
				if (insets2.getTop() == 3)
					bottom = bottom * parentView.realHeight / 100f;
				if (spec != null && spec.radius != null) {
					Insets2 ins = spec.radius;
					setPadding((int) left + (int) ins.getBottomValue(), (int) top + (int) ins.getLeftValue(), (int) right + (int) ins.getRightValue(),
							(int) bottom + (int) ins.getTopValue());

				} else {
					setPadding((int) left, (int) top, (int) right, (int) bottom);
				}
			}

			int w = widthSize;
			int h = heightSize;

			// the height spec reuses the mode chosen for the width
			int mode = MeasureSpec.EXACTLY;

			if (width != null) {
				// The percentage applies to the parent's realWidth minus its border insets and
				// radius sides, e.g. (400 - 10 - 10 - 0) * 50% = 190. The incoming mode is kept
				// when the parent has no width Length or its unit is -1.
				if (width.unit == 2) {
					Insets2 padding = parentFrame.getCascade().getBorderInsets();
					BorderSpec r = parentFrame.getCascade().getBorderSpec();
					int a = 0;
					int b = 0;
					if (r != null) {
						a = (int) r.radius.getBottomValue();
						b = (int) r.radius.getRightValue();
					}
					int ws = parentView.realWidth;
					if (parentFrame.getCascade().getLeft() == null) {
						mode = widthMode;
					}
					if (parentFrame.getCascade().getLeft() != null && parentFrame.getCascade().getLeft().unit == -1) {
						mode = widthMode;
					}
					w = (int) Math.round((ws - padding.getBottomValue() - padding.getRightValue() - a - b) * (width.value / 100.0D));
				}
				// A pixel width adds the current horizontal padding, e.g. 100 + 8 + 8 = 116, and
				// is always EXACTLY.
				if (width.unit == 1) {
					mode = MeasureSpec.EXACTLY;
					w = (int) width.value + getPaddingLeft();
					w += getPaddingRight();
				}

				// The computed spec is only stored in the field; onMeasure passes the original
				// specs to the superclass.
				widthSpec = MeasureSpec.makeMeasureSpec(w, mode);
				measuredWidth = w;
			}

			if (height != null) {
				if (height != null) {
					if (height.unit == 2) {
						Insets2 padding = parentFrame.getCascade().getBorderInsets();
						BorderSpec r = parentFrame.getCascade().getBorderSpec();
						int a = 0;
						int b = 0;
						if (r != null) {
							a = (int) r.radius.getLeftValue();
							b = (int) r.radius.getTopValue();
						}
						// This is the same rule as for width, using the parent's realHeight and
						// its vertical insets.
						h = (int) Math.round((parentView.realHeight - padding.getLeftValue() - padding.getTopValue() - a - b) * (height.value / 100.0D));
					}
					if (height.unit == 1) {
						h = (int) height.value + getPaddingTop() + getPaddingBottom();
					}
				}
				// For other units, h stays the incoming height size.
				heightSpec = MeasureSpec.makeMeasureSpec(h, mode);
				measuredHeight = h;
			}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawing happens only once the view has a positive measured size. The draw filter is
		// cleared after each helper so the next step starts without one.
		if (document != null && renderState != null) {
			BackgroundLayer bg = renderState.getBackground();
			ImageSource source = renderState.getImageSource();
			BoxShadow m = renderState.getTextStyle();
			float[][] t = renderState.getMatrix();
			if (getMeasuredWidth() > 0 && getMeasuredHeight() > 0) {
				if (bg != null) {
					TinyLog.i("Tab UI", document.getAttribute("id") + ":" + bg.uri + " , " + bg.bitmap);
					DrawUtil.drawBackground(this, bg, canvas, t, m, renderState);
					canvas.setDrawFilter(null);
				}
				if (source != null) {
					DrawUtil.drawNinePatch(this, source, canvas, t, m);
					canvas.setDrawFilter(null);
				}
			}
		}
		// Borders are drawn after this call, so they paint over the background and nine-patch
		// image.
		super.dispatchDraw(canvas);
		if (document != null && renderState != null) {
			BorderSpec spec = renderState.getBorderSpec();
			if (spec != null) {
				BoxShadow m = renderState.getTextStyle();
				DrawUtil.drawBorders(this, spec, canvas, renderState.getMatrix(), m);
				canvas.setDrawFilter(null);
			}
		}
		// Reapplies the cascade text colour on every draw.
		TinyColor color = null;
		if (renderState != null)
			color = renderState.getColor();
		if (color != null) {

			setTextColor(color.getArgb());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// computeMeasure runs first because applyStyle may change visibility, which the GONE check
		// below reads.
		computeMeasure(widthMeasureSpec, heightMeasureSpec);
		if (getVisibility() == View.GONE) {
			setMeasuredDimension(0, 0);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

}
