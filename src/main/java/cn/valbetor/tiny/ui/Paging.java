/*
 * Does its own horizontal paging. onMeasure sizes every child to the content box, onLayout lines
 * the children up at multiples of the page width, and the view's scrollX decides which page shows.
 * onInterceptTouchEvent decides when a drag starts, and onTouchEvent follows the finger and
 * chooses a page on release. settleOn clamps the choice to the swipeable pages, animates to it
 * with the Scroller (stepped by computeScroll) and records the new currentPage. dragging is shared
 * by both touch methods and onLayout, which snaps to currentPage only when no drag or animation is
 * running.
 */
package cn.valbetor.tiny.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import cn.valbetor.tiny.tml.dom.impl.TmlElement;

/**
 * The view of the paging and flipper tags: every child is a page the size of the box, the pages
 * lie side by side and a horizontal swipe or fling turns to the next or previous page. A page
 * turned by the user is stored in currentPage and the "currentpage" attribute and reported with
 * onpaged. With slideable off the user cannot swipe; canScrollNum limits the swipe to the first
 * pages (script calls still reach every page).
 */
public class Paging extends Box {

	/**
	 * Set from the attribute at construction, possibly out of range; onLayout clamps it when
	 * positioning. In this class only settleOn changes it later, and goToPage leaves it as is.
	 */
	public int currentPage = 0;

	private boolean slideable = true;

	/**
	 * 0 or less means no limit; N > 0 lets swipes reach pages 0 to N-1.
	 */
	private int canScrollNum = -1;

	private final Scroller scroller;

	private VelocityTracker velocityTracker;

	private final int touchSlop;

	private final int minFlingVelocity;

	private float downX;

	private float downY;

	private float lastX;

	private boolean dragging = false;

	public Paging(Context context, TmlElement element) {
		super(context, element);
		scroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		// Four times the system minimum, so only a quick flick counts as a fling.
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
		// element is read here without a check, so it must not be null for this view.
		String page = element.getAttribute("currentpage");
		if (page != null) {
			try {
				currentPage = Integer.parseInt(page.trim());
			} catch (NumberFormatException e) {
				currentPage = 0;
			}
		}
		if (element.getAttribute("slideable") != null) {
			// Any value other than "true" (case ignored) turns swiping off.
			slideable = Boolean.parseBoolean(element.getAttribute("slideable"));
		}
		if (element.getAttribute("canScrollNum") != null) {
			try {
				canScrollNum = Integer.parseInt(element.getAttribute("canScrollNum").trim());
			} catch (NumberFormatException e) {
				canScrollNum = -1;
			}
		}
	}

	public void setSlideable(boolean slideable) {
		this.slideable = slideable;
	}

	public void setCanScrollNum(int num) {
		this.canScrollNum = num;
	}

	private int pageWidth() {
		return getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
	}

	private int pageCount() {
		return getChildCount();
	}

	/**
	 * Pages the user may reach by swiping.
	 */
	private int lastSwipePage() {
		// Example: 5 pages with canScrollNum 3 give 2; no pages give 0.
		int last = pageCount() - 1;
		if (canScrollNum > 0)
			last = Math.min(last, canScrollNum - 1);
		return Math.max(last, 0);
	}

	/**
	 * Shows the page, sliding to it or jumping.
	 */
	public void goToPage(int page, boolean slide) {
		if (pageCount() == 0)
			return;
		// Clamped to all pages, not to the swipe limit.
		page = Math.max(0, Math.min(page, pageCount() - 1));
		int target = page * pageWidth();
		if (!scroller.isFinished())
			scroller.abortAnimation();
		// Before the first measure there is no width to animate over, so it jumps.
		if (slide && getMeasuredWidth() > 0) {
			int dx = target - getScrollX();
			// Duration in ms is 200 + |dx| / 3, at most 600: dx 720 gives 440, dx 1500 gives 600.
			scroller.startScroll(getScrollX(), 0, dx, 0, Math.min(600, 200 + Math.abs(dx) / 3));
			invalidate();
		} else {
			scrollTo(target, 0);
		}
	}

	private void settleOn(int page) {
		page = Math.max(0, Math.min(page, lastSwipePage()));
		goToPage(page, true);
		// The attribute is set before onpaged, and neither happens when the page stays the same.
		if (page != currentPage) {
			currentPage = page;
			if (element != null) {
				element.setAttribute("currentpage", String.valueOf(page));
				element.onpaged(page);
			}
		}
	}

	@Override
	public void computeScroll() {
		// Called while drawing; each step scrolls and asks for another frame until the Scroller
		// finishes.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The box's own size comes first; then every child gets exactly one page.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = Math.max(pageWidth(), 0);
		int height = Math.max(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), 0);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int width = pageWidth();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Example: page width 300 puts page 2 at paddingLeft + 600.
			int x = getPaddingLeft() + i * width;
			child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
		}
		// Snapping only when idle keeps a layout pass from jumping mid-swipe or mid-animation.
		if (scroller.isFinished() && !dragging) {
			scrollTo(Math.min(currentPage, Math.max(pageCount() - 1, 0)) * width, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With sliding off or fewer than two pages, every touch goes to the children.
		if (!slideable || pageCount() < 2)
			return false;
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				lastX = downX;
				// A down during a running animation takes the gesture at once, so a moving page
				// can be caught.
				dragging = !scroller.isFinished();
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = Math.abs(ev.getX() - downX);
				float dy = Math.abs(ev.getY() - downY);
				if (dx > touchSlop && dx > dy) {
					dragging = true;
					lastX = ev.getX();
					if (getParent() != null)
						getParent().requestDisallowInterceptTouchEvent(true);
				}
				break;
			default:
				break;
		}
		// Once true, the following events come to onTouchEvent.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!slideable || pageCount() < 2)
			return super.onTouchEvent(ev);
		// Obtained on the first event of a gesture and recycled on up or cancel.
		if (velocityTracker == null)
			velocityTracker = VelocityTracker.obtain();
		velocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				if (!scroller.isFinished())
					scroller.abortAnimation();
				downX = ev.getX();
				lastX = downX;
				// Returning true on down is what brings the later events of the gesture here.
				return true;
			case MotionEvent.ACTION_MOVE: {
				float x = ev.getX();
				if (!dragging && Math.abs(x - downX) > touchSlop) {
					dragging = true;
					if (getParent() != null)
						getParent().requestDisallowInterceptTouchEvent(true);
				}
				if (dragging) {
					int max = lastSwipePage() * pageWidth();
					// The finger moving left by 30 raises scrollX by 30; the result is kept
					// between 0 and the last swipeable page.
					int scrollX = (int) (getScrollX() + lastX - x);
					scrollTo(Math.max(0, Math.min(scrollX, max)), 0);
				}
				lastX = x;
				return true;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {
				velocityTracker.computeCurrentVelocity(1000);
				float velocity = velocityTracker.getXVelocity();
				velocityTracker.recycle();
				velocityTracker = null;
				int width = pageWidth();
				int page = currentPage;
				if (width > 0) {
					// A fling turns one page in its direction; a slow drag settles on the nearest.
					if (Math.abs(velocity) > minFlingVelocity) {
						// Negative velocity means the finger moved left, which gives the next
						// page; the fling is counted from currentPage, not from the scroll
						// position.
						page = velocity < 0 ? currentPage + 1 : currentPage - 1;
					} else {
						// Example: width 300 and scrollX 460 give (460 + 150) / 300 = 2.
						page = (getScrollX() + width / 2) / width;
					}
				}
				dragging = false;
				settleOn(page);
				return true;
			}
			default:
				return true;
		}
	}
}
