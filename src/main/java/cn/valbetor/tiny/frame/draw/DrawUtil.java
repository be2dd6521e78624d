package cn.valbetor.tiny.frame.draw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.view.View;

import cn.valbetor.tiny.css.render.BoxShadow;

import cn.valbetor.tiny.frame.style.BackgroundLayer;
import cn.valbetor.tiny.frame.style.BorderSpec;
import cn.valbetor.tiny.frame.style.ImageSource;
import cn.valbetor.tiny.frame.style.Insets2;
import cn.valbetor.tiny.frame.style.LayoutStyle;
import cn.valbetor.tiny.frame.style.TinyColor;

/**
 * Painters for the frame's boxes: background colour and image, nine-patch image, borders and box
 * shadow, all inside the corner radii (float[4][2]: top-left, top-right, bottom-right,
 * bottom-left, each x and y; null for square corners). The painters set a smoothing draw filter;
 * callers reset it after each call.
 *
 * The methods taking the frame's style objects hand on to the primitives (box, fill, ninePatch,
 * borders, shadow), which take plain values and the classic BoxShadow (the frame's extends it),
 * so that the classic stack's painter can share them.
 */
public final class DrawUtil {

	/** Image repeat codes, as the style sheets give them. */
	public static final int REPEAT = 0;
	public static final int NO_REPEAT = 1;
	public static final int REPEAT_X = 2;
	public static final int REPEAT_Y = 3;

	/** Border style codes. */
	public static final int BORDER_NONE = -1;
	public static final int BORDER_SOLID = 0;
	public static final int BORDER_DOTTED = 1;
	public static final int BORDER_DASHED = 2;

	private static final PaintFlagsDrawFilter SMOOTH =
			new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

	private DrawUtil() {
	}

	/**
	 * Background colour and image of a box; the shadow is painted around it first.
	 */
	public static void drawBackground(View v, BackgroundLayer bg, Canvas canvas, float[][] radii, BoxShadow shadow) {
		if (bg == null) {
			return;
		}
		RectF box = box(v, shadow);
		fill(canvas, box, box, argb(bg.color), bg.bitmap, bg.width, bg.height, bg.name, NO_REPEAT, bg.scale, radii, shadow);
	}

	/**
	 * A tab button's icon: the layer's image alone, inside the borders of the given style. A
	 * button's dispatchDraw runs after its text is drawn, so no colour or shadow is filled here.
	 */
	public static void drawBackground(View v, BackgroundLayer bg, Canvas canvas, float[][] radii, BoxShadow shadow,
			LayoutStyle style) {
		if (bg == null) {
			return;
		}
		RectF box = box(v, shadow);
		RectF imageBox = new RectF(box);
		BorderSpec spec = style == null ? null : style.getBorderSpec();
		if (spec != null && spec.radius != null) {
			float[] w = widths(spec.radius);
			imageBox.set(box.left + w[0], box.top + w[1], box.right - w[2], box.bottom - w[3]);
		}
		fill(canvas, box, imageBox, Color.TRANSPARENT, bg.bitmap, bg.width, bg.height, bg.name, NO_REPEAT, bg.scale, radii, null);
	}

	/**
	 * The edges of a group given only by its border spec: its borders.
	 */
	public static void drawBackground(View v, BorderSpec spec, Canvas canvas, float[][] radii, BoxShadow shadow) {
		drawBorders(v, spec, canvas, radii, shadow);
	}

	public static void drawNinePatch(View v, ImageSource source, Canvas canvas, float[][] radii, BoxShadow shadow) {
		if (source == null) {
			return;
		}
		ninePatch(canvas, box(v, shadow), source.bitmap, source.getSize(), radii);
	}

	public static void drawBorders(View v, BorderSpec spec, Canvas canvas, float[][] radii, BoxShadow shadow) {
		if (spec == null) {
			return;
		}
		// getBorderSpec fills the style and colour fields crosswise: left holds the CSS top, top
		// the left, right the bottom and bottom the right.
		int[] styles = {spec.top, spec.left, spec.bottom, spec.right};
		int[] colors = {argb(spec.topColor), argb(spec.leftColor), argb(spec.bottomColor), argb(spec.rightColor)};
		float[] widths = spec.radius == null ? new float[4] : widths(spec.radius);
		borders(canvas, box(v, shadow), styles, colors, widths, radii);
	}

	/**
	 * The shadow alone, outside the box, so it can be painted over children.
	 */
	public static void drawViewShadow(View v, Canvas canvas, float[][] radii, BoxShadow shadow) {
		if (shadow == null) {
			return;
		}
		canvas.setDrawFilter(SMOOTH);
		shadow(canvas, box(v, shadow), radii, shadow);
	}

