/*
 * Wraps one list row in a FrameLayout that holds the row's content at index 0 and a horizontal
 * strip of menu buttons built from the menu's items. The strip is laid out just past the right
 * edge, as wide as the sum of the item widths, so scrolling the holder by x shows x pixels of
 * buttons. swipeTo, smoothOpen, smoothClose and close all end in scrollTo, and each cancels any
 * running animation first. position is only stored for callers and never read inside.
 */
package cn.valbetor.tiny.ui.swipe.menu;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valbetor.tiny.ui.swipemenu.bean.SwipeMenuItem;

import java.util.List;

/**
 * A list row with a swipe menu: the row's content view fills it, and the menu buttons wait to its
 * right. Swiping the row left scrolls the buttons into view; open and close animate that scroll.
 */
public class ItemHolder extends FrameLayout {

	/** Told when a menu button of the row is clicked. */
	public interface OnButtonClickListener {

		void onButtonClick(ItemHolder row, int index);
	}

	private View content;

	/**
	 * One button per menu item; the strip stays a child for the holder's life while the content is
	 * swapped.
	 */
	private final LinearLayout menuView;

	/**
	 * Sum of the item widths, so two 120 px buttons make 240; it caps the scroll offset.
	 */
	private int menuWidth = 0;

	/**
	 * -1 until setPosition is called.
	 */
	private int position = -1;

	private ValueAnimator animator;

	public ItemHolder(Context context, cn.valbetor.tiny.ui.swipemenu.bean.ItemHolder menu,
			final OnButtonClickListener listener) {
		super(context);
		menuView = new LinearLayout(context);
		menuView.setOrientation(LinearLayout.HORIZONTAL);
		List<SwipeMenuItem> items = menu.getMenuItems();
		for (int i = 0; i < items.size(); i++) {
			SwipeMenuItem item = items.get(i);
			TextView button = new TextView(context);
			button.setGravity(Gravity.CENTER);
			button.setText(item.getTitle());
			button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
			button.setTextColor(item.getTitleColor());
			if (item.getBackground() != null) {
				// Each row gets its own copy of the state drawable.
				button.setBackground(item.getBackground().getConstantState() != null
						? item.getBackground().getConstantState().newDrawable() : item.getBackground());
			}
			// Copied into a final local so each listener reports its own button index.
			final int index = i;
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null)
						listener.onButtonClick(ItemHolder.this, index);
				}
			});
			menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
			menuWidth += item.getWidth();
		}
		addView(menuView);
	}

	/**
	 * Puts the row's content in, taking it from any row it was in before.
	 */
	public void setContent(View view) {
		// Setting the same view again does nothing, so it is not removed and re-added.
		if (content == view)
			return;
		if (content != null)
			removeView(content);
		// A view can have only one parent, so it is first taken out of any row that held it.
		if (view.getParent() instanceof ViewGroup)
			((ViewGroup) view.getParent()).removeView(view);
		content = view;
		// Index 0 keeps the content below the menu strip in drawing order.
		addView(view, 0);
	}

	public View getContent() {
		return content;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getMenuWidth() {
		return menuWidth;
	}

	/** Shows the menu as far as the given offset, within 0 and the menu width. */
	public void swipeTo(int offset) {
		if (animator != null)
			animator.cancel();
		// The offset is clamped: -30 becomes 0, and 300 with a 240 px menu becomes 240.
		scrollTo(Math.max(0, Math.min(offset, menuWidth)), 0);
	}

	public void smoothOpen() {
		animateTo(menuWidth);
	}

	public void smoothClose() {
		animateTo(0);
	}

	public void close() {
		if (animator != null)
			animator.cancel();
		scrollTo(0, 0);
	}

	private void animateTo(int target) {
		if (animator != null)
			animator.cancel();
		// The animation starts from the current scroll, so an interrupted open or close continues
		// from where it stopped.
		animator = ValueAnimator.ofInt(getScrollX(), target);
		// Open and close each take 200 ms.
		animator.setDuration(200);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				scrollTo((Integer) animation.getAnimatedValue(), 0);
			}
		});
		animator.start();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = 0;
		// With no content, or with gone content, the height is 0 and the menu strip gets no height
		// either.
		if (content != null && content.getVisibility() != GONE) {
			measureChild(content, widthMeasureSpec, heightMeasureSpec);
			height = content.getMeasuredHeight();
			// With no width limit, the row takes its content's width.
			if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED)
				width = content.getMeasuredWidth();
		}
		// The strip is measured at exactly the menu width and the row's height, so the buttons
		// fill the row's height.
		menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int width = right - left;
		if (content != null)
			content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
		// The strip starts at the row's right edge and stays out of view until the holder scrolls.
		menuView.layout(width, 0, width + menuWidth, bottom - top);
	}
}
