/*
 * Describes one month for the calendar: month and year numbers and a reference date, all fixed,
 * plus a display label that the package-private setter can replace later.
 */
package cn.valbetor.tiny.ui.widget.impl.calendar.vertical;

import java.util.Date;

class MonthDescriptor {
	private final int month;
	private final int year;
	private final Date date;
	private String label;

	public MonthDescriptor(int month, int year, Date date, String label) {
		this.month = month;
		this.year = year;
		this.date = date;
		this.label = label;
	}

	public int getMonth() {
		return month;
	}

	void setLabel(String label) {
		this.label = label;
	}

	public int getYear() {
		return year;
	}

	public Date getDate() {
		return date;
	}

	public String getLabel() {
		return label;
	}

	@Override public String toString() {
		return "MonthDescriptor{"
				+ "label='" + label + '\''
				+ ", month=" + month
				+ ", year=" + year
				+ '}';
	}
}