	/**
	 * The area a view's box takes: its bounds, less the shadow's reach on each side so the shadow
	 * stays inside the view.
	 */
	public static RectF box(View v, BoxShadow shadow) {
		RectF box = new RectF(0, 0, v.getWidth(), v.getHeight());
		if (shadow != null) {
			float r = Math.max(0, shadow.radius);
			RectF in = new RectF(box.left + Math.max(0, r - shadow.dx), box.top + Math.max(0, r - shadow.dy),
					box.right - Math.max(0, r + shadow.dx), box.bottom - Math.max(0, r + shadow.dy));
			if (in.width() > 0 && in.height() > 0) {
				return in;
			}
		}
		return box;
	}

	/**
	 * Fills the box with a colour (alpha 0: none) and draws the image in imageBox, clipped to the
	 * rounded box. xPos: 0 left, 2 centre, 3 right; yPos: 1 top, 2 centre, 4 bottom. fit "fit"
	 * draws the image as wide as imageBox, keeping its aspect ratio; otherwise it keeps its size
	 * times scale and repeats by the repeat code.
	 */
	public static void fill(Canvas canvas, RectF box, RectF imageBox, int color, Bitmap image, int xPos, int yPos,
			String fit, int repeat, int scale, float[][] radii, BoxShadow shadow) {
		canvas.setDrawFilter(SMOOTH);
		if (shadow != null) {
			shadow(canvas, box, radii, shadow);
		}
		Path path = path(box, radii);
		if (Color.alpha(color) != 0) {
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(color);
			canvas.drawPath(path, paint);
		}
		if (image == null || image.isRecycled() || image.getWidth() <= 0 || image.getHeight() <= 0) {
			return;
		}
		canvas.save();
		canvas.clipPath(path);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		if ("fit".equals(fit)) {
			float w = imageBox.width();
			float h = w * image.getHeight() / image.getWidth();
			canvas.drawBitmap(image, null, place(imageBox, w, h, xPos, yPos), paint);
		} else {
			float s = scale > 0 ? scale : 1;
			float w = image.getWidth() * s;
			float h = image.getHeight() * s;
			RectF first = place(imageBox, w, h, xPos, yPos);
			boolean rx = repeat == REPEAT || repeat == REPEAT_X;
			boolean ry = repeat == REPEAT || repeat == REPEAT_Y;
			float x0 = first.left;
			float y0 = first.top;
			while (rx && x0 > imageBox.left) {
				x0 -= w;
			}
			while (ry && y0 > imageBox.top) {
				y0 -= h;
			}
			float xEnd = rx ? imageBox.right : x0 + w;
			float yEnd = ry ? imageBox.bottom : y0 + h;
			for (float y = y0; y < yEnd; y += h) {
				for (float x = x0; x < xEnd; x += w) {
					canvas.drawBitmap(image, null, new RectF(x, y, x + w, y + h), paint);
				}
			}
		}
		canvas.restore();
	}

	/**
	 * Stretches an image over the box as a nine-patch with the same inset (pixels) on every side:
	 * corners keep their size, edges stretch along their length, the centre both ways.
	 */
	public static void ninePatch(Canvas canvas, RectF box, Bitmap image, int inset, float[][] radii) {
		if (image == null || image.isRecycled()) {
			return;
		}
		canvas.setDrawFilter(SMOOTH);
		int bw = image.getWidth();
		int bh = image.getHeight();
		int s = Math.max(0, Math.min(inset, Math.min(bw, bh) / 2));
		float d = Math.max(0, Math.min(inset, Math.min(box.width(), box.height()) / 2));
		int[] sx = {0, s, bw - s, bw};
		int[] sy = {0, s, bh - s, bh};
		float[] dx = {box.left, box.left + d, box.right - d, box.right};
		float[] dy = {box.top, box.top + d, box.bottom - d, box.bottom};
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		canvas.save();
		canvas.clipPath(path(box, radii));
		for (int j = 0; j < 3; j++) {
			for (int i = 0; i < 3; i++) {
				if (sx[i + 1] > sx[i] && sy[j + 1] > sy[j] && dx[i + 1] > dx[i] && dy[j + 1] > dy[j]) {
					canvas.drawBitmap(image, new Rect(sx[i], sy[j], sx[i + 1], sy[j + 1]),
							new RectF(dx[i], dy[j], dx[i + 1], dy[j + 1]), paint);
				}
			}
		}
		canvas.restore();
	}

