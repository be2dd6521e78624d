/*
 * Robolectric tests for the datatable widget, which has a fixed first column, header sorting and
 * pull-to-refresh events. load builds a page from three columns and a full style string. The
 * page's script records select indices and sort events and counts 'top' events, and load feeds two
 * rows through setData. The rows live in a ListView whose first child is the pull header, so data
 * row n is child n + 1. cell lays the table out at 320x400 before reading, and cellColor relies on
 * that layout already having been done. tapHeader sends a down and an up at the centre of a header
 * title, each tap a second later than the last.
 */
package cn.valbetor.tiny.ui.widget.impl.datatable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import cn.valbetor.tiny.R;
import cn.valbetor.tiny.TinyTestSupport;

/** The table with a fixed first column and header sorting of {@code <widget type="datatable">}. */
@RunWith(RobolectricTestRunner.class)
public class DataTableWidgetTest {

    /**
     * The style covers colours for positive and negative values, the header, title and detail
     * colours, column backgrounds, font sizes, a header height of 40, a row height of 50, column
     * widths, alignment and the sort-order icon.
     */
    private static final String STYLE = "positiveColor:#00aa00;negativeColor:#cc0000;headerColor:#333333;"
            + "titleColor:#000000;detailColor:#888888;columnBackgroundColor:#ffffff;column2BackgroundColor:#eeeeee;"
            + "headerFontSize:14;titleSize:14;detailSize:12;title2Size:12;headerHeight:40;rowHeight:50;"
            + "columnWidth:100;column2Width:80;columnLeftIndent:8;columnAlign:left;column2Align:right;showOrderIcon:true";

    private TinyTestSupport t;
    private DataTableWidget table;
    private ListView rows;
    /**
     * The event clock starts at the current uptime, and each header tap moves it a second on.
     */
    private long time = SystemClock.uptimeMillis();

    private void load(String js) throws Exception {
        t = new TinyTestSupport();
        t.write("tb/index.js", "var picked = [], sorts = [], tops = 0; var tb = document.getElementById('tb');"
                + "tb.addEventListener('select', function(i) { picked.push(i); });"
                + "tb.addEventListener('sort', function(o) { sorts.push(o.name + ':' + o.order); });" + js);
        t.load("tb/index.tml", "<tml><head><script src=\"index.js\"/></head><body>"
                + "<widget id=\"tb\" type=\"datatable\"><param name=\"column\" value=\"name:Fund;change:Change;price:Price\"/>"
                + "<param name=\"style\" value=\"" + STYLE + "\"/></widget></body></tml>");
        TinyTestSupport.waitFor(() -> t.root.findViewById(R.id.listView1) != null);
        // The DataTableWidget is the grandparent of the listView1 view.
        table = (DataTableWidget) t.root.findViewById(R.id.listView1).getParent().getParent();
        rows = table.listView.getRefreshableView();
        // The first row's name is a {title, detail} object and the second's is a plain string. The
        // changes carry a + and a - sign for the colour checks.
        t.script("tb.setData([{name: {title: 'Alpha', detail: 'A01'}, change: '+1.2%', price: '10'},"
                + "{name: 'Beta', change: '-0.5%', price: '20'}]);");
    }

    private void layout() {
        table.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        table.layout(0, 0, 320, 400);
    }

    private String cell(int row, int id) {
        layout();
        // row + 1 skips the pull header that is the list's first child.
        return ((TextView) rows.getChildAt(row + 1).findViewById(id)).getText().toString();
    }

    private int cellColor(int row, int id) {
        // Nothing is laid out here, so this must follow a cell call that did the layout.
        return ((TextView) rows.getChildAt(row + 1).findViewById(id)).getCurrentTextColor();
    }

