/*
 * Callback contract for customizing a calendar cell view, given the view and its date.
 */
package cn.valbetor.tiny.ui.widget.impl.calendar.vertical;

import java.util.Date;

public interface DateCellDecorator {
	public void decorate(CalendarCellView cellView, Date date);
}
