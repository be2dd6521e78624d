/*
 * Static painters for a box's background, nine-patch background and border, plus two bitmap
 * filters. The three box painters shrink the view bounds by the shadow's reach through box, and
 * the two backgrounds paint the shadow around that rect; all three then give the same rect and
 * corner radii to DrawUtil, so shadow, fill and border line up. The bitmap filters return new
 * bitmaps and leave the input bitmap as it was.
 */
package cn.valbetor.tiny.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import cn.valbetor.tiny.css.render.Background;
import cn.valbetor.tiny.css.render.Border;
import cn.valbetor.tiny.css.render.BoxShadow;
import cn.valbetor.tiny.css.render.HexColor;
import cn.valbetor.tiny.css.render.NinePatchBackground;
import cn.valbetor.tiny.frame.draw.DrawUtil;
import cn.valbetor.tiny.ui.Box;

/**
 * Painters for the classic boxes (background, nine-patch, border, box shadow inside the corner
 * radii float[4][2], null for square corners) and bitmap effects. The box painting hands on to
 * the frame's DrawUtil primitives; the box shadow is painted here around the box.
 */
public class DrawUtils {

	/**
	 * Turns on anti-aliasing and bitmap filtering for the whole canvas once drawShadow sets it.
	 */
	private static final PaintFlagsDrawFilter SMOOTH =
			new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

	/**
	 * Background colour and image; the shadow is painted around the box first.
	 */
	public static void drawBackground(Box box, Background bg, Canvas canvas, float[][] radii, BoxShadow shadow) {
		if (bg == null) {
			return;
		}
		RectF rect = box(box, shadow);
		// The shadow is painted before the fill so the fill lies on top of its inner edge.
		drawShadow(canvas, rect, radii, shadow);
		// A null colour becomes Color.TRANSPARENT through argb.
		DrawUtil.fill(canvas, rect, rect, argb(bg.color), bg.image, bg.width, bg.height, bg.fit, bg.repeat, 1, radii, null);
	}

	public static void drawBackground9(Box box, NinePatchBackground bg, Canvas canvas, float[][] radii, BoxShadow shadow) {
		if (bg == null) {
			return;
		}
		RectF rect = box(box, shadow);
		drawShadow(canvas, rect, radii, shadow);
		DrawUtil.ninePatch(canvas, rect, bg.image, bg.getSize(), radii);
	}

	public static void drawBorder(Box box, Border border, Canvas canvas, float[][] radii, BoxShadow shadow) {
		if (border == null) {
			return;
		}
		// Every per-side array given to DrawUtil.borders is ordered left, top, right, bottom.
		int[] styles = {border.leftStyle, border.topStyle, border.rightStyle, border.bottomStyle};
		int[] colors = {argb(border.leftColor), argb(border.topColor), argb(border.rightColor), argb(border.bottomColor)};
		// With no insets every border width is 0.
		float[] widths = border.insets == null ? new float[4]
				: new float[] {border.insets.getLeft(), border.insets.getTop(), border.insets.getRight(), border.insets.getBottom()};
		// Uses the same shrunken rect as the backgrounds, so the border sits on the fill's edge
		// even though no shadow is painted here.
		DrawUtil.borders(canvas, box(box, shadow), styles, colors, widths, radii);
	}

	/**
	 * A background that shows pressed, focused or normal colours by the view's state.
	 */
	public static Drawable addStateDrawable(Context context, ColorDrawable normal, ColorDrawable pressed, ColorDrawable focused) {
		StateListDrawable drawable = new StateListDrawable();
		// A StateListDrawable picks the first matching state set in the order added, so pressed
		// wins over focused, and the empty set must stay last because it matches every state.
		drawable.addState(new int[] {android.R.attr.state_pressed}, pressed);
		drawable.addState(new int[] {android.R.attr.state_focused}, focused);
		drawable.addState(new int[] {}, normal);
		return drawable;
	}

	/**
	 * A blurred copy of the bitmap: three box blur passes of the radius in each direction, which
	 * come close to a Gaussian blur. A radius below 1 gives the bitmap back.
	 */
	public static Bitmap FastBlur(Bitmap bitmap, int radius) {
		if (bitmap == null || radius < 1) {
			return bitmap;
		}
		// copy with mutable true gives a writable ARGB_8888 bitmap, so the input stays untouched.
		Bitmap out = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		int w = out.getWidth();
		int h = out.getHeight();
		int[] pixels = new int[w * h];
		int[] tmp = new int[w * h];
		out.getPixels(pixels, 0, w, 0, 0, w, h);
		// Each pass blurs rows into tmp, then columns from tmp back into pixels, so pixels holds
		// the result after every pass; three passes of radius r spread each pixel over up to 6r+1
		// pixels per axis.
		for (int pass = 0; pass < 3; pass++) {
			// Rows: length w, h lines, neighbours 1 apart, lines w apart.
			blurLines(pixels, tmp, w, h, radius, 1, w);
			blurLines(tmp, pixels, h, w, radius, w, 1);
		}
		out.setPixels(pixels, 0, w, 0, 0, w, h);
		return out;
	}

