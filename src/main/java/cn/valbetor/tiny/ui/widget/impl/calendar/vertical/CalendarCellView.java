/*
 * Adds two custom drawable states to a frame cell and holds a reference to its day text view.
 * Setting today or highlighted regenerates the drawable state only when the flag changes, and
 * onCreateDrawableState appends the matching attributes to the standard states.
 */
package cn.valbetor.tiny.ui.widget.impl.calendar.vertical;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.valbetor.tiny.R;

/**
 * One day of the month grid. Besides the standard selected and enabled (selectable) states it
 * carries the today and highlighted (day info set) states, so state lists in its background and
 * in the day text (which duplicates this state) can tell them apart.
 */
public class CalendarCellView extends FrameLayout {
	/**
	 * Attribute sets merged into the drawable state; state lists match on these attributes.
	 */
	private static final int[] STATE_TODAY = { R.attr.tsquare_state_today };
	private static final int[] STATE_HIGHLIGHTED = { R.attr.tsquare_state_highlighted };

	private boolean isToday = false;
	private boolean isHighlighted = false;
	/**
	 * Set by whatever decorates the cell; null until then.
	 */
	private TextView dayOfMonthTextView;

	public CalendarCellView(Context context) {
		super(context);
	}

	public CalendarCellView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setToday(boolean isToday) {
		// Skips the state refresh when nothing changed.
		if (this.isToday != isToday) {
			this.isToday = isToday;
			refreshDrawableState();
		}
	}

	public void setHighlighted(boolean isHighlighted) {
		if (this.isHighlighted != isHighlighted) {
			this.isHighlighted = isHighlighted;
			refreshDrawableState();
		}
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// Asks for two extra slots, room for both custom states, which mergeDrawableStates writes
		// into.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 2);
		if (isToday) {
			mergeDrawableStates(drawableState, STATE_TODAY);
		}
		if (isHighlighted) {
			mergeDrawableStates(drawableState, STATE_HIGHLIGHTED);
		}
		return drawableState;
	}

	public void setDayOfMonthTextView(TextView textView) {
		dayOfMonthTextView = textView;
	}

	public TextView getDayOfMonthTextView() {
		return dayOfMonthTextView;
	}
}
