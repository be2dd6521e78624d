/*
 * Keeps one label in step with the pull state: pull text on reset and pullToRefresh, release text
 * past the distance, refreshing text while refreshing. Setting refreshingShown in refreshing and
 * clearing it in reset is what lets setPullLabel avoid overwriting the refreshing text. The
 * constructor chooses gravity and strings for its end once, installs the subclass's default image,
 * then calls reset, so a new layout is already at rest. Subclasses supply only the drawable id and
 * the hooks.
 */
package com.handmark.pulltorefresh.library.a;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valbetor.tiny.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * The loading layout shown at the start (header) or end (footer) of a pull-to-refresh view. It
 * inflates pull_to_refresh_header_vertical: the inner frame b_3 with the image c, the progress d
 * and the label. PullToRefreshBase drives it through pullToRefresh, onPull, releaseToRefresh,
 * refreshing and reset, which set the label and call the hooks a(), a(float), c(), b() and d()
 * that the concrete layouts fill. The attrs may be null.
 */
public abstract class g extends FrameLayout {

	/** Interpolator of the image animations. */
	protected final Interpolator a = new LinearInterpolator();

	/** The inner frame that holds the image, progress and labels. */
	protected FrameLayout b_3;

	/** The image that turns or flips while pulling. */
	protected ImageView c;

	/** The progress shown while refreshing. */
	protected View d;

	/** Which end this layout belongs to. */
	protected PullToRefreshBase.b e_3;

	/** The scroll direction of the pull-to-refresh view. */
	protected PullToRefreshBase.h f;

	/**
	 * The one label that takes turns showing the pull, release and refreshing texts.
	 */
	private final TextView text;

	private CharSequence pullLabel;

	private CharSequence refreshingLabel;

	private CharSequence releaseLabel;

	/**
	 * While true, setPullLabel stores the new text but leaves the refreshing text showing.
	 */
	private boolean refreshingShown = false;

	public g(Context context, PullToRefreshBase.b mode, PullToRefreshBase.h scrollDirection, TypedArray attrs) {
		super(context);
		e_3 = mode;
		f = scrollDirection;
		LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_vertical, this);
		b_3 = (FrameLayout) findViewById(R.id.fl_inner);
		c = (ImageView) findViewById(R.id.pull_to_refresh_image);
		d = findViewById(R.id.pull_to_refresh_progress);
		text = (TextView) findViewById(R.id.pull_to_refresh_text);

		// The header shows its bottom edge first as it is pulled in, the footer its top edge.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) b_3.getLayoutParams();
		// Only PULL_FROM_END takes the from-bottom strings; any other mode takes the start
		// strings.
		if (mode == PullToRefreshBase.b.PULL_FROM_END) {
			lp.gravity = Gravity.TOP;
			pullLabel = context.getString(R.string.pull_to_refresh_from_bottom_pull_label);
			refreshingLabel = context.getString(R.string.pull_to_refresh_from_bottom_refreshing_label);
			releaseLabel = context.getString(R.string.pull_to_refresh_from_bottom_release_label);
		} else {
			lp.gravity = Gravity.BOTTOM;
			pullLabel = context.getString(R.string.pull_to_refresh_pull_label);
			refreshingLabel = context.getString(R.string.pull_to_refresh_refreshing_label);
			releaseLabel = context.getString(R.string.pull_to_refresh_release_label);
		}
		b_3.setLayoutParams(lp);

		int drawableId = getDefaultDrawableResId();
		// An id of 0 keeps the layout's own image, and a(Drawable) is not called.
		if (drawableId != 0) {
			Drawable drawable = context.getResources().getDrawable(drawableId);
			c.setImageDrawable(drawable);
			a(drawable);
		}
		// d() and a(Drawable) run inside this constructor, before a subclass's own field
		// initializers, so they can use only what is set here.
		reset();
	}

	/** Height of the content, the distance a pull must cover to refresh. */
	public final int getContentSize() {
		// getHeight is 0 before the first layout, so the measured height is used; both are 0 if
		// the frame was never measured.
		return b_3.getHeight() > 0 ? b_3.getHeight() : b_3.getMeasuredHeight();
	}

	public final void setPullLabel(CharSequence label) {
		pullLabel = label;
		// E.g. setting it during a refresh leaves the refreshing text; the next reset shows the
		// new text.
		if (!refreshingShown)
			text.setText(label);
	}

	public final void setRefreshingLabel(CharSequence label) {
		// Shown only at the next refreshing call; setReleaseLabel likewise waits for
		// releaseToRefresh.
		refreshingLabel = label;
	}

	public final void setReleaseLabel(CharSequence label) {
		releaseLabel = label;
	}

	public final void pullToRefresh() {
		text.setText(pullLabel);
		a();
	}

	public final void onPull(float scaleOfLayout) {
		a(scaleOfLayout);
	}

	public final void releaseToRefresh() {
		text.setText(releaseLabel);
		c();
	}

	public final void refreshing() {
		refreshingShown = true;
		text.setText(refreshingLabel);
		b();
	}

	public final void reset() {
		refreshingShown = false;
		text.setText(pullLabel);
		// reset shows the image and hides the progress, while refreshing leaves both to b().
		c.setVisibility(View.VISIBLE);
		d.setVisibility(View.GONE);
		d();
	}

	/** The header is hidden or shown by the pull-to-refresh view with its mode. */
	public final void setShown(boolean shown) {
		// INVISIBLE rather than GONE, so the layout keeps its space while hidden.
		setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
	}

	/** Pull started, below the refresh distance. */
	protected abstract void a();

	/** Pulled by scaleOfLayout times the refresh distance. */
	protected abstract void a(float scaleOfLayout);

	/** Refreshing. */
	protected abstract void b();

	/** Pulled past the refresh distance. */
	protected abstract void c();

	/** Back to rest. */
	protected abstract void d();

	/** The image drawable was set. */
	protected abstract void a(Drawable imageDrawable);

	protected abstract int getDefaultDrawableResId();
}
