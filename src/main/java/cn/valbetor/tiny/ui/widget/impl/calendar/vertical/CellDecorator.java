/*
 * Callback contract for customizing a calendar cell view from the view alone.
 */
package cn.valbetor.tiny.ui.widget.impl.calendar.vertical;

public interface CellDecorator {
	public void decorate(CalendarCellView cellView);
}
