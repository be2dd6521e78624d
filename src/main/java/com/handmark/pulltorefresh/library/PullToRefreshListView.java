/*
 * Wraps a ListView for pull-to-refresh and adds two features to its rows: a section header pinned
 * over the top rows and a swipe menu behind each row. The outer view answers PullToRefreshBase's
 * readiness checks from the inner list's first and last children. It keeps the corner arrows in
 * step with scrolling, layout and refresh state through updateIndicators, which the inner list
 * calls after every scroll and layout. The inner list a recomputes the pinned header on each
 * scroll and draws it over its rows. Its touch methods share the down point, the touched row and
 * the single open row with SwipeAdapter.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.valbetor.tiny.tml.dom.impl.TmlElement;
import cn.valbetor.tiny.ui.BaseTmlAdapter;
import cn.valbetor.tiny.ui.swipe.menu.ItemHolder;
import cn.valbetor.tiny.ui.swipemenu.interfaces.OnSwipeMenuItemClickListener;
import cn.valbetor.tiny.ui.swipemenu.interfaces.SwipeMenuCreator;
import cn.valbetor.tiny.ui.widget.impl.datalist.PinnedHeaderListView;

/**
 * Pull-to-refresh around a ListView (the inner list a). The list has an empty header row and
 * footer row, so the first adapter row is list position 1. The list can pin a section header at
 * its top, driven by an adapter that is a PinnedHeaderListView.PinnedHeaderAdapter, and can give
 * its rows a swipe menu. Outside a data table, the rotate and flip styles show a small arrow at
 * the edge that can be pulled.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	/**
	 * Mirrors a.inDataTable; setInDataTable keeps the two equal, and showIndicators reads this
	 * copy.
	 */
	private boolean inDataTable;

	/**
	 * Created on the first updateIndicators call that may show arrows while the mode permits the
	 * start; until then it is null, which show tolerates.
	 */
	private com.handmark.pulltorefresh.library.a.f startIndicator;

	private com.handmark.pulltorefresh.library.a.f endIndicator;

	/**
	 * True once onReleaseToRefresh has called d() on the current indicator, so d() and e() are
	 * each called once per crossing of the refresh distance.
	 */
	private boolean indicatorFlipped;

	public PullToRefreshListView(Context context, TmlElement element) {
		super(context, Mode.PULL_FROM_START, PullToRefreshBase.a.ROTATE, element);
	}

	public PullToRefreshListView(Context context, Mode mode, PullToRefreshBase.a style, TmlElement element) {
		super(context, mode, style, element);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The attributes stay with this view (its id among them); the list gets none.
	 */
	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		return new a(context, null);
	}

	/**
	 * In a data table the rows have neither pinned headers nor swipe menus, and no arrow shows.
	 */
	public void setInDataTable(boolean inDataTable) {
		this.inDataTable = inDataTable;
		((a) refreshableView).inDataTable = inDataTable;
		// Re-evaluated at once, so switching hides or shows the arrows without waiting for a
		// scroll.
		updateIndicators();
	}

	public void setAdapter(ListAdapter adapter) {
		// Goes through a.setAdapter, which records whether the adapter can pin headers.
		refreshableView.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		refreshableView.setOnItemClickListener(listener);
	}

	public void setMenuCreator(SwipeMenuCreator creator) {
		((a) refreshableView).menuCreator = creator;
	}

	public void setOnMenuItemClickListener(OnSwipeMenuItemClickListener listener) {
		((a) refreshableView).menuListener = listener;
	}

	/**
	 * Touches of the rows go to the list, so the listener is set on it.
	 */
	@Override
	public void setOnTouchListener(OnTouchListener listener) {
		refreshableView.setOnTouchListener(listener);
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView list = refreshableView;
		// With no adapter or no children there is nothing to scroll, so a pull may start.
		if (list.getAdapter() == null || list.getChildCount() == 0)
			return true;
		// When position 0 is visible, child 0 is the zero-height header row, so a top at or below
		// the top padding means nothing is scrolled above it.
		return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView list = refreshableView;
		if (list.getAdapter() == null || list.getChildCount() == 0)
			return true;
		// getCount includes the header and footer rows, so last is the footer: 10 data rows give a
		// count of 12 and last 11.
		int last = list.getCount() - 1;
		View lastChild = list.getChildAt(list.getChildCount() - 1);
		return list.getLastVisiblePosition() >= last
				&& lastChild.getBottom() <= list.getHeight() - list.getPaddingBottom();
	}

	private boolean showIndicators() {
		PullToRefreshBase.a style = getLoadingStyle();
		// Arrows exist only for the ROTATE and FLIP styles and never in a data table.
		return !inDataTable && (style == PullToRefreshBase.a.ROTATE || style == PullToRefreshBase.a.FLIP);
	}

	private com.handmark.pulltorefresh.library.a.f addIndicator(b end, int gravity) {
		com.handmark.pulltorefresh.library.a.f indicator = new com.handmark.pulltorefresh.library.a.f(getContext(), end);
		indicator.setVisibility(View.GONE);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
		// 8 dp in pixels: density 2.0 gives 16 px on every side.
		int margin = Math.round(getResources().getDisplayMetrics().density * 8);
		lp.setMargins(margin, margin, margin, margin);
		getRefreshableViewWrapper().addView(indicator, lp);
		return indicator;
	}

	private static void show(com.handmark.pulltorefresh.library.a.f indicator, boolean visible) {
		if (indicator == null)
			return;
		// Calls c() only when showing while a() is false, and b() only when hiding while a() is
		// true, so repeating the same request does nothing.
		if (visible && !indicator.a())
			indicator.c();
		else if (!visible && indicator.a())
			indicator.b();
	}

	/**
	 * Shows the arrow of an end that can be pulled now.
	 */
	void updateIndicators() {
		// Also hides arrows created before a switch into a data table or to another style.
		if (!showIndicators()) {
			show(startIndicator, false);
			show(endIndicator, false);
			return;
		}
		Mode mode = getMode();
		// Created only for ends the mode permits; after a mode change, the next call adds the
		// missing one.
		if (mode.permitsStart() && startIndicator == null)
			startIndicator = addIndicator(b.PULL_FROM_START, Gravity.TOP | Gravity.RIGHT);
		if (mode.permitsEnd() && endIndicator == null)
			endIndicator = addIndicator(b.PULL_FROM_END, Gravity.BOTTOM | Gravity.RIGHT);
		// While refreshing, both arrows stay hidden; otherwise an arrow shows only while its end
		// could be pulled now, e.g. the start arrow only at the top of the list.
		boolean idle = !isRefreshing();
		show(startIndicator, idle && mode.permitsStart() && isReadyForPullStart());
		show(endIndicator, idle && mode.permitsEnd() && isReadyForPullEnd());
	}

	private com.handmark.pulltorefresh.library.a.f currentIndicator() {
		// Picks by a_3: the end indicator when it equals PULL_FROM_END, otherwise the start one.
		return a_3 == Mode.PULL_FROM_END ? endIndicator : startIndicator;
	}

	@Override
	protected void onPullToRefresh() {
		// Calls e() only after a d(), so dropping back below the distance calls it once.
		if (indicatorFlipped && currentIndicator() != null) {
			currentIndicator().e();
		}
		indicatorFlipped = false;
	}

	@Override
	protected void onReleaseToRefresh() {
		if (!indicatorFlipped && currentIndicator() != null) {
			currentIndicator().d();
		}
		indicatorFlipped = true;
	}

	@Override
	protected void onRefreshing() {
		indicatorFlipped = false;
		// Both arrows stay hidden until onReset asks updateIndicators again.
		show(startIndicator, false);
		show(endIndicator, false);
	}

	@Override
	protected void onReset() {
		indicatorFlipped = false;
		// The flag is cleared first, so the next pull starts unflipped; then the arrows that fit
		// the current scroll return.
		updateIndicators();
	}

	/**
	 * The list inside: it pins the section header of its first visible row and gives rows a swipe
	 * menu once setSwipeAdapter is called with a menu creator set.
	 */
	public class a extends ListView implements com.handmark.pulltorefresh.library.a.d {

		/**
		 * Set only through setInDataTable; it turns off pinning in a(int) and swipe handling in
		 * setSwipeAdapter and swipeEnabled.
		 */
		boolean inDataTable = false;

		SwipeMenuCreator menuCreator;

		OnSwipeMenuItemClickListener menuListener;

		/**
		 * Built once by menuCreator and shared by every swipe row; while null, setSwipeAdapter
		 * leaves the adapter unwrapped.
		 */
		private cn.valbetor.tiny.ui.swipemenu.bean.ItemHolder menu;

		private BaseTmlAdapter swipeAdapter;

		/**
		 * Non-null only while the adapter given to setAdapter implements PinnedHeaderAdapter.
		 */
		private PinnedHeaderListView.PinnedHeaderAdapter pinnedAdapter;

		private View pinnedHeader;

		private boolean pinnedVisible = false;

		/**
		 * Zero or negative: how far the pinned header is drawn above the list top.
		 */
		private int pinnedTop = 0;

		private final int touchSlop;

		private float downX;

		private float downY;

		/**
		 * The touched row's scroll at the down, so dragging an open row continues from its open
		 * offset.
		 */
		private int startScroll;

		private boolean swiping = false;

		/**
		 * Set when a down outside the open row closes it; onTouchEvent then swallows the rest of
		 * that gesture.
		 */
		private boolean closingTap = false;

		private ItemHolder touchedRow;

		/**
		 * The one row left open; opening another row closes it, so at most one menu shows.
		 */
		private ItemHolder openRow;

		public a(Context context, AttributeSet attrs) {
			super(context, attrs);
			touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
			View header = new View(context);
			header.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
			// The header row is not selectable, and as child 0 at the very top it is what
			// isReadyForPullStart measures.
			addHeaderView(header, null, false);
			View footer = new View(context);
			footer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
			addFooterView(footer, null, false);
		}

		@Override
		public void setEmptyViewInternal(View view) {
			super.setEmptyView(view);
		}

		@Override
		public void setAdapter(ListAdapter adapter) {
			// Checked before super.setAdapter, so the next layout and scroll pin from the new
			// adapter.
			pinnedAdapter = adapter instanceof PinnedHeaderListView.PinnedHeaderAdapter
					? (PinnedHeaderListView.PinnedHeaderAdapter) adapter : null;
			super.setAdapter(adapter);
		}

		/**
		 * Wraps every row of the adapter in a swipe row with the menu the creator fills.
		 */
		public void setSwipeAdapter(BaseTmlAdapter adapter) {
			swipeAdapter = adapter;
			// The creator is asked only once; a creator set after menu exists is never used.
			if (menu == null && menuCreator != null) {
				menu = new cn.valbetor.tiny.ui.swipemenu.bean.ItemHolder();
				menuCreator.create(menu);
			}
			// Without a menu or inside a data table the list keeps its adapter; swipeAdapter is
			// still stored, but swipeEnabled stays false.
			if (menu != null && !inDataTable) {
				// super.setAdapter skips this class's override, so pinnedAdapter keeps its earlier
				// value.
				super.setAdapter(new SwipeAdapter(adapter));
			}
		}

		public void setPinnedHeaderView(View view) {
			if (pinnedHeader != view) {
				pinnedHeader = view;
				// A set header turns the fading edge off; clearing the header hides it but leaves
				// the fading edge at 0.
				if (view != null)
					setFadingEdgeLength(0);
				else
					pinnedVisible = false;
				invalidate();
			}
		}

		/**
		 * Pins the header for the first visible adapter position: hidden, at the top, or pushed
		 * up by the next section's first row.
		 */
		public void a(int position) {
			// position is an adapter position and is -1 while the empty header row is first.
			if (inDataTable || pinnedAdapter == null || pinnedHeader == null) {
				pinnedVisible = false;
				return;
			}
			switch (pinnedAdapter.getPinnedHeaderState(position)) {
				case PinnedHeaderListView.PinnedHeaderAdapter.PINNED_HEADER_VISIBLE:
					pinnedAdapter.configurePinnedHeader(pinnedHeader, position, 255);
					pinnedTop = 0;
					pinnedVisible = pinnedHeader != null;
					break;
				case PinnedHeaderListView.PinnedHeaderAdapter.PINNED_HEADER_PUSHED_UP: {
					View first = getChildAt(0);
					int headerHeight = pinnedHeader.getHeight();
					int bottom = first != null ? first.getBottom() : headerHeight;
					// E.g. a 40 px header and a first row ending at 25 px give pinnedTop -15, so
					// the next section's row pushes the header up.
					pinnedTop = bottom < headerHeight ? bottom - headerHeight : 0;
					// The same numbers give alpha 255 * 25 / 40 = 159, fading the header as it
					// leaves.
					int alpha = headerHeight > 0 ? 255 * (headerHeight + pinnedTop) / headerHeight : 255;
					pinnedAdapter.configurePinnedHeader(pinnedHeader, position, alpha);
					pinnedVisible = pinnedHeader != null;
					break;
				}
				default:
					pinnedVisible = false;
					break;
			}
			invalidate();
		}

		@Override
		protected void onScrollChanged(int l, int t, int oldl, int oldt) {
			super.onScrollChanged(l, t, oldl, oldt);
			// Follows the first row on every scroll, whatever scroll listener is set.
			if (pinnedHeader != null)
				a(getFirstVisiblePosition() - getHeaderViewsCount());
			// Calls the outer view's method, so the arrows follow the scroll.
			updateIndicators();
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			super.onLayout(changed, l, t, r, b);
			// Only a header without a parent is measured and placed here, using the full width and
			// at most the list's height.
			if (pinnedHeader != null && pinnedHeader.getParent() == null) {
				// A header that is no row's child is measured and placed here.
				pinnedHeader.measure(MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(b - t, MeasureSpec.AT_MOST));
				pinnedHeader.layout(0, 0, pinnedHeader.getMeasuredWidth(), pinnedHeader.getMeasuredHeight());
			}
			updateIndicators();
		}

		@Override
		protected void dispatchDraw(Canvas canvas) {
			super.dispatchDraw(canvas);
			// Width stays 0 until onLayout has placed the header, so nothing is drawn before that.
			if (pinnedVisible && pinnedHeader != null && pinnedHeader.getWidth() > 0) {
				canvas.save();
				// Drawn after the rows so it covers them, shifted by pinnedTop and clipped to its
				// own size.
				canvas.translate(0, pinnedTop);
				canvas.clipRect(0, 0, pinnedHeader.getWidth(), pinnedHeader.getHeight());
				pinnedHeader.draw(canvas);
				canvas.restore();
			}
		}

		private boolean swipeEnabled() {
			// All three are needed: not in a data table, a menu built, and a swipe adapter given.
			return !inDataTable && menu != null && swipeAdapter != null;
		}

		private void startTracking(MotionEvent ev) {
			downX = ev.getX();
			downY = ev.getY();
			swiping = false;
			int position = pointToPosition((int) downX, (int) downY);
			// pointToPosition gives a list position; subtracting the first visible position gives
			// the child index.
			View child = position != INVALID_POSITION ? getChildAt(position - getFirstVisiblePosition()) : null;
			touchedRow = child instanceof ItemHolder ? (ItemHolder) child : null;
			startScroll = touchedRow != null ? touchedRow.getScrollX() : 0;
		}

		private boolean startsSwipe(MotionEvent ev) {
			// A row whose menu width is 0 never swipes.
			if (touchedRow == null || touchedRow.getMenuWidth() == 0)
				return false;
			float dx = ev.getX() - downX;
			float dy = ev.getY() - downY;
			// E.g. with a slop of 16, dx 20 and dy 5 start a swipe; dx 20 and dy 30 leave it to
			// the list.
			if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
				swiping = true;
				if (openRow != null && openRow != touchedRow) {
					openRow.smoothClose();
					openRow = null;
				}
				// Stops every ancestor from intercepting the rest of this gesture, so a sideways
				// drag is not taken as a pull.
				if (getParent() != null)
					getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			}
			return false;
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			if (swipeEnabled()) {
				switch (ev.getActionMasked()) {
					case MotionEvent.ACTION_DOWN:
						startTracking(ev);
						// A touch outside the open row only closes it.
						if (openRow != null && openRow != touchedRow) {
							openRow.smoothClose();
							openRow = null;
							closingTap = true;
							// Returning true on the down sends this gesture, the down included, to
							// onTouchEvent, where closingTap swallows it.
							return true;
						}
						break;
					case MotionEvent.ACTION_MOVE:
						// Intercepting the move takes the gesture from the child row, which
						// receives a cancel.
						if (startsSwipe(ev))
							return true;
						break;
					default:
						break;
				}
			}
			return super.onInterceptTouchEvent(ev);
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			if (swipeEnabled()) {
				int action = ev.getActionMasked();
				if (closingTap) {
					if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
						closingTap = false;
					return true;
				}
				if (action == MotionEvent.ACTION_DOWN)
					startTracking(ev);
				// When the list itself was tracking the touch, it gets a cancel copy so it drops
				// its own tap or scroll before the row takes over.
				if (!swiping && action == MotionEvent.ACTION_MOVE && startsSwipe(ev)) {
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
				}
				if (swiping && touchedRow != null) {
					if (action == MotionEvent.ACTION_MOVE) {
						// E.g. startScroll 0, a down at x 300 and now x 240 give swipeTo(60).
						touchedRow.swipeTo(startScroll + (int) (downX - ev.getX()));
					} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
						swiping = false;
						// The row opens when it is dragged past half its menu: with a 120 px menu,
						// a scroll of 70 opens and 50 closes.
						if (touchedRow.getScrollX() > touchedRow.getMenuWidth() / 2) {
							touchedRow.smoothOpen();
							openRow = touchedRow;
						} else {
							touchedRow.smoothClose();
							if (openRow == touchedRow)
								openRow = null;
						}
					}
					return true;
				}
			}
			return super.onTouchEvent(ev);
		}

		/**
		 * Puts each row of the data adapter into a swipe row.
		 */
		private class SwipeAdapter extends BaseAdapter implements ItemHolder.OnButtonClickListener {

			private final BaseTmlAdapter data;

			SwipeAdapter(BaseTmlAdapter data) {
				this.data = data;
				// Forwards the data adapter's changes, so the list refreshes when the data
				// changes.
				data.registerDataSetObserver(new DataSetObserver() {
					@Override
					public void onChanged() {
						notifyDataSetChanged();
					}

					@Override
					public void onInvalidated() {
						notifyDataSetInvalidated();
					}
				});
			}

			@Override
			public int getCount() {
				return data.getCount();
			}

			@Override
			public Object getItem(int position) {
				return data.getItem(position);
			}

			@Override
			public long getItemId(int position) {
				return data.getItemId(position);
			}

			@Override
			public boolean isEnabled(int position) {
				return data.isEnabled(position);
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses a recycled swipe row; any other view, or none, gets a new row built with
				// the shared menu.
				ItemHolder row = convertView instanceof ItemHolder ? (ItemHolder) convertView : null;
				if (row == null) {
					row = new ItemHolder(getContext(), menu, this);
					row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
				}
				// The data adapter gets the old content as its convertView and the swipe row as
				// parent; a null result keeps the old content.
				View content = data.getView(position, row.getContent(), row);
				if (content != null)
					row.setContent(content);
				// A recycled row is closed unless it is the open row still showing the same
				// position, so another item never shows an open menu.
				if (row != openRow || row.getPosition() != position) {
					row.close();
					if (row == openRow)
						openRow = null;
				}
				row.setPosition(position);
				// Called after setPosition, so the row already has its new position.
				data.bindSwipeRow(position, row);
				return row;
			}

			@Override
			public void onButtonClick(ItemHolder row, int index) {
				row.smoothClose();
				if (openRow == row)
					openRow = null;
				if (menuListener != null)
					menuListener.onMenuItemClick(row.getPosition(), menu, index);
			}
		}
	}
}
