/*
 * Robolectric tests for the vertical month calendar of the calendar widget. In the GMT+8 zone set
 * before each test, load builds a page from a monthRange param and a style param, and the page's
 * script records 'select' events. The picker's adapter holds MonthDescriptor items with months
 * counted from 0. cell finds the month in the adapter, scrolls it to the top, lays the picker out
 * at 320x2000, and returns the MonthCellDescriptor tagged on the matching day view. click reuses
 * that layout and performs the click. Day info, blocked days, enabled-day ranges and changes to
 * the month range are all driven from script.
 */
package cn.valbetor.tiny.ui.widget.impl.calendar.vertical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.TimeZone;

import cn.valbetor.tiny.R;
import cn.valbetor.tiny.TinyTestSupport;

/** The vertical month calendar of {@code <widget type="calendar">}. */
@RunWith(RobolectricTestRunner.class)
public class VerticalCalendarWidgetTest {

    /**
     * A fresh TinyTestSupport is created by every load call.
     */
    private TinyTestSupport t;
    /**
     * The default zone before the test, restored in restoreZone.
     */
    private TimeZone zone;

    /**
     * The device runs in the calendar's own zone (GMT+8): the widget counts months there and the
     * picker in the device's zone. The shared date format took its zone when first loaded.
     */
    @Before
    public void deviceInTheCalendarsZone() {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
        // The widget's static format keeps its own zone, so it is moved along with the default
        // zone.
        VerticalCalendarWidget.dateFormat.setTimeZone(TimeZone.getDefault());
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
        // Restoring both the default zone and the format keeps GMT+8 from leaking into other
        // tests.
        VerticalCalendarWidget.dateFormat.setTimeZone(zone);
    }
    /**
     * The picker is set by load, so load must run before cell, find or click.
     */
    private CalendarPickerView picker;

    /**
     * The monthRange value has the form "start:YYYY-M;count:N", with the month unpadded, for
     * example "start:2024-1;count:1".
     */
    private void load(String monthRange) throws Exception {
        t = new TinyTestSupport();
        t.write("cal/index.js", "var picked = []; var cal = document.getElementById('cal');"
                + "cal.addEventListener('select', function(d) {"
                + " picked.push(d.date + '|' + d.day + '|' + d.month + '|' + d.year); });");
        t.load("cal/index.tml", "<tml><head><script src=\"index.js\"/></head><body>"
                + "<widget id=\"cal\" type=\"calendar\">"
                + "<param name=\"style\" value=\"dayColor:#ff0000;weekLineHeight:40\"/>"
                + "<param name=\"monthRange\" value=\"" + monthRange + "\"/></widget></body></tml>");
        // The widget's view appears asynchronously, so this waits until calendar_view exists.
        TinyTestSupport.waitFor(() -> t.root.findViewById(R.id.calendar_view) != null);
        picker = t.root.findViewById(R.id.calendar_view);
    }

    /** The cell of that day in its own month's grid (the list shows that month first). */
    private MonthCellDescriptor cell(int year, int month, int day) {
        // MonthDescriptor counts months from 0, so it is compared with month - 1. This returns
        // null if the month is not in the adapter, or if no matching cell was laid out.
        for (int i = 0; i < picker.getAdapter().getCount(); i++) {
            MonthDescriptor m = (MonthDescriptor) picker.getAdapter().getItem(i);
            if (m.getYear() == year && m.getMonth() == month - 1) {
                // Scrolling the month to the first position makes its grid one of the children
                // that the layout below builds.
                picker.setSelection(i);
                picker.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
                picker.layout(0, 0, 320, 2000);
                CalendarCellView view = find(picker, year, month, day);
                return view == null ? null : (MonthCellDescriptor) view.getTag();
            }
        }
        return null;
    }

