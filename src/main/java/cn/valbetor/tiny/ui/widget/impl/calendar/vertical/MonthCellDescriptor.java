/*
 * Holds the display state of one day cell in a month grid. The date and the flags for current
 * month, selectable and today are fixed at construction. Selection and range position can be
 * changed through setters. Highlight has no setter, so it keeps its constructor value.
 */
package cn.valbetor.tiny.ui.widget.impl.calendar.vertical;

import java.util.Date;

class MonthCellDescriptor {
	private final Date date;
	private final boolean isCurrentMonth;
	private final boolean isSelectable;
	private boolean isSelected;
	private boolean isHighlighted;
	private final boolean isToday;
	private final int value;
	private RangeState rangeState;

	/**
	 * The parameter order differs from the field order: selected comes before today, and today
	 * before highlighted, so positional boolean arguments must follow this signature.
	 */
	MonthCellDescriptor(Date date, boolean currentMonth, boolean selectable,
			boolean selected, boolean today, boolean highlighted, int value,
			RangeState rangeState) {
		this.date = date;
		isCurrentMonth = currentMonth;
		isSelectable = selectable;
		isHighlighted = highlighted;
		isSelected = selected;
		isToday = today;
		this.value = value;
		this.rangeState = rangeState;
	}

	public Date getDate() {
		return date;
	}

	public void setRangeState(RangeState rangeState) {
		this.rangeState = rangeState;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public boolean isCurrentMonth() {
		return isCurrentMonth;
	}

	public boolean isSelectable() {
		return isSelectable;
	}

	public boolean isSelected() {
		return isSelected;
	}

	boolean isHighlighted() {
		return isHighlighted;
	}

	public boolean isToday() {
		return isToday;
	}

	public RangeState getRangeState() {
		return rangeState;
	}

	public int getValue() {
		return value;
	}

	@Override public String toString() {
		return "MonthCellDescriptor{"
				+ "date=" + date
				+ ", value=" + value
				+ ", isCurrentMonth=" + isCurrentMonth
				+ ", isSelected=" + isSelected
				+ ", isToday=" + isToday
				+ ", isSelectable=" + isSelectable + ", isHighlighted="
				+ isHighlighted + ", rangeState=" + rangeState + "}";
	}

	public enum RangeState {
		NONE, FIRST, MIDDLE, LAST
	}
}