	/**
	 * Box blur along lines of the given length: the pixel at line i, position x is
	 * in[i * lineStep + x * step]. The result is written to out at the same place.
	 */
	private static void blurLines(int[] in, int[] out, int length, int lines, int radius, int step, int lineStep) {
		// div is the window size: radius 2 averages 5 pixels.
		int div = radius * 2 + 1;
		for (int line = 0; line < lines; line++) {
			int base = line * lineStep;
			int a = 0, r = 0, g = 0, b = 0;
			// Seeds the window for x = 0; positions outside the line are clamped to its edge, so
			// an edge pixel counts several times.
			for (int k = -radius; k <= radius; k++) {
				int p = in[base + clamp(k, length) * step];
				// >>> keeps alpha from turning negative through the sign bit; the other channels
				// are masked to 0..255.
				a += p >>> 24;
				r += (p >> 16) & 0xff;
				g += (p >> 8) & 0xff;
				b += p & 0xff;
			}
			for (int x = 0; x < length; x++) {
				// Integer division truncates, so every average rounds down.
				out[base + x * step] = ((a / div) << 24) | ((r / div) << 16) | ((g / div) << 8) | (b / div);
				// Slides the window by adding the pixel that enters at x+radius+1 and dropping the
				// one that leaves at x-radius, so each output costs the same whatever the radius.
				int p1 = in[base + clamp(x + radius + 1, length) * step];
				int p0 = in[base + clamp(x - radius, length) * step];
				a += (p1 >>> 24) - (p0 >>> 24);
				r += ((p1 >> 16) & 0xff) - ((p0 >> 16) & 0xff);
				g += ((p1 >> 8) & 0xff) - ((p0 >> 8) & 0xff);
				b += (p1 & 0xff) - (p0 & 0xff);
			}
		}
	}

	private static int clamp(int i, int length) {
		return i < 0 ? 0 : (i >= length ? length - 1 : i);
	}

	/**
	 * A copy of the bitmap made lighter or darker: 127 keeps it, each step above adds one to the
	 * red, green and blue values, each step below takes one off.
	 */
	public static Bitmap Lightness(Bitmap bitmap, int lightness) {
		if (bitmap == null) {
			return null;
		}
		// 150 adds 23 to red, green and blue and 100 takes 27 off; alpha is untouched and the
		// colour matrix clamps each channel to 0..255.
		float offset = lightness - 127;
		ColorMatrix matrix = new ColorMatrix(new float[] {
				1, 0, 0, 0, offset,
				0, 1, 0, 0, offset,
				0, 0, 1, 0, offset,
				0, 0, 0, 1, 0});
		Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColorFilter(new ColorMatrixColorFilter(matrix));
		// The input is drawn at the origin into a new bitmap of the same size, so it is never
		// changed.
		new Canvas(out).drawBitmap(bitmap, 0, 0, paint);
		return out;
	}

	/**
	 * The view's bounds, less the shadow's reach on each side so the shadow stays inside the view.
	 */
	private static RectF box(Box box, BoxShadow shadow) {
		RectF rect = new RectF(0, 0, box.getMeasuredWidth(), box.getMeasuredHeight());
		if (shadow != null) {
			// A negative radius counts as 0.
			float r = Math.max(0, shadow.radius);
			// An offset moves the box away from the side the shadow falls on: radius 10 and dx 4
			// give a left inset of 6 and a right inset of 14; an offset larger than the radius
			// gives that side 0.
			RectF in = new RectF(rect.left + Math.max(0, r - shadow.dx), rect.top + Math.max(0, r - shadow.dy),
					rect.right - Math.max(0, r + shadow.dx), rect.bottom - Math.max(0, r + shadow.dy));
			// When the insets leave no room, the full bounds are used instead.
			if (in.width() > 0 && in.height() > 0) {
				return in;
			}
		}
		return rect;
	}

	/**
	 * Paints the shadow of the rounded box, outside the box only.
	 */
	private static void drawShadow(Canvas canvas, RectF rect, float[][] radii, BoxShadow shadow) {
		if (shadow == null) {
			return;
		}
		canvas.setDrawFilter(SMOOTH);
		DrawUtil.shadow(canvas, rect, radii, shadow);
	}

	private static int argb(HexColor color) {
		return color == null ? Color.TRANSPARENT : color.getRGB();
	}
}
