/*
 * A FrameLayout that holds one arrow image, with slide-in and slide-out animations and a
 * background chosen by mode, plus two half-turn arrow rotations. c() starts showing the view and
 * b() starts hiding it. The listener callbacks set visibility when these animations start and end,
 * then clear them, so a() can read the state from the running animation or, when none is running,
 * from visibility.
 */
package com.handmark.pulltorefresh.library.a;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.valbetor.tiny.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

@SuppressLint("ViewConstructor")
public class f extends FrameLayout implements Animation.AnimationListener {

	/**
	 * Only a and b_3 have this view as their listener, so the arrow rotations d and e never reach
	 * the callbacks below.
	 */
	private Animation a;
	private Animation b_3;
	private ImageView c;

	private final Animation d, e;

	public f(Context context, PullToRefreshBase.b mode) {
		super(context);

		c = new ImageView(context);
		Drawable arrowD = getResources().getDrawable(R.drawable.indicator_arrow);
		c.setImageDrawable(arrowD);
		c.setPadding(0, 0, 0, 0);
		addView(c);

		int inAnimResId, outAnimResId;
		// PULL_FROM_END gets the bottom animations and background and a flipped arrow;
		// PULL_FROM_START and any other mode get the top set.
		switch (mode) {
			case PULL_FROM_END:
				inAnimResId = R.anim.slide_in_from_bottom;
				outAnimResId = R.anim.slide_out_to_bottom;

				setBackgroundResource(R.drawable.indicator_bg_bottom);

				// Flip the arrow to point upwards
				c.setScaleType(ImageView.ScaleType.MATRIX);
				// Pivoting on half the intrinsic size, such as (12, 8) for a 24×16 arrow, turns
				// the arrow in place; ImageView applies the matrix only because the scale type is
				// MATRIX.
				Matrix matrix = new Matrix();
				matrix.setRotate(180, arrowD.getIntrinsicWidth() / 2f, arrowD.getIntrinsicHeight() / 2f);
				c.setImageMatrix(matrix);

				break;
			case PULL_FROM_START:
			default:
				inAnimResId = R.anim.slide_in_from_top;
				outAnimResId = R.anim.slide_out_to_top;

				setBackgroundResource(R.drawable.indicator_bg_top);
				break;
		}

		a = AnimationUtils.loadAnimation(context, inAnimResId);
		a.setAnimationListener(this);
		b_3 = AnimationUtils.loadAnimation(context, outAnimResId);
		b_3.setAnimationListener(this);

		// Arrow rotation animations
		LinearInterpolator interpolator = new LinearInterpolator();
		d = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		d.setInterpolator(interpolator);
		d.setDuration(150);
		d.setFillAfter(true);

		e = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		e.setInterpolator(interpolator);
		e.setDuration(150);
		e.setFillAfter(true);
	}

	public final boolean a() {
		Animation anim = getAnimation();
		if (null != anim) {
			// While an animation is running, only the show animation counts, so this returns false
			// during the hide animation even though the view is still visible.
			return a == anim;
		} else {
			return getVisibility() == View.VISIBLE;
		}
	}

	public void b() {
		startAnimation(b_3);
	}

	/**
	 * Clearing the arrow first drops any held -180° turn from d(), so the arrow appears unrotated.
	 */
	public void c() {
		// Clear the previous animation of the arrow
		c.clearAnimation();

		startAnimation(a);
	}

	public void d() {
		c.startAnimation(d);
	}

	public void e() {
		c.startAnimation(e);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (animation == b_3) {
			// End of the hide animation
			c.clearAnimation();

			setVisibility(View.GONE);
		} else if (animation == a) {
			setVisibility(View.VISIBLE);
		}

		// Removing the finished animation lets a() fall back to checking visibility.
		clearAnimation();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		// NO-OP
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// Makes the view visible as soon as either slide animation starts, including the hide
		// animation.
		setVisibility(View.VISIBLE);
	}
}
