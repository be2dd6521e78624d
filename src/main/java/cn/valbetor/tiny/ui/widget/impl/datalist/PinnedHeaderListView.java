/*
 * A ListView that draws one extra header view over the top of its rows. onMeasure sizes the header
 * and onLayout puts it at the top, then updatePinnedHeader asks the adapter whether the header is
 * hidden, shown or being pushed up, and repositions it. dispatchDraw paints it after the rows so
 * it covers them. The adapter must implement PinnedHeaderAdapter; updatePinnedHeader runs on each
 * layout and is public so it can also be called with a new first visible position.
 */
package cn.valbetor.tiny.ui.widget.impl.datalist;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 悬浮head
 */
public class PinnedHeaderListView extends ListView {

	/**
	 * getPinnedHeaderState returns one of these three states for the first visible row.
	 */
	static public interface PinnedHeaderAdapter {
		static final int PINNED_HEADER_GONE = 0;
		static final int PINNED_HEADER_VISIBLE = 1;
		static final int PINNED_HEADER_PUSHED_UP = 2;

		int getPinnedHeaderState(int position);

		void configurePinnedHeader(View v, int position, int alpha);
	}

	private View headerView;

	private boolean headerVisible;

	private int headerWidth;
	private int headerHeight;

	private PinnedHeaderAdapter adapter;

	public PinnedHeaderListView(Context context) {
		super(context);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPinnedHeaderView(View view) {
		headerView = view;

		if (headerView != null) {
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// The cast throws ClassCastException for an adapter that does not implement
		// PinnedHeaderAdapter.
		this.adapter = (PinnedHeaderAdapter) adapter;
	}

	public void updatePinnedHeader(int firstVisibleItem) {
		if (headerView == null) {
			return;
		}
		int state = adapter.getPinnedHeaderState(firstVisibleItem);

		switch (state) {
		case PinnedHeaderAdapter.PINNED_HEADER_GONE: {
			headerVisible = false;
			break;
		}

		case PinnedHeaderAdapter.PINNED_HEADER_VISIBLE: {
			adapter.configurePinnedHeader(headerView, firstVisibleItem, 255);
			if (headerView.getTop() != 0) {
				headerView.layout(0, 0, headerWidth, headerHeight);
			}
			headerVisible = true;
			break;
		}

		// As the last row of a section scrolls off, the header moves up with it and fades.
		// Example: with a header 40 tall and the first child's bottom at 30, y is -10 and alpha is
		// 255*30/40=191.
		case PinnedHeaderAdapter.PINNED_HEADER_PUSHED_UP: {
			View firstView = getChildAt(0);
			int bottom = firstView.getBottom();
			int itemHeight = firstView.getHeight();
			// This local holds the header's current height for the maths, while the layout call
			// uses the measured field.
			int headerHeight = headerView.getHeight();
			int y;
			int alpha;
			if (bottom < headerHeight) {
				y = (bottom - headerHeight);
				alpha = 255 * (headerHeight + y) / headerHeight;
			} else {
				y = 0;
				alpha = 255;
			}
			adapter.configurePinnedHeader(headerView, firstVisibleItem, alpha);
			// The header is laid out again only when its top actually changes.
			if (headerView.getTop() != y) {
				headerView.layout(0, y, headerWidth, this.headerHeight + y);
			}
			headerVisible = true;
			break;
		}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (headerVisible) {
			// The header is drawn after the rows so it sits on top of them.
			drawChild(canvas, headerView, getDrawingTime());
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (null != headerView) {
			// The header is reset to the top before the state is worked out again for the current
			// first row.
			headerView.layout(0, 0, headerWidth, headerHeight);
			updatePinnedHeader(getFirstVisiblePosition());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (null != headerView) {
			measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
			headerWidth = headerView.getMeasuredWidth();
			headerHeight = headerView.getMeasuredHeight();
		}
	}
}
