/*
 * Builds the day-of-month label for a calendar cell: a themed text view, sized from the calendar's
 * shared style map, added to the cell and registered as its day text.
 */
package cn.valbetor.tiny.ui.widget.impl.calendar.vertical;

import android.view.ContextThemeWrapper;
import android.widget.TextView;

import cn.valbetor.tiny.R;

public class DayCellDecorator implements CellDecorator {

	@Override
	public void decorate(CalendarCellView cellView) {
		TextView dayOfMonthTextView;
		int themeResId = R.style.CalendarCell_CalendarDate;
		dayOfMonthTextView = new TextView(new ContextThemeWrapper(
				cellView.getContext(), themeResId));
		// Makes the label draw with the cell's pressed and selected state, so state-based colors
		// from the theme apply to it.
		dayOfMonthTextView.setDuplicateParentStateEnabled(true);
		
		if (VerticalCalendarWidget.styles.containsKey("dayFont")) {
			// "dayFont" must be an integer, or parseInt throws; setTextSize(float) reads it in
			// scaled pixels.
			dayOfMonthTextView.setTextSize(Integer.parseInt(VerticalCalendarWidget.styles.get("dayFont")) * 1.0f);
		}
		
		cellView.addView(dayOfMonthTextView);
		cellView.setDayOfMonthTextView(dayOfMonthTextView);
	}

}