	/**
	 * Draws the borders inside the box. styles, colors and widths are ordered left, top, right,
	 * bottom. Equal sides with corner radii draw one rounded outline; otherwise each side is a
	 * strip along its edge, clipped to the rounded box.
	 */
	public static void borders(Canvas canvas, RectF box, int[] styles, int[] colors, float[] widths, float[][] radii) {
		canvas.setDrawFilter(SMOOTH);
		boolean same = true;
		for (int i = 1; i < 4; i++) {
			same &= styles[i] == styles[0] && colors[i] == colors[0] && widths[i] == widths[0];
		}
		if (radii != null && same) {
			if (!visible(styles[0], colors[0], widths[0])) {
				return;
			}
			float h = widths[0] / 2;
			RectF r = new RectF(box.left + h, box.top + h, box.right - h, box.bottom - h);
			float[][] inner = new float[4][2];
			for (int i = 0; i < 4; i++) {
				for (int j = 0; j < 2; j++) {
					inner[i][j] = Math.max(0, radii[i][j] - h);
				}
			}
			canvas.drawPath(path(r, inner), stroke(styles[0], colors[0], widths[0]));
			return;
		}
		if (radii != null) {
			canvas.save();
			canvas.clipPath(path(box, radii));
		}
		for (int i = 0; i < 4; i++) {
			if (!visible(styles[i], colors[i], widths[i])) {
				continue;
			}
			Paint paint = stroke(styles[i], colors[i], widths[i]);
			float h = widths[i] / 2;
			if (i == 0) {
				canvas.drawLine(box.left + h, box.top, box.left + h, box.bottom, paint);
			} else if (i == 1) {
				canvas.drawLine(box.left, box.top + h, box.right, box.top + h, paint);
			} else if (i == 2) {
				canvas.drawLine(box.right - h, box.top, box.right - h, box.bottom, paint);
			} else {
				canvas.drawLine(box.left, box.bottom - h, box.right, box.bottom - h, paint);
			}
		}
		if (radii != null) {
			canvas.restore();
		}
	}

	/**
	 * Paints the shadow of the rounded box outside the box only.
	 */
	public static void shadow(Canvas canvas, RectF box, float[][] radii, BoxShadow shadow) {
		if (Color.alpha(shadow.color) == 0) {
			return;
		}
		Path path = path(box, radii);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(shadow.color);
		canvas.save();
		if (Build.VERSION.SDK_INT >= 26) {
			canvas.clipOutPath(path);
		} else {
			canvas.clipPath(path, Region.Op.DIFFERENCE);
		}
		if (shadow.radius > 0) {
			paint.setShadowLayer(shadow.radius, shadow.dx, shadow.dy, shadow.color);
		} else {
			// a shadow without blur is the box's shape moved by the offsets
			canvas.translate(shadow.dx, shadow.dy);
		}
		canvas.drawPath(path, paint);
		canvas.restore();
	}

	private static Path path(RectF box, float[][] radii) {
		Path path = new Path();
		if (radii == null) {
			path.addRect(box, Path.Direction.CW);
		} else {
			float[] r = new float[8];
			for (int i = 0; i < 4 && i < radii.length; i++) {
				r[i * 2] = radii[i][0];
				r[i * 2 + 1] = radii[i][1];
			}
			path.addRoundRect(box, r, Path.Direction.CW);
		}
		return path;
	}

	private static RectF place(RectF area, float w, float h, int xPos, int yPos) {
		float x = xPos == 3 ? area.right - w : xPos == 2 ? area.centerX() - w / 2 : area.left;
		float y = yPos == 4 ? area.bottom - h : yPos == 2 ? area.centerY() - h / 2 : area.top;
		return new RectF(x, y, x + w, y + h);
	}

	private static boolean visible(int style, int color, float width) {
		return style != BORDER_NONE && width > 0 && Color.alpha(color) != 0;
	}

	private static Paint stroke(int style, int color, float width) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(color);
		paint.setStrokeWidth(width);
		if (style == BORDER_DOTTED) {
			paint.setPathEffect(new DashPathEffect(new float[] {width, width}, 0));
		} else if (style == BORDER_DASHED) {
			paint.setPathEffect(new DashPathEffect(new float[] {width * 3, width * 2}, 0));
		}
		return paint;
	}

	/**
	 * Border widths left, top, right, bottom, read from the spec's insets the way Box2 reads them
	 * for padding.
	 */
	private static float[] widths(Insets2 w) {
		return new float[] {w.getBottomValue(), w.getLeftValue(), w.getRightValue(), w.getTopValue()};
	}

	private static int argb(TinyColor color) {
		return color == null ? Color.TRANSPARENT : color.getArgb();
	}
}
