/*
 * Decides, move by move, whether this horizontal scroller or its parent owns a touch gesture by
 * toggling requestDisallowInterceptTouchEvent. On down it claims the gesture if it can scroll at
 * all. While intercepting it releases a drag that is mainly vertical, and while handling its own
 * touches it releases a drag once it can no longer move in that direction. downX and downY anchor
 * the slop test; lastX gives the direction of each move.
 */
package cn.valbetor.tiny.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.HorizontalScrollView;

import cn.valbetor.tiny.tml.dom.impl.TmlElement;

/**
 * A horizontal scroll view that can sit inside another scroller: it keeps a mainly horizontal
 * drag while it can still scroll that way, and hands vertical drags and drags past its left or
 * right edge to the outer scroller. Scroll offsets are reported to a ViewLayoutListener.
 */
public class NestableHorizontalScrollView extends HorizontalScrollView {

	private ViewLayoutListener listener;
	private float lastX;
	private float downX;
	private float downY;
	private final int touchSlop;

	public NestableHorizontalScrollView(Context context, TmlElement element) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnScrollListener(ViewLayoutListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (listener != null) {
			// The last argument is the horizontal change, e.g. 20 when scrolling from 100 to 120.
			listener.onLayoutChild(this, l, t, oldl, oldt, l - oldl);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				lastX = ev.getX();
				if (canScrollHorizontally(1) || canScrollHorizontally(-1)) {
					requestParentIntercept(false);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = Math.abs(ev.getX() - downX);
				float dy = Math.abs(ev.getY() - downY);
				// A mainly vertical drag belongs to a vertical scroller outside.
				if (dy > touchSlop && dy > dx) {
					requestParentIntercept(true);
				}
				break;
			default:
				break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			float x = ev.getX();
			// A finger moving right pulls the content toward its start, so direction -1 checks the
			// left edge; no movement counts as 1.
			int direction = x > lastX ? -1 : 1;
			lastX = x;
			// Where it can still scroll, the parent is kept out; at the edge it may take the
			// gesture.
			requestParentIntercept(!canScrollHorizontally(direction));
		}
		return super.onTouchEvent(ev);
	}

	private void requestParentIntercept(boolean allow) {
		if (getParent() != null) {
			// allow = true lets the parent intercept, hence the negation.
			getParent().requestDisallowInterceptTouchEvent(!allow);
		}
	}
}