    private void tapHeader(int id) {
        View head = t.root.findViewById(R.id.head);
        Rect r = new Rect();
        // The title's global rectangle gives the point where the tap is sent to the head view.
        t.root.findViewById(id).getGlobalVisibleRect(r);
        time += 1000;
        head.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
        // The up event comes 50 ms after the down, at the same point.
        head.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, r.centerX(), r.centerY(), 0));
        // Idling lets the sort event reach the script before sorts is read.
        TinyTestSupport.idle();
    }

    @Test
    public void pageTableShowsColumnsColoursSignsSortsByHeaderAndReportsARow() throws Exception {
        load("");
        assertEquals("Fund", ((TextView) t.root.findViewById(R.id.titleTextView1)).getText().toString());
        assertEquals("Change", ((TextView) t.root.findViewById(R.id.titleTextView2)).getText().toString());
        assertEquals("Price", ((TextView) t.root.findViewById(R.id.titleTextView3)).getText().toString());
        // Only three columns are defined, so the fourth title is GONE.
        assertEquals(View.GONE, t.root.findViewById(R.id.titleTextView4).getVisibility());

        // first column: {title, detail} as two lines, the detail in its own colour
        assertEquals("Alpha\nA01", cell(0, R.id.itemTextView1));
        Spanned two = (Spanned) ((TextView) rows.getChildAt(1).findViewById(R.id.itemTextView1)).getText();
        // In "Alpha\nA01", offset 6 is the "A" of A01, just past the newline at offset 5. The span
        // there carries the #888888 detail colour.
        assertEquals(Color.parseColor("#888888"), two.getSpans(6, 7, ForegroundColorSpan.class)[0].getForegroundColor());
        assertEquals("Beta", cell(1, R.id.itemTextView1));
        assertEquals("+1.2%", cell(0, R.id.itemTextView2));
        // "+1.2%" takes the positive colour and "-0.5%" the negative one.
        assertEquals(Color.parseColor("#00aa00"), cellColor(0, R.id.itemTextView2));
        assertEquals(Color.parseColor("#cc0000"), cellColor(1, R.id.itemTextView2));
        assertEquals("20", cell(1, R.id.itemTextView3));
        // The row height of 50 comes from the rowHeight style.
        assertEquals(50, rows.getChildAt(1).getHeight());

        // the list's first row is the pull header: the second data row is index 1
        rows.performItemClick(rows.getChildAt(2), 2, 2);
        TinyTestSupport.idle();
        // Clicking list position 2 is data row 1 (Beta), and the select event reports index 1.
        assertEquals(1, ((Number) t.script("picked[0]")).intValue());

        // a header tap sorts descending, the next one ascending; the fixed first column does not sort
        tapHeader(R.id.titleTextView3);
        tapHeader(R.id.titleTextView3);
        tapHeader(R.id.titleTextView1);
        // Tapping the fixed first column leaves sorts unchanged.
        assertEquals("price:desc,price:asc", t.script("sorts.join(',')"));
        // After sorting, the title keeps "Price " followed by more text.
        assertTrue(((TextView) t.root.findViewById(R.id.titleTextView3)).getText().toString().startsWith("Price "));

        // appendData adds Gamma after the two existing rows, at data row 2.
        t.script("tb.appendData([{name: 'Gamma', change: '0', price: '30'}]);");
        assertEquals("Gamma", cell(2, R.id.itemTextView1));
    }

    @Test
    public void boundPullEventsSetTheRefreshModeAndRunTheScript() throws Exception {
        load("");
        // With neither a 'top' nor a 'bottom' listener bound, pulling is disabled.
        assertEquals(PullToRefreshBase.Mode.DISABLED, table.listView.getMode());
        // a refresh with no top event bound ends at once
        table.listView.k();
        // After 400 ms the refresh has already ended.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertFalse(table.listView.isRefreshing());

        // Binding 'top' enables pulling from the start. The handler counts the event and calls
        // endRefreshTop.
        t.script("tb.addEventListener('top', function() { tops++; tb.endRefreshTop(); });");
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, table.listView.getMode());
        // the bound top event runs half a second after the pull; endRefreshTop ends it a second later
        table.listView.k();
        // By 900 ms the top event has run once, but the list is still refreshing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertEquals(1, ((Number) t.script("tops")).intValue());
        assertTrue(table.listView.isRefreshing());
        // 1100 ms more, 2000 ms in all, is past the point where endRefreshTop ends the refresh.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertFalse(table.listView.isRefreshing());

        t.script("tb.addEventListener('bottom', function() { });");
        // Binding 'bottom' as well switches the mode to pulling from both ends.
        assertEquals(PullToRefreshBase.Mode.BOTH, table.listView.getMode());
    }
}
