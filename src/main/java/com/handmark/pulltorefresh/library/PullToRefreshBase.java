/*
 * Lays out header, wrapped refreshable view and footer in a vertical LinearLayout whose negative
 * padding hides both loading layouts, and shows them by scrolling the whole container. Touch goes
 * through onInterceptTouchEvent, which starts a drag only when the child is at the matching end,
 * then onTouchEvent and pullEvent, which scroll by half the finger travel and switch between pull
 * and release states at the loading layout's content size. setState is the one place that updates
 * the loading layouts, the subclass hooks and the scroll; the refreshing state animates its layout
 * into view and only then calls the listener. a_3 names the end in use for all these steps.
 */
package com.handmark.pulltorefresh.library;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.valbetor.tiny.tml.dom.impl.TmlElement;

import com.handmark.pulltorefresh.library.a.g;

import java.util.List;

/**
 * A vertical container that holds a scrollable view T between a loading layout at its start
 * (header) and one at its end (footer). When T is at its start and the mode allows it, dragging
 * further pulls the header in; released past the header's height the view refreshes: the header
 * stays in view and the refresh listener is called, until j() ends the refresh. The end works the
 * same way with the footer.
 * <p>
 * Nested types: Mode (also seen by the loading layouts as b) is which ends may refresh, a is the
 * loading layout style, h the scroll direction, OnRefreshListener2 and f the two forms of the
 * listener (a and b of f are the pull-down and pull-up calls).
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** Which ends may be pulled to refresh. */
	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean permitsStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean permitsEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	/** The mode as the loading layouts see it; the same values as Mode. */
	public enum b {
		/**
		 * Passed to createLoadingLayout to tell each loading layout which end it serves.
		 */
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
	}

	/**
	 * Loading layout style: ROTATE turns an image, FLIP flips an arrow, CUSTOM shows the list's
	 * refreshTop/refreshBottom element with its start and loading children, CUSTOM_MIX shows the
	 * embed inside refreshTop/refreshBottom.
	 */
	public enum a {
		ROTATE, FLIP, CUSTOM, CUSTOM_MIX
	}

	/** Scroll direction. */
	public enum h {
		VERTICAL, HORIZONTAL
	}

	public interface OnRefreshListener2<V extends View> {

		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** Same as OnRefreshListener2: a is the pull down, b the pull up. */
	public interface f<V extends View> {

		void a(PullToRefreshBase<V> refreshView);

		void b(PullToRefreshBase<V> refreshView);
	}

	/** Sets the labels of the chosen loading layouts. */
	public static class LoadingLayoutProxy {

		private final g[] layouts;

		/**
		 * Entries may be null; every setter skips them.
		 */
		LoadingLayoutProxy(g... layouts) {
			this.layouts = layouts;
		}

		public void setPullLabel(CharSequence label) {
			for (g layout : layouts)
				if (layout != null)
					layout.setPullLabel(label);
		}

		public void setRefreshingLabel(CharSequence label) {
			for (g layout : layouts)
				if (layout != null)
					layout.setRefreshingLabel(label);
		}

		public void setReleaseLabel(CharSequence label) {
			for (g layout : layouts)
				if (layout != null)
					layout.setReleaseLabel(label);
		}
	}

	/**
	 * A drag moves 0 to 1 to 2, a release in 2 gives 3, and every other release and j() go back to
	 * 0 through setState.
	 */
	static final int STATE_RESET = 0;
	static final int STATE_PULL_TO_REFRESH = 1;
	static final int STATE_RELEASE_TO_REFRESH = 2;
	static final int STATE_REFRESHING = 3;

	/** The finger moves this many pixels for each pixel of pull. */
	private static final float FRICTION = 2.0f;

	/** The end being pulled or refreshed now. */
	public Mode a_3 = Mode.PULL_FROM_START;

	/**
	 * Which ends may pull; the shown code only ever sets a_3 to PULL_FROM_START or PULL_FROM_END,
	 * never to BOTH or DISABLED.
	 */
	private Mode mode = Mode.PULL_FROM_START;

	/**
	 * Fixed at construction; decides which loading layout class createLoadingLayout builds.
	 */
	private final a style;

	private final TmlElement element;

	protected T refreshableView;

	private FrameLayout refreshableViewWrapper;

	private g headerLayout;

	private g footerLayout;

	/**
	 * One of the STATE_ constants, changed only through setState.
	 */
	private int state = STATE_RESET;

	/**
	 * When false, every touch during a refresh is taken by this view, so the child cannot scroll.
	 */
	private boolean scrollingWhileRefreshingEnabled = false;

	/**
	 * Set in onInterceptTouchEvent once a pull starts; from then on the gesture's events go to
	 * onTouchEvent and pullEvent.
	 */
	private boolean isBeingDragged = false;

	/**
	 * Y where the finger went down; the pull distance is measured from here, so the slop travel
	 * before the drag started counts too.
	 */
	private float initialY;

	private float lastX;

	/**
	 * Updated only when a drag begins or moves, so before that the slop check compares against the
	 * down position.
	 */
	private float lastY;

	private int touchSlop;

	/**
	 * Scroll limit in pixels, 60% of the view's height; it is 0 until the first size change, so
	 * setHeaderScroll clamps every scroll to 0 before layout.
	 */
	private int maxPull = 0;

	/**
	 * Only one scroll animation runs at a time; smoothScrollTo cancels the previous one.
	 */
	private ValueAnimator scrollAnimator;

	/**
	 * At most one of the two listeners is set, because each setter clears the other.
	 */
	private OnRefreshListener2<T> refreshListener2;

	private f<T> refreshListener;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Built from XML: always the ROTATE style and no markup element, so the custom styles have
		// nothing to show.
		this.style = a.ROTATE;
		this.element = null;
		init(context, attrs, Mode.PULL_FROM_START);
	}

	public PullToRefreshBase(Context context, Mode mode, a style, TmlElement element) {
		super(context);
		// A null style falls back to ROTATE.
		this.style = style != null ? style : a.ROTATE;
		this.element = element;
		init(context, null, mode);
	}

	private void init(Context context, AttributeSet attrs, Mode mode) {
		setOrientation(LinearLayout.VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		// This runs inside the superclass constructor, so a subclass's own field initializers have
		// not run yet when createRefreshableView is called.
		refreshableView = createRefreshableView(context, attrs);
		refreshableViewWrapper = new FrameLayout(context);
		refreshableViewWrapper.addView(refreshableView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Height 0 with weight 1 gives the wrapper all the height the header and footer leave.
		super.addView(refreshableViewWrapper, -1, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));

		headerLayout = createLoadingLayout(context, b.PULL_FROM_START, "refreshTop");
		footerLayout = createLoadingLayout(context, b.PULL_FROM_END, "refreshBottom");
		// Header at index 0 and footer at the end give the order header, refreshable view, footer.
		super.addView(headerLayout, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		super.addView(footerLayout, -1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// setMode uses both loading layouts, so it must come after they are created.
		setMode(mode);
	}

	/**
	 * Custom styles show the list element's refreshTop or refreshBottom element, or nothing when
	 * there is none.
	 */
	private g createLoadingLayout(Context context, b end, String tag) {
		switch (style) {
			case CUSTOM:
			case CUSTOM_MIX: {
				TmlElement custom = null;
				if (element != null) {
					List found = element.getElementsByTagName(tag);
					// Only the first matching element is used.
					if (found.size() > 0)
						custom = (TmlElement) found.get(0);
				}
				// Without a custom element both custom styles fall back to the a.b class, built
				// with no element.
				if (custom == null)
					return new com.handmark.pulltorefresh.library.a.b(context, end, h.VERTICAL, null, null);
				if (style == a.CUSTOM)
					return new com.handmark.pulltorefresh.library.a.a(context, end, h.VERTICAL, null, custom);
				return new com.handmark.pulltorefresh.library.a.c(context, end, h.VERTICAL, null, custom);
			}
			case FLIP:
				return new com.handmark.pulltorefresh.library.a.e(context, end, h.VERTICAL, null);
			default:
				return new com.handmark.pulltorefresh.library.a.h(context, end, h.VERTICAL, null);
		}
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the refreshable view shows its first content at the top. */
	protected abstract boolean isReadyForPullStart();

	/** True when the refreshable view shows its last content at the bottom. */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return refreshableView;
	}

	protected final FrameLayout getRefreshableViewWrapper() {
		return refreshableViewWrapper;
	}

	protected final a getLoadingStyle() {
		return style;
	}

	public final Mode getMode() {
		return mode;
	}

	public final void setMode(Mode mode) {
		// A null mode is treated as DISABLED, which hides both loading layouts and makes both
		// touch methods return false at once.
		if (mode == null)
			mode = Mode.DISABLED;
		this.mode = mode;
		headerLayout.setShown(mode.permitsStart());
		footerLayout.setShown(mode.permitsEnd());
		if (!isRefreshing()) {
			// During a refresh a_3 is left alone so the running refresh keeps its end; otherwise
			// only PULL_FROM_END picks the end, BOTH and DISABLED pick the start, and the next
			// drag sets the real end.
			a_3 = mode == Mode.PULL_FROM_END ? Mode.PULL_FROM_END : Mode.PULL_FROM_START;
		}
	}

	public final void setPullToRefreshOverScrollEnabled(boolean enabled) {
		// Only maps the flag to the child's over-scroll mode; pulling itself is not switched on or
		// off.
		refreshableView.setOverScrollMode(enabled ? View.OVER_SCROLL_IF_CONTENT_SCROLLS : View.OVER_SCROLL_NEVER);
	}

	public final void setScrollingWhileRefreshingEnabled(boolean enabled) {
		scrollingWhileRefreshingEnabled = enabled;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		refreshListener2 = listener;
		refreshListener = null;
	}

	public final void setOnRefreshListener(f<T> listener) {
		refreshListener = listener;
		refreshListener2 = null;
	}

	public final LoadingLayoutProxy getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
		// A null entry is skipped by every proxy setter, so a proxy may cover one end only.
		return new LoadingLayoutProxy(includeStart ? headerLayout : null, includeEnd ? footerLayout : null);
	}

	public final boolean isRefreshing() {
		return state == STATE_REFRESHING;
	}

	/**
	 * Ends the refresh: the loading layout goes back out of view.
	 */
	public final void j() {
		// Does nothing unless refreshing, so a repeated call or one before any refresh has no
		// effect.
		if (isRefreshing()) {
			setState(STATE_RESET);
		}
	}

	/**
	 * Starts a refresh at the current end a_3 as if the user had pulled: the loading layout
	 * scrolls into view and the listener is called.
	 */
	public final void k() {
		if (!isRefreshing()) {
			// Any value other than PULL_FROM_END becomes PULL_FROM_START, so the refresh always
			// has one end.
			if (a_3 != Mode.PULL_FROM_END)
				a_3 = Mode.PULL_FROM_START;
			setState(STATE_REFRESHING);
		}
	}

	private g currentLayout() {
		// Anything other than PULL_FROM_END means the header.
		return a_3 == Mode.PULL_FROM_END ? footerLayout : headerLayout;
	}

	private void setState(int newState) {
		// state is set before any side effect, so hooks and the listener already see the new value
		// through isRefreshing.
		state = newState;
		switch (newState) {
			case STATE_RESET:
				// Both layouts are reset, not only the current one, and the scroll animates back
				// to 0.
				isBeingDragged = false;
				headerLayout.reset();
				footerLayout.reset();
				onReset();
				smoothScrollTo(0, null);
				break;
			case STATE_PULL_TO_REFRESH:
				currentLayout().pullToRefresh();
				onPullToRefresh();
				break;
			case STATE_RELEASE_TO_REFRESH:
				currentLayout().releaseToRefresh();
				onReleaseToRefresh();
				break;
			case STATE_REFRESHING:
				currentLayout().refreshing();
				onRefreshing();
				// A negative scroll shows the header and a positive one the footer; the distance
				// is the layout's content size, not maxPull, so a header with 60 px of content
				// scrolls to -60.
				int target = a_3 == Mode.PULL_FROM_END ? footerLayout.getContentSize() : -headerLayout.getContentSize();
				// The listener runs only when this animation ends without a cancel, or at once
				// when already at the target; a j() during the animation cancels it and no
				// listener is called for that refresh.
				smoothScrollTo(target, new Runnable() {
					@Override
					public void run() {
						callRefreshListener();
					}
				});
				break;
			default:
				break;
		}
	}

	private void callRefreshListener() {
		// With no listener set the refresh stays shown until j() is called.
		if (a_3 == Mode.PULL_FROM_END) {
			if (refreshListener2 != null)
				refreshListener2.onPullUpToRefresh(this);
			else if (refreshListener != null)
				refreshListener.b(this);
		} else {
			if (refreshListener2 != null)
				refreshListener2.onPullDownToRefresh(this);
			else if (refreshListener != null)
				refreshListener.a(this);
		}
	}

	/** Hooks for subclasses that follow the pull. */
	protected void onPullToRefresh() {
	}

	protected void onReleaseToRefresh() {
	}

	protected void onRefreshing() {
	}

	protected void onReset() {
	}

	private void setHeaderScroll(int value) {
		// Clamps to ±maxPull, the height of the loading layouts, so maxPull 600 turns -700 into
		// -600.
		value = Math.max(-maxPull, Math.min(value, maxPull));
		// Scrolls the whole container, which moves header, child and footer together.
		scrollTo(0, value);
	}

	private void smoothScrollTo(int target, final Runnable then) {
		if (scrollAnimator != null) {
			scrollAnimator.cancel();
		}
		// Starts from the current scroll, so after a release the animation goes on from where the
		// finger left the layout.
		int from = getScrollY();
		// Already at the target: the follow-up runs synchronously and no animator is created.
		if (from == target) {
			if (then != null)
				then.run();
			return;
		}
		scrollAnimator = ValueAnimator.ofInt(from, target);
		scrollAnimator.setDuration(250);
		scrollAnimator.setInterpolator(new DecelerateInterpolator());
		scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setHeaderScroll((Integer) animation.getAnimatedValue());
			}
		});
		scrollAnimator.addListener(new AnimatorListenerAdapter() {
			// onAnimationEnd also fires after a cancel, and this per-animation flag keeps the
			// follow-up from running then.
			private boolean cancelled = false;

			@Override
			public void onAnimationCancel(Animator animation) {
				cancelled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (!cancelled && then != null)
					then.run();
			}
		});
		scrollAnimator.start();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The loading layouts may be pulled in up to 60% of the height; they sit outside the
		// padding, so at rest only the refreshable view is visible.
		final int pull = Math.round(h * 0.6f);
		// Only a real change reschedules the layout, and the change is posted to run after the
		// current pass instead of inside it.
		if (pull != maxPull) {
			maxPull = pull;
			post(new Runnable() {
				@Override
				public void run() {
					headerLayout.getLayoutParams().height = maxPull;
					footerLayout.getLayoutParams().height = maxPull;
					// Padding equal to minus the layout height puts each loading layout just
					// outside the view at scroll 0: a height of 1000 gives 600 px layouts and -600
					// padding at top and bottom.
					setPadding(0, -maxPull, 0, -maxPull);
					requestLayout();
				}
			});
		}
	}

	private boolean isReadyForPull() {
		// True when at least one permitted end could start a pull now.
		return (mode.permitsStart() && isReadyForPullStart()) || (mode.permitsEnd() && isReadyForPullEnd());
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		// A disabled view never intercepts, so the child gets every touch.
		if (mode == Mode.DISABLED)
			return false;
		int action = event.getActionMasked();
		// An up or cancel before any drag clears the flag; once this view has intercepted, later
		// events go to onTouchEvent instead.
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			isBeingDragged = false;
			return false;
		}
		// Once a drag has started, every later event of the gesture is taken.
		if (action != MotionEvent.ACTION_DOWN && isBeingDragged)
			return true;
		switch (action) {
			case MotionEvent.ACTION_MOVE: {
				if (isRefreshing() && !scrollingWhileRefreshingEnabled)
					return true;
				if (isRefreshing())
					break;
				float y = event.getY();
				float x = event.getX();
				float dy = y - lastY;
				float dx = x - lastX;
				// A drag needs vertical travel beyond the touch slop that exceeds the sideways
				// travel, both measured from the down position: with slop 16, 20 px down and 5 px
				// sideways at the top starts a header pull.
				if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
					// Downward travel can only start a header pull and upward travel only a footer
					// pull; the child's readiness is checked when the slop is crossed.
					if (mode.permitsStart() && dy >= 1f && isReadyForPullStart()) {
						lastY = y;
						lastX = x;
						isBeingDragged = true;
						a_3 = Mode.PULL_FROM_START;
					} else if (mode.permitsEnd() && dy <= -1f && isReadyForPullEnd()) {
						lastY = y;
						lastX = x;
						isBeingDragged = true;
						a_3 = Mode.PULL_FROM_END;
					}
				}
				break;
			}
			case MotionEvent.ACTION_DOWN:
				if (isReadyForPull()) {
					// The down position is the origin of both the slop check and the pull
					// distance.
					lastY = initialY = event.getY();
					lastX = event.getX();
					isBeingDragged = false;
				}
				break;
			default:
				break;
		}
		return isBeingDragged;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if (mode == Mode.DISABLED)
			return false;
		// While refreshing with scrolling off, every event is consumed, so the refreshing layout
		// stays where it is.
		if (isRefreshing() && !scrollingWhileRefreshingEnabled)
			return true;
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// Reached only when no child consumed the down; true claims the rest of the
				// gesture for this view.
				if (isReadyForPull()) {
					lastY = initialY = event.getY();
					lastX = event.getX();
					return true;
				}
				return false;
			case MotionEvent.ACTION_MOVE:
				if (isBeingDragged) {
					lastY = event.getY();
					lastX = event.getX();
					// Only the latest position matters, because pullEvent measures from initialY.
					pullEvent();
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (isBeingDragged) {
					isBeingDragged = false;
					// A release past the layout's size starts the refresh; one short of it
					// animates back to 0, and one during a refresh leaves the refresh running.
					if (state == STATE_RELEASE_TO_REFRESH) {
						setState(STATE_REFRESHING);
					} else if (!isRefreshing()) {
						setState(STATE_RESET);
					}
					return true;
				}
				break;
			default:
				break;
		}
		return false;
	}

	/**
	 * Moves the loading layout with the finger and switches between pull and release states at
	 * the layout's height.
	 */
	private void pullEvent() {
		int scroll;
		int size;
		if (a_3 == Mode.PULL_FROM_END) {
			// Friction halves the travel: the finger 200 px above its down point scrolls the
			// footer 100 px into view, and moving back past the start gives 0, not a negative
			// scroll.
			scroll = Math.round(Math.max(initialY - lastY, 0) / FRICTION);
			size = footerLayout.getContentSize();
		} else {
			// The header scroll is negative: the finger 200 px below its down point gives -100.
			scroll = Math.round(Math.min(initialY - lastY, 0) / FRICTION);
			size = headerLayout.getContentSize();
		}
		setHeaderScroll(scroll);
		// During a refresh the layout still follows the finger, but its state is left as it is.
		if (scroll != 0 && !isRefreshing()) {
			// Fraction of the layout's content pulled into view, 0.5 at half and above 1 past it;
			// a size of 0 counts as fully pulled.
			float scale = size > 0 ? Math.abs(scroll) / (float) size : 1f;
			currentLayout().onPull(scale);
			// The threshold is the content size: with size 80, a scroll of -80 is still pull to
			// refresh and -81 is release to refresh. A first move already beyond the size leaves
			// the state at reset until the finger comes back within it.
			if (state != STATE_PULL_TO_REFRESH && size >= Math.abs(scroll)) {
				setState(STATE_PULL_TO_REFRESH);
			} else if (state == STATE_PULL_TO_REFRESH && size < Math.abs(scroll)) {
				setState(STATE_RELEASE_TO_REFRESH);
			}
		}
	}
}
