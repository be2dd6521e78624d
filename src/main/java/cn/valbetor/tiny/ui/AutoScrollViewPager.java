/*
 * A single Runnable posted on a main-looper Handler advances the pager and posts itself again, so
 * the loop runs until its callbacks are removed. startAutoScroll sets the autoScroll flag and
 * restarts the loop. Touches, attach and detach remove or repost the same Runnable, and the flag
 * decides whether they restart it.
 */
package cn.valbetor.tiny.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.valbetor.tiny.tml.dom.impl.TmlElement;

/**
 * ViewPager that moves to the next page every interval once startAutoScroll is called, going
 * back to the first page after the last. A touch holds the auto scroll until it ends. With the
 * element's slideable attribute "false" the user cannot swipe the pages.
 */
public class AutoScrollViewPager extends ViewPager {

	/**
	 * In milliseconds, as postDelayed reads it: one page change every 3 s until setInterval is
	 * called.
	 */
	private static final int DEFAULT_INTERVAL = 3000;

	private final TmlElement element;
	private final Handler scrollHandler = new Handler(Looper.getMainLooper());
	private int interval = DEFAULT_INTERVAL;
	private boolean autoScroll = false;

	private final Runnable scrollTask = new Runnable() {
		@Override
		public void run() {
			PagerAdapter adapter = getAdapter();
			int count = adapter == null ? 0 : adapter.getCount();
			// With zero or one page nothing moves, but the task still reposts, so pages added
			// later start moving.
			if (count > 1) {
				// With 3 pages and index 2 showing, next is (2 + 1) % 3 = 0.
				int next = (getCurrentItem() + 1) % count;
				// Going back to the first page jumps rather than sliding over every page.
				setCurrentItem(next, next != 0);
			}
			scrollHandler.postDelayed(this, interval);
		}
	};

	public AutoScrollViewPager(Context context, TmlElement element) {
		super(context);
		this.element = element;
	}

	/**
	 * Only later posts use the new value; a step already queued keeps its old delay.
	 */
	public void setInterval(int interval) {
		this.interval = interval;
	}

	public void startAutoScroll() {
		autoScroll = true;
		// Removing first keeps repeated calls from queuing two loops, which would halve the time
		// between pages.
		scrollHandler.removeCallbacks(scrollTask);
		scrollHandler.postDelayed(scrollTask, interval);
	}

	private boolean isSlideable() {
		return element == null || !"false".equalsIgnoreCase(element.getAttribute("slideable"));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (autoScroll) {
			int action = ev.getActionMasked();
			// Cleared on ACTION_DOWN so the page does not change under the finger; lifting it
			// restarts the full interval.
			if (action == MotionEvent.ACTION_DOWN) {
				scrollHandler.removeCallbacks(scrollTask);
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				scrollHandler.removeCallbacks(scrollTask);
				scrollHandler.postDelayed(scrollTask, interval);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When not slideable, the pager never takes the gesture, so children still get touches and
		// the timer can still change pages.
		return isSlideable() && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return isSlideable() && super.onTouchEvent(ev);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (autoScroll) {
			startAutoScroll();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Keeps the flag, so the scroll starts again when the pager is attached again.
		scrollHandler.removeCallbacks(scrollTask);
		super.onDetachedFromWindow();
	}
}
