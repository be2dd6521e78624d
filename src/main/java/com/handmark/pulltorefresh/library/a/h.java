/*
 * Turns c through an image matrix around the drawable's centre. a(float) sets the angle, b()
 * starts an endless spin of 720° every 1200 ms, and d() clears the spin and resets the matrix to
 * identity. a(Drawable) records the pivot that the angle uses.
 */
package com.handmark.pulltorefresh.library.a;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import cn.valbetor.tiny.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class h extends g {

	private final Animation g;
	private final boolean k;
	private float i;
	private float j;
	private final Matrix h;

	public h(Context context, PullToRefreshBase.b mode, PullToRefreshBase.h scrollDirection, TypedArray attrs) {
		super(context, mode, scrollDirection, attrs);

		// Because k is final and always true, a(float) takes its first branch: a scale of 0.5
		// turns 45° and a scale of 1.0 turns 90°.
		k = true;
		
		c.setScaleType(ImageView.ScaleType.MATRIX);
		h = new Matrix();
		c.setImageMatrix(h);

		g = new RotateAnimation(0, 720, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		g.setInterpolator(a);
		g.setDuration(1200);
		g.setRepeatCount(Animation.INFINITE);
		g.setRepeatMode(Animation.RESTART);
	}

	@Override
	protected void a(float scaleOfLayout) {
		float angle;
		if (k) {
			angle = scaleOfLayout * 90f;
		} else {
			angle = Math.max(0f, Math.min(180f, scaleOfLayout * 360f - 180f));
		}

		h.setRotate(angle, i, j);
		c.setImageMatrix(h);
	}

	@Override
	protected void a() {
		// NO-OP
	}

	@Override
	protected void c() {
		// NO-OP
	}

	@Override
	protected void d() {
		c.clearAnimation();
		k();
	}

	@Override
	public void a(Drawable imageDrawable) {
		// Save the drawable's center as the rotation pivot
		if (null != imageDrawable) {
			// Each half size is rounded, so a 25×30 drawable gives the pivot (13, 15). A null
			// drawable keeps the previous pivot, which starts at (0, 0).
			i = Math.round(imageDrawable.getIntrinsicWidth() / 2f);
			j = Math.round(imageDrawable.getIntrinsicHeight() / 2f);
		}
	}

	@Override
	protected void b() {
		c.startAnimation(g);
	}

	@Override
	protected int getDefaultDrawableResId() {
		return R.drawable.default_ptr_rotate;
	}

	private void k() {
		if (null != h) {
			// Resetting to identity and setting the matrix again undoes any angle applied by
			// a(float).
			h.reset();
			c.setImageMatrix(h);
		}
	}
}
