/*
 * Shows a scrolling list of month grids and keeps a single-day selection between the bounds given
 * to init. init turns both dates into midnight calendars and builds the list of months.
 * MonthAdapter binds each month row by walking its weeks day by day, setting each cell's states
 * and handing its content to the current day view. Clicking a day, or calling selectDate, replaces
 * the selection, rebinds the shown months, scrolls to the day's month and then tells the listener.
 * init must run before any day can be selected.
 */
package cn.valbetor.tiny.ui.widget.impl.calendar.plus;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.valbetor.tiny.R;
import cn.valbetor.tiny.ui.widget.impl.calendar.vertical.CalendarCellView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Month grid (layouts month_plus and week_plus) from the month of the lower bound to the month
 * before the upper bound, usually one month. Days from the lower bound (inclusive) to the upper
 * bound (exclusive) can be picked. Weeks start on Sunday, as the day title row does. Each day's
 * content comes from the CustomDayView, which shows the day's dataMap entries.
 */
public class CalendarPickerView extends ListView {

	/**
	 * Only one value exists, so withSelectionMode cannot change the behaviour.
	 */
	public enum SelectionMode {
		/** One day at a time: picking a day replaces the previous one. */
		SINGLE
	}

	/**
	 * Called after the selection changes: onDateUnselected for each replaced day first, then
	 * onDateSelected for the new day; dates are at midnight.
	 */
	public interface OnDateSelectedListener {
		void onDateSelected(Date date);

		void onDateUnselected(Date date);
	}

	/**
	 * Returned by init so a mode can be chained onto the call; it writes the picker's own
	 * selectionMode.
	 */
	public class FluentInitializer {
		public FluentInitializer withSelectionMode(SelectionMode mode) {
			selectionMode = mode;
			return this;
		}
	}

	private final MonthAdapter adapter = new MonthAdapter();
	/** First day of each shown month, at midnight. */
	private final List<Calendar> months = new ArrayList<Calendar>();
	/**
	 * Picked days at midnight; under SINGLE it holds at most one.
	 */
	private final List<Calendar> selectedCals = new ArrayList<Calendar>();
	/**
	 * Null until init runs, so selectDate refuses every date before then.
	 */
	private Calendar minCal;
	/**
	 * Exclusive upper bound: a day equal to it cannot be picked.
	 */
	private Calendar maxCal;
	private SelectionMode selectionMode = SelectionMode.SINGLE;
	private OnDateSelectedListener dateListener;
	/**
	 * Read each time a week is made or a cell is bound, so a replacement is used from then on.
	 */
	private CustomDayView dayView = new CustomDayView();
	/**
	 * Built once from the month_name_format string in the default locale; it formats each month's
	 * title.
	 */
	private final SimpleDateFormat monthNameFormat;

