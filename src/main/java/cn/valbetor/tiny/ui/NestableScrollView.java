/*
 * Coordinates vertical scrolling with an outer scroller, as the horizontal variant does, by
 * toggling requestDisallowInterceptTouchEvent on the parent. On down it claims the gesture if it
 * can scroll at all, a mainly horizontal drag is released, and at the top or bottom edge in the
 * direction of the drag the parent may take over. Separately, overScroll shifts the first child
 * with a translation. That shift changes neither layout nor scroll range.
 */
package cn.valbetor.tiny.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

import cn.valbetor.tiny.tml.dom.impl.TmlElement;

/**
 * A vertical scroll view that can sit inside another scroller: while it can still scroll in the
 * direction of the drag it keeps the gesture, and at its top or bottom edge it lets the outer
 * scroller take over. Scroll offsets are reported to a ViewLayoutListener.
 */
public class NestableScrollView extends ScrollView {

	private ViewLayoutListener listener;
	/**
	 * Kept only so getOverScroll can return it; the offset itself is applied as the child's
	 * translation.
	 */
	private int overScroll = 0;
	private float lastY;
	private float downX;
	private float downY;
	private final int touchSlop;

	public NestableScrollView(Context context, TmlElement element) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnScrollListener(ViewLayoutListener listener) {
		this.listener = listener;
	}

	/**
	 * Moves the content by the given offset past the top edge: a negative value shows that many
	 * pixels of empty space above the content, 0 puts the content back.
	 */
	public void setOverScroll(int overScroll) {
		this.overScroll = overScroll;
		View content = getChildAt(0);
		if (content != null) {
			// Example: -50 gives translationY 50, so the content is drawn 50 px lower. Only child
			// 0 moves, because a ScrollView holds a single child.
			content.setTranslationY(-overScroll);
		}
		invalidate();
	}

	public int getOverScroll() {
		return overScroll;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (listener != null) {
			// The last argument is the vertical change, e.g. -30 when scrolling from 130 up to
			// 100.
			listener.onLayoutChild(this, l, t, oldl, oldt, t - oldt);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				lastY = ev.getY();
				// An inner scroller that can move keeps the gesture from the start.
				if (canScrollVertically(1) || canScrollVertically(-1)) {
					requestParentIntercept(false);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = Math.abs(ev.getX() - downX);
				float dy = Math.abs(ev.getY() - downY);
				// A mainly horizontal drag belongs to a horizontal scroller outside.
				if (dx > touchSlop && dx > dy) {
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
			float y = ev.getY();
			// A finger moving down shows earlier content, so direction -1 checks the top edge; at
			// the top a pull down can go to the outer scroller.
			int direction = y > lastY ? -1 : 1;
			lastY = y;
			// At the edge in the direction of the drag the outer scroller may take over.
			requestParentIntercept(!canScrollVertically(direction));
		}
		return super.onTouchEvent(ev);
	}

	private void requestParentIntercept(boolean allow) {
		if (getParent() != null) {
			// Negated because allow = true must let the parent intercept.
			getParent().requestDisallowInterceptTouchEvent(!allow);
		}
	}
}
