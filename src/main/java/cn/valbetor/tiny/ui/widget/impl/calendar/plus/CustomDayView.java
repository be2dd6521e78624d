/*
 * Builds and fills the contents of the plus calendar's day cells. decorate runs once per new cell
 * and adds a vertical stack of the day number over a dot label; bind runs on every bind and looks
 * the day up in CalendarPlusWidget.dataMap by its dateFormat key. The cell keeps the day text
 * through setDayOfMonthTextView and the label is found again by its id, so decorate must run on a
 * cell before bind.
 */
package cn.valbetor.tiny.ui.widget.impl.calendar.plus;

import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valbetor.tiny.R;
import cn.valbetor.tiny.ui.widget.impl.calendar.vertical.CalendarCellView;

import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Value;

import java.util.Date;

/**
 * Content of one day of the month grid: the day number over a dot label. The dot shows when
 * CalendarPlusWidget.dataMap holds entries for the day; a first entry that is a plain value is
 * written beside the dot.
 */
public class CustomDayView {

	public CustomDayView() {
	}

	/**
	 * Fills an empty cell with the day number and the (hidden) dot label.
	 */
	void decorate(CalendarCellView cellView) {
		LinearLayout content = new LinearLayout(cellView.getContext());
		content.setOrientation(LinearLayout.VERTICAL);
		content.setGravity(Gravity.CENTER);
		// Passes the cell's states down so the day text below can follow them.
		content.setDuplicateParentStateEnabled(true);

		// The theme wrapper applies the CalendarPlusCell style to the day text.
		TextView day = new TextView(new ContextThemeWrapper(cellView.getContext(), R.style.CalendarPlusCell));
		day.setGravity(Gravity.CENTER);
		// Follows the cell's selected, enabled (selectable) and today states.
		day.setDuplicateParentStateEnabled(true);
		content.addView(day, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		CirclePointLabel label = new CirclePointLabel(cellView.getContext());
		// The id lets bind find the label again without keeping a reference.
		label.setId(R.id.calendar_plus_bottom_label);
		label.setTextSize(10);
		label.setTextColor(cellView.getResources().getColor(R.color.calendar_text_active));
		label.setColor(cellView.getResources().getColor(R.color.calendar_plus_point));
		// Leaves room at the left for the dot, which is as high as the line.
		label.setPadding(label.getLineHeight() + 4, 0, 0, 0);
		// Hidden until bind finds entries for the day.
		label.setVisibility(View.GONE);
		content.addView(label, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		cellView.addView(content);
		cellView.setDayOfMonthTextView(day);
	}

	/**
	 * Shows the day number of date and the dot for its entries in dataMap.
	 */
	void bind(CalendarCellView cellView, Date date, int dayOfMonth) {
		cellView.getDayOfMonthTextView().setText(Integer.toString(dayOfMonth));
		CirclePointLabel label = (CirclePointLabel) cellView.findViewById(R.id.calendar_plus_bottom_label);
		// A day missing from the map gets no dot.
		V8Array entries = CalendarPlusWidget.dataMap.get(CalendarPlusWidget.dateFormat.format(date));
		// A released array cannot be read, so it counts as having no entries.
		if (entries == null || entries.isReleased() || entries.length() == 0) {
			label.setVisibility(View.GONE);
			return;
		}
		Object first = entries.get(0);
		// J2V8 hands back objects and arrays as V8Value handles that must be released; such a
		// first entry shows the dot with no text.
		if (first instanceof V8Value) {
			((V8Value) first).release();
			label.setText("");
		} else {
			// A plain value is written with toString; null writes nothing.
			label.setText(first == null ? "" : first.toString());
		}
		label.setVisibility(View.VISIBLE);
		// Forces a redraw so the dot is painted with the new text.
		label.invalidate();
	}
}
