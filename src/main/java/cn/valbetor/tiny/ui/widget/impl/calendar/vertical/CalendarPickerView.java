/*
 * Shows a vertical list of months and keeps a single-day selection, built from precomputed cell
 * descriptors rather than binding days directly. init sets the midnight bounds and today, builds
 * one MonthDescriptor per month, and rebuildCells turns each into weeks of MonthCellDescriptor
 * stored in cells at the same index as months. Any change of selection, blocked days or day info
 * rebuilds the descriptors and tells the adapter, whose MonthView rows only copy descriptor state
 * into their cells. Clicks return through cellClickListener to select, which updates the list and
 * then tells the listener; init must run before days can be selected.
 */
package cn.valbetor.tiny.ui.widget.impl.calendar.vertical;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import cn.valbetor.tiny.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Vertical list of months from the month of the lower bound to the month before the upper bound.
 * Days from the lower bound (inclusive) to the upper bound (exclusive) can be picked, except the
 * ones set with setNotSelectableCals. Weeks start on Sunday, as the day title row does. Days with
 * an entry in VerticalCalendarWidget.dayObjects are shown highlighted.
 */
public class CalendarPickerView extends ListView {

	/**
	 * Only one value exists, so inMode cannot change the behaviour.
	 */
	public enum SelectionMode {
		/** One day at a time: picking a day replaces the previous one. */
		SINGLE
	}

	/**
	 * Called after the selection changes: onDateUnselected for each replaced day first, then
	 * onDateSelected; dates are midnights.
	 */
	public interface OnDateSelectedListener {
		void onDateSelected(Date date);

		void onDateUnselected(Date date);
	}

	/**
	 * Returned by init so a mode can be chained; it writes the picker's selectionMode.
	 */
	public class FluentInitializer {
		public FluentInitializer inMode(SelectionMode mode) {
			selectionMode = mode;
			return this;
		}
	}

	private final MonthAdapter adapter = new MonthAdapter();
	private final List<MonthDescriptor> months = new ArrayList<MonthDescriptor>();
	/**
	 * Weeks of day descriptors per month: cells.get(i) belongs to months.get(i), and rebuildCells
	 * keeps both lists the same length.
	 */
	private final List<List<List<MonthCellDescriptor>>> cells = new ArrayList<List<List<MonthCellDescriptor>>>();
	private final List<Calendar> selectedCals = new ArrayList<Calendar>();
	/**
	 * Days blocked from picking; init keeps them, and only setNotSelectableCals changes them.
	 */
	private final List<Calendar> notSelectableCals = new ArrayList<Calendar>();
	/**
	 * Null until init, so selectDate refuses every date before then.
	 */
	private Calendar minCal;
	private Calendar maxCal;
	/**
	 * Fixed when init runs; later rebuilds keep marking that day as today.
	 */
	private Calendar today;
	private SelectionMode selectionMode = SelectionMode.SINGLE;
	private OnDateSelectedListener dateListener;
	/**
	 * Handed to each MonthView when it is created; a view keeps the decorator it was made with.
	 */
	private CellDecorator cellDecorator = new DayCellDecorator();
	private final SimpleDateFormat monthNameFormat;

	/**
	 * Shared by all month views; it ignores days that cannot be picked or are already picked.
	 */
	private final MonthView.Listener cellClickListener = new MonthView.Listener() {
		@Override
		public void handleClick(MonthCellDescriptor cell) {
			CalendarLog.logDebugFormat("Clicked %s", cell);
			if (cell.isSelectable() && !cell.isSelected()) {
				select(cell.getDate());
			}
		}
	};

