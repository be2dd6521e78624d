/*
 * Renders one month's descriptors into a reusable month layout. create inflates the view and then
 * sets its decorator and click listener; onFinishInflate finds the title and grid during
 * inflation; init binds each week row to a list of day descriptors. Week rows are decorated once
 * when added, and each cell carries its descriptor as its tag so the shared click handler knows
 * the day. init must follow create, since addWeek uses the decorator that create sets.
 */
package cn.valbetor.tiny.ui.widget.impl.calendar.vertical;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valbetor.tiny.R;

import java.util.List;

/**
 * One month of the vertical calendar: the month title over one row (layout week) per week.
 * Rows are added when a month needs more of them and hidden when it needs fewer, so a recycled
 * view keeps its decorated cells.
 */
public class MonthView extends LinearLayout {

	/**
	 * Receives the descriptor of the clicked cell.
	 */
	interface Listener {
		void handleClick(MonthCellDescriptor cell);
	}

	private TextView title;
	private LinearLayout grid;
	private CellDecorator decorator;
	private Listener listener;

	public MonthView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	static MonthView create(ViewGroup parent, LayoutInflater inflater, CellDecorator decorator,
			Listener listener) {
		// Inflated without attaching; the list attaches the returned row.
		MonthView view = (MonthView) inflater.inflate(R.layout.month, parent, false);
		// Set after inflation, which is why rows are not built until init.
		view.decorator = decorator;
		view.listener = listener;
		return view;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		title = (TextView) findViewById(R.id.title);
		grid = (LinearLayout) findViewById(R.id.calendar_grid);
	}

	void init(MonthDescriptor month, List<List<MonthCellDescriptor>> weeks) {
		CalendarLog.logDebugFormat("Initializing MonthView (%d) for %s", System.identityHashCode(this), month);
		title.setText(month.getLabel());
		// Rows are only ever added, so a reused view holds as many as the longest month it has
		// shown.
		while (grid.getChildCount() < weeks.size()) {
			addWeek();
		}
		for (int i = 0; i < grid.getChildCount(); i++) {
			ViewGroup weekRow = (ViewGroup) grid.getChildAt(i);
			// Extra rows are hidden and keep their old tags and states.
			if (i >= weeks.size()) {
				weekRow.setVisibility(GONE);
				continue;
			}
			weekRow.setVisibility(VISIBLE);
			List<MonthCellDescriptor> week = weeks.get(i);
			// Binds as many cells as the descriptor week holds, seven from monthCells.
			for (int c = 0; c < week.size(); c++) {
				bindCell((CalendarCellView) weekRow.getChildAt(c), week.get(c));
			}
		}
	}

	private void addWeek() {
		ViewGroup weekRow = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.week, grid, false);
		// All rows take the shared height VerticalCalendarWidget.weekLineHeight.
		weekRow.getLayoutParams().height = VerticalCalendarWidget.weekLineHeight;
		for (int c = 0; c < weekRow.getChildCount(); c++) {
			CalendarCellView cellView = (CalendarCellView) weekRow.getChildAt(c);
			decorator.decorate(cellView);
			cellView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A cell clicked before its first bind has no descriptor tag and is ignored.
					if (listener != null && v.getTag() instanceof MonthCellDescriptor) {
						listener.handleClick((MonthCellDescriptor) v.getTag());
					}
				}
			});
		}
		grid.addView(weekRow);
	}

	private void bindCell(CalendarCellView cellView, MonthCellDescriptor cell) {
		// The click handler reads this tag, so it must be set on every bind.
		cellView.setTag(cell);
		// Days of the neighbouring months keep their place in the grid but are not shown; their
		// own month section shows them.
		cellView.setVisibility(cell.isCurrentMonth() ? VISIBLE : INVISIBLE);
		cellView.setEnabled(cell.isSelectable());
		cellView.setSelected(cell.isSelected());
		cellView.setToday(cell.isToday());
		cellView.setHighlighted(cell.isHighlighted());
		// A decorator that set no day text view gets no number written.
		if (cellView.getDayOfMonthTextView() != null) {
			cellView.getDayOfMonthTextView().setText(Integer.toString(cell.getValue()));
		}
	}
}
