/*
 * Animates a picture between a thumbnail's rectangle and its fit-centred place in the view.
 * setOriginalInfo must come first; transformIn or transformOut then runs a ValueAnimator that
 * moves mProgress and redraws on each step. While mState is non-zero, onDraw paints the fading
 * backdrop and places the drawable at interpolated bounds. A finished zoom-in hands drawing back
 * to ImageView, but a finished zoom-out keeps mState set, so the view goes on showing the
 * thumbnail-sized frame.
 */
package com.valbetor.openfire.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * An image view that grows the picture out of its thumbnail's place on the screen into the
 * whole view (transformIn) and shrinks it back there (transformOut) over a black background that
 * fades with it. The listener hears mode 1 when the zoom-in ends and mode 2 when the zoom-out ends.
 */
public class SmoothTouchImgV extends ImageView {

	public static final int STATE_TRANSFORM_IN = 1;
	public static final int STATE_TRANSFORM_OUT = 2;

	private static final long DURATION = 300;

	private int mOriginalWidth;
	private int mOriginalHeight;
	private int mOriginalLocationX;
	private int mOriginalLocationY;

	/** the transform running, 0 for none */
	private int mState;
	private ValueAnimator mAnimator;
	/** 0 at the thumbnail, 1 filling the view */
	private float mProgress = 1;

	private TransformListener mTransformListener;

	public SmoothTouchImgV(Context context) {
		super(context);
	}

	/** The thumbnail's size and position on the screen. */
	public void setOriginalInfo(int width, int height, int locationX, int locationY) {
		mOriginalWidth = width;
		mOriginalHeight = height;
		mOriginalLocationX = locationX;
		mOriginalLocationY = locationY;
	}

	public void transformIn() {
		// A zoom-in always restarts from the thumbnail, whereas transformOut runs from the current
		// progress, so a zoom-out that interrupts a zoom-in reverses from where it is.
		mProgress = 0;
		startTransform(STATE_TRANSFORM_IN);
	}

	public void transformOut() {
		setBackgroundColor(Color.TRANSPARENT);
		startTransform(STATE_TRANSFORM_OUT);
	}

	public void setOnTransformListener(TransformListener listener) {
		mTransformListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		// Plain drawing is used when no transform runs, nothing is set, the view has no width yet,
		// or the drawable has no positive intrinsic width for the fit scale below.
		if (mState == 0 || drawable == null || getWidth() == 0 || drawable.getIntrinsicWidth() <= 0) {
			super.onDraw(canvas);
			return;
		}
		// Alpha follows progress: 0.5 gives 127.
		canvas.drawColor(Color.argb((int) (255 * mProgress), 0, 0, 0));

		int[] location = new int[2];
		getLocationOnScreen(location);
		RectF from = new RectF(mOriginalLocationX - location[0], mOriginalLocationY - location[1],
				mOriginalLocationX - location[0] + mOriginalWidth, mOriginalLocationY - location[1] + mOriginalHeight);
		// Fit-centre target: a 1080x1920 view and a 500x1000 drawable give min(2.16, 1.92) = 1.92,
		// so w = 960, h = 1920 and to = (60, 0, 1020, 1920).
		float scale = Math.min((float) getWidth() / drawable.getIntrinsicWidth(), (float) getHeight() / drawable.getIntrinsicHeight());
		float w = drawable.getIntrinsicWidth() * scale;
		float h = drawable.getIntrinsicHeight() * scale;
		RectF to = new RectF((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
		// Saved and restored so the bounds ImageView set for its scale type survive the animated
		// frames.
		Rect bounds = drawable.copyBounds();

		drawable.setBounds(Math.round(from.left + (to.left - from.left) * mProgress),
				Math.round(from.top + (to.top - from.top) * mProgress),
				Math.round(from.right + (to.right - from.right) * mProgress),
				Math.round(from.bottom + (to.bottom - from.bottom) * mProgress));
		drawable.draw(canvas);
		drawable.setBounds(bounds);
	}

	private void startTransform(final int state) {
		if (mAnimator != null) {
			// Listeners go before cancel because cancel also ends the animator, and its end
			// callback would otherwise reset the state or report a transform that never finished.
			mAnimator.removeAllListeners();
			mAnimator.cancel();
		}
		mState = state;
		ValueAnimator animator = state == STATE_TRANSFORM_IN ? ValueAnimator.ofFloat(mProgress, 1) : ValueAnimator.ofFloat(mProgress, 0);
		animator.setDuration(DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mProgress = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (state == STATE_TRANSFORM_IN) {
					// zoomed in: the view draws the picture as its scale type says
					mState = 0;
					setBackgroundColor(Color.BLACK);
					invalidate();
				}
				if (mTransformListener != null) {
					mTransformListener.onTransformComplete(state);
				}
			}
		});
		mAnimator = animator;
		animator.start();
	}

	public interface TransformListener {
		/** mode 1: zoom-in ended; mode 2: zoom-out ended */
		void onTransformComplete(int mode);
	}
}