	public CalendarPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		monthNameFormat = new SimpleDateFormat(context.getString(R.string.month_name_format), Locale.getDefault());
		// No line is drawn between months.
		setDivider(null);
		setDividerHeight(0);
		setAdapter(adapter);
	}

	/**
	 * Shows the months from minDate to maxDate (exclusive) and clears the selection.
	 */
	public FluentInitializer init(Date minDate, Date maxDate) {
		if (minDate == null || maxDate == null) {
			throw new IllegalArgumentException("minDate and maxDate must be non-null.");
		}
		// Both bounds lose their time of day, so minDate's whole day stays pickable while
		// maxDate's own day is excluded even when maxDate falls late in it.
		minCal = midnight(minDate);
		maxCal = midnight(maxDate);
		// The old selection is dropped without calling the listener.
		selectedCals.clear();
		months.clear();
		Calendar month = (Calendar) minCal.clone();
		// The walk starts on the 1st of the lower bound's month.
		month.set(Calendar.DAY_OF_MONTH, 1);
		Calendar lastDay = (Calendar) maxCal.clone();
		// The last pickable day decides the final month: with maxDate on the 1st of a month,
		// lastDay is the end of the month before, so that month is not shown.
		lastDay.add(Calendar.DATE, -1);
		// Year times 12 plus month rises by one per month across a year end, so December is
		// followed by January of the next year with no special case.
		while (month.get(Calendar.YEAR) * 12 + month.get(Calendar.MONTH)
				<= lastDay.get(Calendar.YEAR) * 12 + lastDay.get(Calendar.MONTH)) {
			// Cloned, because month keeps moving.
			months.add((Calendar) month.clone());
			month.add(Calendar.MONTH, 1);
		}
		adapter.notifyDataSetChanged();
		// A fresh initializer each call; it only changes selectionMode.
		return new FluentInitializer();
	}

	public void setOnDateSelectedListener(OnDateSelectedListener listener) {
		dateListener = listener;
	}

	/**
	 * Takes effect for weeks made after the call, since makeWeek decorates cells with whatever
	 * dayView is current.
	 */
	public void setCustomDayView(CustomDayView dayView) {
		this.dayView = dayView;
		// Cells already made were filled by the previous day view.
		setAdapter(adapter);
	}

	/**
	 * Selects the day, scrolls to its month and tells the listener. Returns false, and changes
	 * nothing, for a day that cannot be picked.
	 */
	public boolean selectDate(Date date) {
		// The time of day is dropped before the check, so any moment within a pickable day is
		// accepted.
		if (date == null || minCal == null || !isSelectable(midnight(date))) {
			return false;
		}
		Calendar cal = midnight(date);
		// Copied before clearing so the listener can be told which days were replaced.
		List<Calendar> previous = new ArrayList<Calendar>(selectedCals);
		if (selectionMode == SelectionMode.SINGLE) {
			selectedCals.clear();
		}
		selectedCals.add(cal);
		// Rebinds the visible months so the old day loses and the new day gains the selected
		// state.
		adapter.notifyDataSetChanged();
		// A pickable day always falls in one shown month, so exactly one row matches and is
		// scrolled to.
		for (int i = 0; i < months.size(); i++) {
			if (months.get(i).get(Calendar.YEAR) == cal.get(Calendar.YEAR)
					&& months.get(i).get(Calendar.MONTH) == cal.get(Calendar.MONTH)) {
				setSelection(i);
			}
		}
		if (dateListener != null) {
			for (Calendar old : previous) {
				// Skips the new day itself, so reselecting a selected day reports only
				// onDateSelected.
				if (!sameDate(old, cal)) {
					dateListener.onDateUnselected(old.getTime());
				}
			}
			dateListener.onDateSelected(cal.getTime());
		}
		return true;
	}

	/**
	 * Shows the cells again, e.g. after CalendarPlusWidget.dataMap changed.
	 */
	public void refreshView() {
		adapter.notifyDataSetChanged();
	}

	private boolean isSelectable(Calendar cal) {
		// minCal is inclusive and maxCal exclusive; both are midnights, and the compared day must
		// be one too.
		return !cal.before(minCal) && cal.before(maxCal);
	}

	/**
	 * The same day at 00:00:00.000 in the default time zone.
	 */
	private static Calendar midnight(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal;
	}

	/**
	 * Day equality by year and day of year, whatever the time of day.
	 */
	private static boolean sameDate(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
				&& a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}

	private boolean isSelected(Calendar cal) {
		for (Calendar c : selectedCals) {
			if (sameDate(c, cal)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * One list row per entry of months; each row is a whole month grid.
	 */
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
			View monthView = convertView;
			// A recycled row keeps its week rows and decorated cells; only a new row is inflated.
			if (monthView == null) {
				monthView = LayoutInflater.from(getContext()).inflate(R.layout.month_plus, parent, false);
			}
			bindMonth(monthView, months.get(position));
			return monthView;
		}

		private void bindMonth(View monthView, Calendar month) {
			((TextView) monthView.findViewById(R.id.title)).setText(monthNameFormat.format(month.getTime()));
			LinearLayout grid = (LinearLayout) monthView.findViewById(R.id.calendar_grid);
			// Cloned so walking the days leaves the month's own calendar on its 1st.
			Calendar cal = (Calendar) month.clone();
			int daysInMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
			// Days before the 1st in its first week: Calendar.SUNDAY is 1, so a month starting on
			// a Wednesday (4) gives offset 3.
			int offset = cal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
			// Now on the Sunday that opens the first week, possibly in the previous month.
			cal.add(Calendar.DATE, -offset);
			// Whole weeks from that Sunday: offset 6 with 31 days gives (6 + 31 + 6) / 7 = 6
			// weeks, offset 0 with 28 days gives 34 / 7 = 4.
			int weekCount = (offset + daysInMonth + 6) / 7;
			// Adds rows only when this month needs more than the recycled view already has.
			while (grid.getChildCount() < weekCount) {
				grid.addView(makeWeek(grid));
			}
			// Taken on every bind, so the today mark follows the clock whenever months are
			// rebound.
			Calendar today = midnight(new Date());
			for (int w = 0; w < grid.getChildCount(); w++) {
				ViewGroup week = (ViewGroup) grid.getChildAt(w);
				// Rows beyond this month's count are hidden and their cells are left unbound.
				week.setVisibility(w < weekCount ? View.VISIBLE : View.GONE);
				for (int d = 0; d < 7 && w < weekCount; d++) {
					CalendarCellView cellView = (CalendarCellView) week.getChildAt(d);
					// A final copy for the click listener, since cal keeps moving.
					final Calendar day = (Calendar) cal.clone();
					boolean currentMonth = day.get(Calendar.MONTH) == month.get(Calendar.MONTH);
					// Days of the neighbouring months keep their place but are not shown.
					cellView.setVisibility(currentMonth ? View.VISIBLE : View.INVISIBLE);
					// A disabled cell shows the unselectable state; selectDate rejects such days
					// anyway.
					cellView.setEnabled(currentMonth && isSelectable(day));
					cellView.setSelected(currentMonth && isSelected(day));
					cellView.setToday(sameDate(day, today));
					// A new listener on each bind keeps the cell tied to the day it now shows;
					// clicking the already selected day does nothing.
					cellView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!isSelected(day)) {
								selectDate(day.getTime());
							}
						}
					});
					// Called for neighbouring-month days too, so their hidden content matches
					// their date.
					dayView.bind(cellView, day.getTime(), day.get(Calendar.DAY_OF_MONTH));
					// On to the next cell; each week fills Sunday to Saturday.
					cal.add(Calendar.DATE, 1);
				}
			}
		}

		private View makeWeek(ViewGroup grid) {
			// Inflated against the grid for its layout params but not attached; the caller adds
			// it.
			ViewGroup week = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.week_plus, grid, false);
			// Every week row takes the shared height CalendarPlusWidget.lineHeight.
			week.getLayoutParams().height = CalendarPlusWidget.lineHeight;
			for (int d = 0; d < week.getChildCount(); d++) {
				// Each cell gets its content once, here; later binds only update it.
				dayView.decorate((CalendarCellView) week.getChildAt(d));
			}
			return week;
		}
	}
}
