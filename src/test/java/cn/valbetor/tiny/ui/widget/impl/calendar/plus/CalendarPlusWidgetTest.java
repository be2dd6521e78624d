/*
 * Robolectric tests for the calendarPlus widget's month grid, which shows data dots. Before each
 * test, the default time zone and the widget's static dateFormat are both set to GMT+8, and after
 * it they are put back. load builds a page whose script records each 'select' event as
 * date|day|month|year, then waits for the picker view to appear. To find a day's cell, the picker
 * is laid out at 320x1000 and its first child is walked depth-first for a visible cell showing
 * that day number. Tests then feed data, options and enabled-day ranges through script and check
 * the cells' dots, selection and enabled state.
 */
package cn.valbetor.tiny.ui.widget.impl.calendar.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import cn.valbetor.tiny.ui.widget.impl.calendar.vertical.CalendarCellView;

/** The month grid with data dots of {@code <widget type="calendarPlus">}. */
@RunWith(RobolectricTestRunner.class)
public class CalendarPlusWidgetTest {

    /**
     * A fresh TinyTestSupport is created by every load call.
     */
    private TinyTestSupport t;
    /**
     * The default zone as it was before the test, kept so that restoreZone can put it back.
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
        // The static format keeps the zone it had when the class was loaded. Changing the default
        // zone does not move it, so it has to be set here as well.
        CalendarPlusWidget.dateFormat.setTimeZone(TimeZone.getDefault());
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
        // Both the default zone and the format must be restored, or later tests in the same JVM
        // would run in GMT+8.
        CalendarPlusWidget.dateFormat.setTimeZone(zone);
    }
    /**
     * The picker is set by load, so load must run before cell is used.
     */
    private CalendarPickerView picker;

    private void load() throws Exception {
        t = new TinyTestSupport();
        t.write("plus/index.js", "var picked = []; var cal = document.getElementById('cal');"
                + "cal.addEventListener('select', function(d) { picked.push(d.date + '|' + d.day + '|' + d.month + '|' + d.year); });");
        // The style param sets a green title font, white and #eeeeee title backgrounds, and a week
        // row height of 50. The first test checks all of these.
        t.load("plus/index.tml", "<tml><head><script src=\"index.js\"/></head><body>"
                + "<widget id=\"cal\" type=\"calendarPlus\"><param name=\"style\" value=\"titleFontColor:#00ff00;"
                + "titleFontSize:12;titleNormalBG:#ffffff;titleWeekendBG:#eeeeee;weekLineHeight:50\"/></widget></body></tml>");
        // The widget's view is added asynchronously, so waitFor polls until the calendar_view id
        // can be found.
        TinyTestSupport.waitFor(() -> t.root.findViewById(R.id.calendar_view) != null);
        picker = t.root.findViewById(R.id.calendar_view);
    }

    /** The shown cell of that day of the first month on screen. */
    private CalendarCellView cell(int day) {
        // The picker is measured and laid out again on every call, so the cells are built and
        // reflect the latest script changes before the search.
        picker.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        picker.layout(0, 0, 320, 1000);
        // Child 0 of the picker is the first month shown.
        return find(picker.getChildAt(0), String.valueOf(day));
    }

