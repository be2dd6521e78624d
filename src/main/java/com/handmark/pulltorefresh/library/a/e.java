/*
 * Rotates c through half a turn and back with two 150 ms animations. c() starts the forward turn,
 * and a() plays the reverse turn only while the forward one is still set on c. b() hides c and
 * shows d; d() clears the turn and shows c again. a(Drawable) sizes c square and sets an image
 * matrix that centres and rotates the drawable.
 */
package com.handmark.pulltorefresh.library.a;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import cn.valbetor.tiny.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

@SuppressLint("ViewConstructor")
public class e extends g {

	private final Animation g, h_3;

	public e(Context context, PullToRefreshBase.b mode, PullToRefreshBase.h scrollDirection, TypedArray attrs) {
		super(context, mode, scrollDirection, attrs);

		// PULL_FROM_START turns to -180 degrees; every other mode turns to +180.
		final int rotateAngle = mode == PullToRefreshBase.b.PULL_FROM_START ? -180 : 180;

		g = new RotateAnimation(0, rotateAngle, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		g.setInterpolator(a);
		g.setDuration(150);
		// Fill-after holds the end angle once the animation stops, until h_3 runs or
		// clearAnimation is called.
		g.setFillAfter(true);

		h_3 = new RotateAnimation(rotateAngle, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		h_3.setInterpolator(a);
		h_3.setDuration(150);
		h_3.setFillAfter(true);
	}

	@Override
	protected void a(float scaleOfLayout) {
	}

	@Override
	protected void c() {
		c.startAnimation(g);
	}

	@Override
	protected void d() {
		c.clearAnimation();
		d.setVisibility(View.GONE);
		c.setVisibility(View.VISIBLE);
	}

	@Override
	protected void b() {
		c.clearAnimation();
		// INVISIBLE rather than GONE keeps c's space in the layout while d is shown.
		c.setVisibility(View.INVISIBLE);
		d.setVisibility(View.VISIBLE);
	}

	@Override
	protected int getDefaultDrawableResId() {
		return R.drawable.default_ptr_flip;
	}

	@Override
	protected void a(Drawable imageDrawable) {
		// A null drawable leaves c's size and matrix unchanged.
		if (null != imageDrawable) {
			final int dHeight = imageDrawable.getIntrinsicHeight();
			final int dWidth = imageDrawable.getIntrinsicWidth();

			final ViewGroup.LayoutParams lp = c.getLayoutParams();

			// Square the image view on the drawable's longest side
			lp.width = lp.height = Math.max(dHeight, dWidth);
			c.requestLayout();
			c.setScaleType(ImageView.ScaleType.MATRIX);

			// Center the drawable, then rotate it to face the pull direction
			final Matrix matrix = new Matrix();
			// For a 40×20 drawable, lp becomes 40×40, the translation is (0, 10), and the rotation
			// pivots on (20, 20).
			matrix.postTranslate((lp.width - dWidth) / 2f, (lp.height - dHeight) / 2f);
			matrix.postRotate(getDrawableRotationAngle(), lp.width / 2f, lp.height / 2f);
			c.setImageMatrix(matrix);
		}
	}

	private float getDrawableRotationAngle() {
		float angle = 0f;
		// PULL_FROM_END gives 90° when f is HORIZONTAL and 180° otherwise. PULL_FROM_START gives
		// 270° when f is HORIZONTAL. Every other case stays at 0°.
		switch (e_3) {
			case PULL_FROM_END:
				if (f == PullToRefreshBase.h.HORIZONTAL) {
					angle = 90f;
				} else {
					angle = 180f;
				}
				break;

			case PULL_FROM_START:
				if (f == PullToRefreshBase.h.HORIZONTAL) {
					angle = 270f;
				}
				break;
		}

		return angle;
	}

	@Override
	protected void a() {
		// The reverse turn plays only if the forward turn is still the animation on c, that is, if
		// b() or d() has not cleared it.
		if (g == c.getAnimation()) {
			c.startAnimation(h_3);
		}
	}
}
