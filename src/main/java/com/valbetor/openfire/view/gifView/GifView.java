/*
 * Decodes a raw resource with Movie. If the result has a positive duration, the view measures to
 * the movie's size, draws the frame for the elapsed time and invalidates on every draw so frames
 * keep coming. Otherwise it hands the resource to ImageView.
 */
package com.valbetor.openfire.view.gifView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * An image view that plays an animated GIF resource in a loop; a resource that is no animated GIF
 * is shown as a still image.
 */
public class GifView extends ImageView {

	/** How the image shows while it is read. */
	public enum GifImageType {
		/** the first frame shows at once (the only way this view reads an image) */
		COVER
	}

	private GifImageType imageType = GifImageType.COVER;
	private Movie movie;
	private long movieStart;

	public GifView(Context context) {
		super(context);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GifView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setGifImageType(GifImageType type) {
		imageType = type;
	}

	public void setGifImage(int resId) {
		movie = null;
		InputStream in = getResources().openRawResource(resId);
		try {
			Movie decoded = Movie.decodeStream(in);
			// A failed decode or a zero duration falls back to setImageResource below.
			if (decoded != null && decoded.duration() > 0) {
				movie = decoded;
			}
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (movie == null) {
			setImageResource(resId);
		} else {
			// Movie draws in software only
			setLayerType(LAYER_TYPE_SOFTWARE, null);
			setImageDrawable(null);
			// Zero means the clock starts at the first draw, so playback begins at frame 0 once
			// the view is shown.
			movieStart = 0;
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (movie == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		// Movie size plus padding, limited by the parent's spec through resolveSize.
		setMeasuredDimension(resolveSize(movie.width() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(movie.height() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (movie == null) {
			super.onDraw(canvas);
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (movieStart == 0) {
			movieStart = now;
		}
		// Looping: with a 1000 ms movie and 2350 ms elapsed, setTime gets 350.
		movie.setTime((int) ((now - movieStart) % movie.duration()));
		movie.draw(canvas, getPaddingLeft(), getPaddingTop());
		invalidate();
	}
}