    /**
     * The search is depth-first. A cell counts only if it is visible and its day text equals the
     * string. A non-matching cell returns null without searching further below it.
     */
    private static CalendarCellView find(View v, String day) {
        if (v instanceof CalendarCellView) {
            CalendarCellView c = (CalendarCellView) v;
            return c.getVisibility() == View.VISIBLE && day.contentEquals(c.getDayOfMonthTextView().getText()) ? c : null;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                CalendarCellView found = find(((ViewGroup) v).getChildAt(i), day);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static TextView dot(CalendarCellView cell) {
        // The bottom label under a day is its data dot. It is GONE when the day has no data.
        return cell.findViewById(R.id.calendar_plus_bottom_label);
    }

    @Test
    public void pageCalendarShowsThisMonthWithDataDotsAndReportsAPick() throws Exception {
        load();
        // Calendar.getInstance uses the GMT+8 default set in @Before, so "today" matches the day
        // the widget counts from.
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR), month = now.get(Calendar.MONTH) + 1, today = now.get(Calendar.DATE);

        LinearLayout title = t.root.findViewById(R.id.day_title);
        // Child 3's text colour is the green from titleFontColor. Child 0 has the #eeeeee weekend
        // background, and child 1 has the white normal one.
        assertEquals(Color.GREEN, ((TextView) title.getChildAt(3)).getCurrentTextColor());
        assertEquals(Color.parseColor("#eeeeee"), ((ColorDrawable) title.getChildAt(0).getBackground()).getColor());
        assertEquals(Color.WHITE, ((ColorDrawable) title.getChildAt(1).getBackground()).getColor());
        assertEquals(1, picker.getAdapter().getCount());
        assertTrue("today is selected on start", cell(today).isSelected());
        // The parent of a day cell is its week row, whose height is the weekLineHeight of 50.
        assertEquals(50, ((View) cell(today).getParent()).getLayoutParams().height);

        // The chosen day is never today: 2 if today is the 1st, otherwise 1. This keeps the dot
        // and selection checks apart from today's cell.
        int day = today == 1 ? 2 : 1;
        // The date is zero-padded, for example 2024-03-01.
        String date = String.format("%04d-%02d-%02d", year, month, day);
        t.script("cal.setParam('data', [{date: '" + date + "', data: ['3 bills']}]);");
        assertEquals(View.VISIBLE, dot(cell(day)).getVisibility());
        assertEquals("3 bills", dot(cell(day)).getText().toString());
        assertEquals(View.GONE, dot(cell(today)).getVisibility());

        cell(day).performClick();
        // Only one entry is expected: the full date, the day, the month counted from 1, and the
        // year.
        assertEquals(date + "|" + day + "|" + month + "|" + year, t.script("picked.join(',')"));
        assertTrue(cell(day).isSelected());

        // new data replaces the old: the day left out loses its dot
        t.script("cal.setParam('data', [{date: '1999-01-01', data: ['x']}]);");
        // The 1999 date lies outside the shown month, so after the new data no cell in this month
        // has a dot.
        assertEquals(View.GONE, dot(cell(day)).getVisibility());
    }

    @Test
    public void optionsMonthAndEnabledDaysSetWhatCanBePicked() throws Exception {
        load();
        // The month option uses the form yyyy-MM. The adapter still holds one month, and its
        // Calendar MONTH is 2 because Calendar counts months from 0.
        t.script("cal.setParam('options', {month: '2024-03'});");
        assertEquals(1, picker.getAdapter().getCount());
        assertEquals(2, ((Calendar) picker.getAdapter().getItem(0)).get(Calendar.MONTH));
        // Day 31 exists in March, and with no enabled-day range set it can be picked.
        assertTrue(cell(31).isEnabled());

        // options without a month leave the calendar as it is
        t.script("cal.setParam('options', {});");
        assertEquals(2, ((Calendar) picker.getAdapter().getItem(0)).get(Calendar.MONTH));

        // Starting on the 10th with a count of 5 enables the 10th through the 14th. The 9th and
        // the 15th stay disabled.
        t.script("cal.setEnabledDay({start: '2024-03-10', count: '5'});");
        assertFalse(cell(9).isEnabled());
        assertTrue(cell(10).isEnabled());
        assertTrue(cell(14).isEnabled());
        assertFalse(cell(15).isEnabled());
        // The click on disabled day 15 reports nothing, so the log holds only the 12th.
        cell(15).performClick();
        cell(12).performClick();
        assertEquals("2024-03-12|12|3|2024", t.script("picked.join(',')"));
    }
}
