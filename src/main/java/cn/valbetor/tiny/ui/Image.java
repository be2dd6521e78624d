/*
 * onMeasure starts from Box's own measure, then replaces the width, the height or both from the
 * bitmap's aspect ratio, and also stores the result in realWidth and realHeight. dispatchDraw
 * draws the children first and the bitmap over them. It picks a source rectangle in the bitmap and
 * a destination rectangle in the content box by the fit mode.
 */
package cn.valbetor.tiny.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import cn.valbetor.tiny.css.render.CssLength;
import cn.valbetor.tiny.tml.dom.impl.ImageElement;
import cn.valbetor.tiny.tml.dom.impl.TmlElement;

/**
 * Draws the bitmap of an img element in its content box. The CSS fit decides how: "fit" or
 * "contain" scales the whole image into the box keeping its aspect ratio, "cover" fills the box
 * keeping the aspect ratio and crops, and anything else stretches the image to the box. With
 * only one of width and height given in CSS, the other follows the image's aspect ratio; with
 * neither, the box takes the image's size.
 */
public class Image extends Box {

	/**
	 * Bitmap filtering smooths the image when it is scaled.
	 */
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

	/**
	 * src and dst are reused on every draw rather than allocated.
	 */
	private final Rect src = new Rect();

	private final RectF dst = new RectF();

	public Image(Context context, TmlElement element) {
		super(context, element);
		setWillNotDraw(false);
	}

	private Bitmap getBitmap() {
		if (element instanceof ImageElement) {
			Bitmap bitmap = ((ImageElement) element).getBitmap();
			if (bitmap != null && !bitmap.isRecycled())
				return bitmap;
		}
		return null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		Bitmap bitmap = getBitmap();
		// Without a usable bitmap, Box's measure stands; the zero checks also keep the aspect
		// division below from dividing by zero.
		if (bitmap == null || getVisibility() == GONE || bitmap.getWidth() == 0 || bitmap.getHeight() == 0)
			return;
		CssLength w = element.getRenderState().getWidth();
		CssLength h = element.getRenderState().getHeight();
		// Units -1 and 3 count as no size given, as a null length does.
		boolean hasWidth = w != null && w.unit != -1 && w.unit != 3;
		boolean hasHeight = h != null && h.unit != -1 && h.unit != 3;
		int paddingH = getPaddingLeft() + getPaddingRight();
		int paddingV = getPaddingTop() + getPaddingBottom();
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		float aspect = (float) bitmap.getWidth() / bitmap.getHeight();
		if (hasWidth && !hasHeight) {
			// A 400x200 bitmap (aspect 2) in a box 300 wide with 20 of horizontal padding gets a
			// height of 280 / 2 = 140 plus the vertical padding.
			height = Math.round((width - paddingH) / aspect) + paddingV;
		} else if (!hasWidth && hasHeight) {
			// The same bitmap with 100 of height inside its padding gets a width of 100 * 2 = 200
			// plus the horizontal padding.
			width = Math.round((height - paddingV) * aspect) + paddingH;
		} else if (!hasWidth) {
			width = bitmap.getWidth() + paddingH;
			height = bitmap.getHeight() + paddingV;
			// Reads the spec kept in the widthMeasureSpec field, not the parameter of that name.
			int wmode = MeasureSpec.getMode(this.widthMeasureSpec);
			int wsize = MeasureSpec.getSize(this.widthMeasureSpec);
			// An image wider than the room it has shrinks to it, keeping its aspect ratio.
			if (wmode != MeasureSpec.UNSPECIFIED && width > wsize && wsize > paddingH) {
				width = wsize;
				height = Math.round((wsize - paddingH) / aspect) + paddingV;
			}
		}
		realWidth = width;
		realHeight = height;
		setMeasuredDimension(width, height);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		Bitmap bitmap = getBitmap();
		if (bitmap == null)
			return;
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float boxWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		float boxHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
		// Padding at or above the view's size leaves no content box, so nothing is drawn.
		if (boxWidth <= 0 || boxHeight <= 0)
			return;
		int bw = bitmap.getWidth();
		int bh = bitmap.getHeight();
		src.set(0, 0, bw, bh);
		dst.set(left, top, left + boxWidth, top + boxHeight);
		// A null element or fit means stretching.
		String fit = element != null ? element.getRenderState().getBackgroundFit() : null;
		if ("fit".equals(fit) || "contain".equals(fit)) {
			// A 600x300 bitmap in a 300x300 box scales by min(0.5, 1) = 0.5 to 300x150 and sits 75
			// down from the top.
			float scale = Math.min(boxWidth / bw, boxHeight / bh);
			float dw = bw * scale;
			float dh = bh * scale;
			dst.set(left + (boxWidth - dw) / 2, top + (boxHeight - dh) / 2,
					left + (boxWidth + dw) / 2, top + (boxHeight + dh) / 2);
		} else if ("cover".equals(fit)) {
			// The same bitmap scales by max(0.5, 1) = 1, so a 300x300 source starting at x 150
			// covers the whole box, cropping 150 from each side.
			float scale = Math.max(boxWidth / bw, boxHeight / bh);
			int sw = Math.round(boxWidth / scale);
			int sh = Math.round(boxHeight / scale);
			int sx = (bw - sw) / 2;
			int sy = (bh - sh) / 2;
			src.set(sx, sy, sx + sw, sy + sh);
		}
		// When no fit matches, src is the whole bitmap and dst the whole box, so the image
		// stretches.
		canvas.drawBitmap(bitmap, src, dst, paint);
	}
}