    /**
     * A view counts only if it is tagged with a MonthCellDescriptor for the current month. Its
     * year and month come from the cell's date in the default zone, and its value must equal the
     * day. Day numbers that belong to a neighbouring month are skipped.
     */
    private static CalendarCellView find(View v, int year, int month, int day) {
        if (v instanceof CalendarCellView && v.getTag() instanceof MonthCellDescriptor) {
            MonthCellDescriptor c = (MonthCellDescriptor) v.getTag();
            Calendar cal = Calendar.getInstance();
            cal.setTime(c.getDate());
            return c.isCurrentMonth() && cal.get(Calendar.YEAR) == year && cal.get(Calendar.MONTH) == month - 1
                    && c.getValue() == day ? (CalendarCellView) v : null;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                CalendarCellView found = find(((ViewGroup) v).getChildAt(i), year, month, day);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void click(int year, int month, int day) {
        // cell is called only for its effect of scrolling to and laying out the month; its result
        // is ignored. find then returns the view itself, which must exist or the click would
        // throw.
        cell(year, month, day);
        find(picker, year, month, day).performClick();
        // Idling lets the click's posted work and the script listener run before the log is read.
        TinyTestSupport.idle();
    }

    @Test
    public void pageCalendarShowsMonthsSelectsTodayAndReportsAPickedDay() throws Exception {
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR), month = now.get(Calendar.MONTH) + 1, today = now.get(Calendar.DATE);
        // The range starts at the current month and covers two months.
        load("start:" + year + "-" + month + ";count:2");

        // the style param colours the day names and sets the week row height
        LinearLayout title = t.root.findViewById(R.id.day_title);
        // There are seven day-name views, and the first one's text is the red dayColor.
        assertEquals(7, title.getChildCount());
        assertEquals(Color.RED, ((TextView) title.getChildAt(0)).getCurrentTextColor());
        MonthCellDescriptor todayCell = cell(year, month, today);
        assertTrue("today is selected on start", todayCell.isSelected());
        // The parent of a day view is its week row, sized by the weekLineHeight of 40.
        assertEquals(40, ((View) find(picker, year, month, today).getParent()).getLayoutParams().height);

        // The chosen day is never today: 2 when today is the 1st, otherwise 1.
        int day = today == 1 ? 2 : 1;
        click(year, month, day);
        // The reported date is not zero-padded. For example, the 1st of March 2024 gives
        // "2024-3-1|1|3|2024".
        assertEquals(year + "-" + month + "-" + day + "|" + day + "|" + month + "|" + year, t.script("picked.join(',')"));
        assertTrue(cell(year, month, day).isSelected());
        // Picking another day moves the selection, so today is no longer selected.
        assertFalse(cell(year, month, today).isSelected());
    }

    @Test
    public void dayInfoHighlightsAndBlockedDaysCannotBePicked() throws Exception {
        load("start:2024-1;count:1");
        // The range is widened from script to two months after the page was loaded with one.
        t.script("cal.setParam('monthRange', {start: '2024-1', count: '2'});");

        t.script("cal.setDayInfo('2024-1-5', {price: '9'});");
        // setDayInfo with a price highlights the day, and removeDayInfo with the same date string
        // clears the highlight.
        assertTrue(cell(2024, 1, 5).isHighlighted());
        t.script("cal.removeDayInfo('2024-1-5');");
        assertFalse(cell(2024, 1, 5).isHighlighted());

        // one entry that is no date: the whole list is refused, nothing is blocked
        t.script("cal.setUnEnabledDay(['2024-1-9', 'soon']);");
        // Day 9 stays selectable because the whole list containing 'soon' was refused.
        assertTrue(cell(2024, 1, 9).isSelectable());

        t.script("cal.setUnEnabledDay(['2024-1-9']);");
        assertFalse(cell(2024, 1, 9).isSelectable());
        // Clicking the blocked 9th reports nothing, so the log below holds only the 10th.
        click(2024, 1, 9);
        click(2024, 1, 10);
        assertEquals("2024-1-10|10|1|2024", t.script("picked.join(',')"));
    }

    @Test
    public void monthRangeAndEnabledDaysSetWhatCanBePicked() throws Exception {
        load("start:2024-1;count:1");
        t.script("cal.setParam('monthRange', {start: '2024-1', count: '3'});");
        // A count of 3 from January gives three months. Item 2's month index is 2, which is March.
        assertEquals(3, picker.getAdapter().getCount());
        assertEquals(2, ((MonthDescriptor) picker.getAdapter().getItem(2)).getMonth());

        // count days from start
        t.script("cal.setEnabledDay({start: '2024-1-10', count: '5'});");
        // Starting on the 10th with a count of 5 covers the 10th through the 14th. The 9th and the
        // 15th are not selectable.
        assertFalse(cell(2024, 1, 9).isSelectable());
        assertTrue(cell(2024, 1, 10).isSelectable());
        assertTrue(cell(2024, 1, 14).isSelectable());
        assertFalse(cell(2024, 1, 15).isSelectable());

        // in a one-month view a range past the month's end runs one month from start
        t.script("cal.setParam('monthRange', {start: '2024-1', count: '1'});");
        // Counting 5 days from 28 January would end on 1 February, yet 27 February is selectable
        // and 28 February is not. After this call, cell finds February in the adapter.
        t.script("cal.setEnabledDay({start: '2024-1-28', count: '5'});");
        assertTrue(cell(2024, 2, 27).isSelectable());
        assertFalse(cell(2024, 2, 28).isSelectable());
    }
}