	public CalendarPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		monthNameFormat = new SimpleDateFormat(context.getString(R.string.month_name_format), Locale.getDefault());
		setDivider(null);
		setDividerHeight(0);
		setAdapter(adapter);
	}

	/**
	 * Shows the months from minDate to maxDate (exclusive) and clears the selection. Days marked
	 * with setNotSelectableCals stay unselectable.
	 */
	public FluentInitializer init(Date minDate, Date maxDate) {
		if (minDate == null || maxDate == null) {
			throw new IllegalArgumentException("minDate and maxDate must be non-null.");
		}
		// Bounds lose their time of day: minDate's whole day stays pickable while maxDate's own
		// day is excluded even when maxDate falls late in it.
		minCal = midnight(minDate);
		maxCal = midnight(maxDate);
		today = midnight(new Date());
		// The old selection is dropped without calling the listener.
		selectedCals.clear();
		months.clear();
		CalendarLog.logDebugFormat("init: %s .. %s", minCal.getTime(), maxCal.getTime());

		Calendar monthCounter = (Calendar) minCal.clone();
		monthCounter.set(Calendar.DAY_OF_MONTH, 1);
		Calendar lastDay = (Calendar) maxCal.clone();
		// The last pickable day decides the final month: with maxDate on the 1st of a month, that
		// month is not shown.
		lastDay.add(Calendar.DATE, -1);
		// Year times 12 plus month rises by one per month across a year end, so December is
		// followed by January.
		while (monthCounter.get(Calendar.YEAR) * 12 + monthCounter.get(Calendar.MONTH)
				<= lastDay.get(Calendar.YEAR) * 12 + lastDay.get(Calendar.MONTH)) {
			Date date = monthCounter.getTime();
			// Stores the month's first day at midnight, for monthCells to start from, with its
			// title already formatted.
			months.add(new MonthDescriptor(monthCounter.get(Calendar.MONTH), monthCounter.get(Calendar.YEAR),
					date, monthNameFormat.format(date)));
			monthCounter.add(Calendar.MONTH, 1);
		}
		rebuildCells();
		return new FluentInitializer();
	}

	public void setOnDateSelectedListener(OnDateSelectedListener listener) {
		dateListener = listener;
	}

	/**
	 * Builds the content of every cell made from now on; the default is DayCellDecorator.
	 */
	public void setCustomDayView(CellDecorator decorator) {
		// MonthView rows created after the reset receive this decorator.
		cellDecorator = decorator;
		// Cells already made were decorated by the previous decorator.
		setAdapter(adapter);
	}

	/**
	 * Selects the day, scrolls to its month and tells the listener. Returns false, and changes
	 * nothing, for a day that cannot be picked.
	 */
	public boolean selectDate(Date date) {
		// The time of day is dropped first, so any moment within a pickable day is accepted.
		if (date == null || minCal == null || !isSelectable(midnight(date))) {
			return false;
		}
		// select rebuilds every month, so no separate refresh is needed.
		select(date);
		// A pickable day always lies in a shown month; the -1 check only guards the scroll.
		int index = monthIndex(date);
		if (index >= 0) {
			setSelection(index);
		}
		return true;
	}

	/**
	 * Re-reads the state of the day's month, e.g. after its day info changed.
	 */
	public void refreshDate(Date date) {
		// A date outside the shown months changes nothing.
		int index = monthIndex(date);
		if (index >= 0) {
			// Only that month's descriptors are rebuilt; other months keep their state.
			cells.set(index, monthCells(months.get(index)));
			adapter.notifyDataSetChanged();
		}
	}

	public void setNotSelectableCals(List<Date> dates) {
		notSelectableCals.clear();
		// Each date is reduced to its day, so only the date part matters.
		for (Date date : dates) {
			notSelectableCals.add(midnight(date));
		}
		// Rebuilds at once so blocked days lose their selectable state.
		rebuildCells();
	}

	/**
	 * A posted redraw also re-reads every cell's state, so a removed day info disappears.
	 */
	@Override
	public void postInvalidate() {
		// The rebuild is queued to run on the UI thread rather than in the caller's thread.
		post(new Runnable() {
			@Override
			public void run() {
				rebuildCells();
			}
		});
		super.postInvalidate();
	}

	private void select(Date date) {
		Calendar cal = midnight(date);
		// Copied before clearing so the listener can be told which days were replaced.
		List<Calendar> previous = new ArrayList<Calendar>(selectedCals);
		if (selectionMode == SelectionMode.SINGLE) {
			selectedCals.clear();
		}
		selectedCals.add(cal);
		// Every month is rebuilt so the old day loses and the new day gains the selected state.
		rebuildCells();
		if (dateListener != null) {
			for (Calendar old : previous) {
				// Reselecting the same day reports only onDateSelected.
				if (!sameDate(old, cal)) {
					dateListener.onDateUnselected(old.getTime());
				}
			}
			dateListener.onDateSelected(cal.getTime());
		}
	}

	private void rebuildCells() {
		// Recomputes every month from the current bounds, selection, blocked days and day info.
		cells.clear();
		for (MonthDescriptor month : months) {
			cells.add(monthCells(month));
		}
		adapter.notifyDataSetChanged();
	}

	private List<List<MonthCellDescriptor>> monthCells(MonthDescriptor month) {
		// Default time zone, the same one midnight uses.
		Calendar cal = Calendar.getInstance();
		cal.setTime(month.getDate());
		int daysInMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Days before the 1st in its first week: SUNDAY is 1, so a month starting on a Wednesday
		// (4) gives 3.
		int offset = cal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		// Steps back to the Sunday opening the first week, which may lie in the previous month.
		cal.add(Calendar.DATE, -offset);
		// Whole weeks needed: offset 6 with 31 days gives (6 + 31 + 6) / 7 = 6, offset 0 with 28
		// days gives 4.
		int weekCount = (offset + daysInMonth + 6) / 7;

		List<List<MonthCellDescriptor>> weeks = new ArrayList<List<MonthCellDescriptor>>();
		for (int w = 0; w < weekCount; w++) {
			List<MonthCellDescriptor> week = new ArrayList<MonthCellDescriptor>();
			for (int d = 0; d < 7; d++) {
				Date date = cal.getTime();
				// Neighbouring-month days fill the first and last weeks but get every flag false
				// except today.
				boolean currentMonth = cal.get(Calendar.MONTH) == month.getMonth();
				boolean selectable = currentMonth && isSelectable(cal);
				boolean selected = currentMonth && contains(selectedCals, cal);
				// A day is highlighted when VerticalCalendarWidget.dayObjects holds its dateFormat
				// key, whatever the value.
				boolean highlighted = currentMonth && VerticalCalendarWidget.dayObjects
						.containsKey(VerticalCalendarWidget.dateFormat.format(date));
				// Every day gets RangeState.NONE.
				week.add(new MonthCellDescriptor(date, currentMonth, selectable, selected,
						sameDate(cal, today), highlighted, cal.get(Calendar.DAY_OF_MONTH),
						MonthCellDescriptor.RangeState.NONE));
				cal.add(Calendar.DATE, 1);
			}
			weeks.add(week);
		}
		return weeks;
	}

	private boolean isSelectable(Calendar cal) {
		// minCal is inclusive, maxCal exclusive, then the blocked list is checked; the compared
		// calendar must already be at midnight.
		return !cal.before(minCal) && cal.before(maxCal) && !contains(notSelectableCals, cal);
	}

	/**
	 * Matches on year and month; returns -1 when the date lies outside the shown months.
	 */
	private int monthIndex(Date date) {
		Calendar cal = midnight(date);
		for (int i = 0; i < months.size(); i++) {
			MonthDescriptor month = months.get(i);
			if (month.getYear() == cal.get(Calendar.YEAR) && month.getMonth() == cal.get(Calendar.MONTH)) {
				return i;
			}
		}
		return -1;
	}

	private static Calendar midnight(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal;
	}

	private static boolean sameDate(Calendar a, Calendar b) {
		// A null on either side counts as different.
		return a != null && b != null && a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
				&& a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}

	private static boolean contains(List<Calendar> cals, Calendar cal) {
		for (Calendar c : cals) {
			if (sameDate(c, cal)) {
				return true;
			}
		}
		return false;
	}

	private class MonthAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return months.size();
		}

		@Override
		public Object getItem(int position) {
			return months.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			// Days are picked inside a month, never the month row itself.
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled MonthView keeps its decorator and click listener; only a new one is made
			// with the current decorator.
			MonthView monthView = (MonthView) convertView;
			if (monthView == null) {
				monthView = MonthView.create(parent, LayoutInflater.from(getContext()), cellDecorator, cellClickListener);
			}
			// Binding copies the month's precomputed descriptors into the rows.
			monthView.init(months.get(position), cells.get(position));
			return monthView;
		}
	}
}
