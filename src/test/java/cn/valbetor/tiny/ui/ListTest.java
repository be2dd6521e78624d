/*
 * Robolectric tests that build small tml pages holding a list or datalist, drive them from script
 * and touch, and check what the list draws and which events reach script. Each page's script keeps
 * a `log` array that its handlers push to, and the test reads it back with `log.join(',')` to
 * check both the events and their order. The `rows` and `labels` helpers read the drawn rows by
 * walking the inner ListView's child views. `settle` and `drag` advance Robolectric's main looper
 * so that posted layout, pull and scroll work has run before each assertion.
 */
package cn.valbetor.tiny.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import cn.valbetor.tiny.TinyTestSupport;

/** List and datalist rows from templates, pull to refresh, sections and swipe buttons. */
@RunWith(RobolectricTestRunner.class)
public class ListTest {

    /**
     * Looks the element up through `ContainersTest.box` and casts it, so this throws
     * ClassCastException if the id names anything other than a DataList.
     */
    static DataList list(TinyTestSupport t, String id) {
        return (DataList) ContainersTest.box(t, id);
    }

    /** The label values of the rows the list shows, in the order they are drawn. */
    static String rows(DataList list) {
        // Only rows attached as children of the ListView are counted, so rows scrolled out of the
        // 300-high list would be missed; the test data stays small enough to fit.
        List<String> names = new ArrayList<>();
        // Reads the inner ListView rather than the PullToRefreshListView wrapper, so the pull
        // footer that the wrapper holds is never walked.
        labels(list.pullRefreshListView.getRefreshableView(), names);
        return String.join(",", names);
    }

    /**
     * Depth-first and in child order, so names come out top to bottom as drawn. A Label is not
     * descended into, and a Label with no element adds nothing, so views not built from page
     * markup never show up in the result.
     */
    static void labels(View v, List<String> names) {
        if (v instanceof Label && ((Label) v).getElement() != null) {
            names.add(((Label) v).getElement().getAttribute("value"));
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) labels(((ViewGroup) v).getChildAt(i), names);
        }
    }

    /**
     * Five idles of 20 ms each, 100 ms of looper time in all, run the work that setData, touches
     * and animations post, instead of a single jump ahead.
     */
    static void settle() {
        for (int i = 0; i < 5; i++) ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
    }

    /**
     * Sends a down, eight evenly spaced moves and an up. From 20 to 260 each step is 30 px: 50, 80
     * and so on up to 260. The closing settle lets the release animation and any refresh callback
     * start.
     */
    static void drag(View v, float x, float fromY, float toY) {
        ContainersTest.touch(v, MotionEvent.ACTION_DOWN, x, fromY);
        for (int i = 1; i <= 8; i++) {
            ContainersTest.touch(v, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 8);
        }
        ContainersTest.touch(v, MotionEvent.ACTION_UP, x, toY);
        settle();
    }

    @Test
    public void rowsFromTemplatesAndPullToRefresh() throws Exception {
        TinyTestSupport t = new TinyTestSupport();
        t.write("u7/u7.js", "var log = [];"
                + "var list = document.getElementById('lst');"
                + "list.addEventListener('select', function (i, item) { log.push('select:' + i + ':' + item.name); });"
                + "list.addEventListener('top', function () { log.push('top'); document.getElementById('lst').endRefreshTop(); });"
                + "list.addEventListener('bottom', function () { log.push('bottom'); document.getElementById('lst').endRefreshBottom(); });");
        t.write("u7/u7.css", "#lst { width: 200; height: 300; } .row { height: 40; }");
        t.load("u7/index.tml", "<tml><head><style href=\"u7.css\"/><script src=\"u7.js\"/></head><body>"
                + "<list id=\"lst\"><template><hpanel class=\"row\"><label value=\"#name #n\"/></hpanel></template></list>"
                + "</body></tml>");
        DataList list = list(t, "lst");

        // `#name #n` in the template is filled from each item, so `{name: 'Ann', n: 1}` draws as
        // "Ann 1".
        t.script("document.getElementById('lst').setData([{name: 'Ann', n: 1}, {name: 'Bob', n: 2}])");
        settle();
        assertEquals("Ann 1,Bob 2", rows(list));
        t.script("document.getElementById('lst').appendData([{name: 'Cy', n: 3.5}])");
        // Index 0 puts Al ahead of Ann. The append above adds Cy after Bob, and both changes show
        // after one settle.
        t.script("document.getElementById('lst').insertData([{name: 'Al', n: 0}], 0)");
        settle();
        assertEquals("Al 0,Ann 1,Bob 2,Cy 3.5", rows(list));
        // The index counts the current rows after the insert (Al 0, Ann 1, Bob 2), so this removes
        // Bob.
        t.script("document.getElementById('lst').deleteByIndex(2)");
        settle();
        assertEquals("Al 0,Ann 1,Cy 3.5", rows(list));

        // a tap on a row selects its data item (the pull header row is not counted)
        ListView view = list.pullRefreshListView.getRefreshableView();
        // The children are the header at 0, then Al, Ann and Cy, so position 3 is Cy. The handler
        // receives 2, which the log shows as "select:2:Cy".
        view.performItemClick(view.getChildAt(3), 3, 3);
        // pulling down at the top asks the script for new rows (after half a second), the script ends it
        PullToRefreshListView ptr = list.pullRefreshListView;
        drag(ptr, 100, 20, 260);
        assertTrue(ptr.isRefreshing());
        // The 600 ms step gets past the delay before the top handler runs. That handler calls
        // endRefreshTop, and the 1100 ms step gives the header time to close before isRefreshing
        // is checked.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        settle();
        assertFalse(ptr.isRefreshing());
        // pulling up at the bottom asks for more
        drag(ptr, 100, 280, 20);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        settle();
        assertFalse(ptr.isRefreshing());
        // Events are logged in the order they happened: the select, then top, then bottom.
        assertEquals("select:2:Cy,top,bottom", t.script("log.join(',')"));
    }

    /**
     * Writes the js, css and tml files under u7 named after `name`. The script is prefixed with
     * `var log = [];`, so every page's handlers have a log to push to.
     */
    static TinyTestSupport page(String name, String css, String js, String body) throws Exception {
        TinyTestSupport t = new TinyTestSupport();
        t.write("u7/" + name + ".js", "var log = [];" + js);
        t.write("u7/" + name + ".css", css);
        t.load("u7/" + name + ".tml", "<tml><head><style href=\"" + name + ".css\"/><script src=\"" + name + ".js\"/></head><body>"
                + body + "</body></tml>");
        return t;
    }

    /**
     * The `:section` suffix is added only when the handler gets a third argument, so the same
     * logger also works for rows outside sections.
     */
    static final String SELECT_LOG = "document.getElementById('lst').addEventListener('select', function (i, item, section) {"
            + "  log.push('select:' + i + ':' + item.name + (section !== undefined ? ':' + section : '')); });";

    @Test
    public void sectionsHeadTheirFirstRowAndNumberRowsWithin() throws Exception {
        TinyTestSupport t = page("sections", "#lst { width: 200; height: 400; } .row { height: 30; } .sec { height: 20; }", SELECT_LOG,
                "<list id=\"lst\"><section><hpanel class=\"sec\"><label value=\"[#title]\"/></hpanel></section>"
                + "<template><vpanel><hpanel class=\"row\"><label value=\"#name\"/></hpanel></vpanel></template></list>");
        DataList list = list(t, "lst");
        // Each entry pairs a section object with its own data array, and the section template
        // fills `#title` from the section object.
        t.script("document.getElementById('lst').setData([{section: {id: 'a', title: 'A'}, data: [{name: 'x'}, {name: 'y'}]},"
                + " {section: {id: 'b', title: 'B'}, data: [{name: 'z'}]}])");
        settle();
        // the section view is put at the top of the first row of its section
        assertEquals("[A],x,y,[B],z", rows(list));
        // rows appended to a known section join it
        t.script("document.getElementById('lst').appendData([{section: {id: 'a', title: 'A'}, data: [{name: 'w'}]}])");
        settle();
        assertEquals("[A],x,y,w,[B],z", rows(list));
        ListView view = list.pullRefreshListView.getRefreshableView();
        // Children are the header, x (under [A]), y, w and z (under [B]), so child 4 is z, index 0
        // of section 1, and child 2 is y, index 1 of section 0. The section number is its position
        // in the data array, not its id.
        view.performItemClick(view.getChildAt(4), 4, 4);
        view.performItemClick(view.getChildAt(2), 2, 2);
        // a select gives the index within the section, the item and the section
        assertEquals("select:0:z:1,select:1:y:0", t.script("log.join(',')"));
    }

    @Test
    public void swipeButtonsReportTheRowAndTheButton() throws Exception {
        TinyTestSupport t = page("swipe", "#lst { width: 200; height: 300; } .row { height: 40; }",
                "document.getElementById('lst').addEventListener('selectBtn', function (i, item, btn) {"
                + "  log.push('btn:' + i + ':' + item.name + ':' + btn); });",
                "<list id=\"lst\"><template><hpanel class=\"row\"><label value=\"#name\"/></hpanel></template></list>");
        DataList list = list(t, "lst");
        t.script("document.getElementById('lst').setData([{name: 'Ann'}, {name: 'Bob'}])");
        t.script("document.getElementById('lst').setRightBtn([{bgColor: '#ff0000', focusBgColor: '#aa0000', width: 60,"
                + " title: 'Delete', titleSize: 14, titleColor: '#ffffff'}, {bgColor: '#0000ff', focusBgColor: '#0000aa', width: 60,"
                + " title: 'Pin', titleSize: 14, titleColor: '#ffffff'}])");
        settle();
        assertEquals("Ann,Bob", rows(list));
        ListView view = list.pullRefreshListView.getRefreshableView();
        // Child 0 is the header, so child 2 is Bob's row. A y of top plus 20 is the middle of the
        // 40-high row.
        ViewGroup row = (ViewGroup) view.getChildAt(2);
        // a drag to the left opens the row's buttons
        float y = row.getTop() + 20;
        ContainersTest.touch(view, MotionEvent.ACTION_DOWN, 180, y);
        // Six moves of 25 px take x from 180 down to 30, a 150 px drag to the left.
        for (int i = 1; i <= 6; i++) ContainersTest.touch(view, MotionEvent.ACTION_MOVE, 180 - 25 * i, y);
        ContainersTest.touch(view, MotionEvent.ACTION_UP, 30, y);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // The row opens to the sum of the button widths (60 + 60 = 120), not to the 150 px that
        // was dragged.
        assertEquals(120, row.getScrollX());
        // The row's second child holds the buttons in the order setRightBtn gave them, so Pin is
        // at index 1.
        ViewGroup buttons = (ViewGroup) row.getChildAt(1);
        assertEquals("Pin", ((android.widget.TextView) buttons.getChildAt(1)).getText().toString());
        buttons.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertEquals(0, row.getScrollX());
        // The event gives the row index 1 (Bob) and the button index 1 (Pin).
        assertEquals("btn:1:Bob:1", t.script("log.join(',')"));
    }

    @Test
    public void pullsOnlyTowardsABoundEndAndScriptCanStartARefresh() throws Exception {
        // setRefreshBottom binds only the bottom pull and sets the three texts the footer shows
        // while idle, while held past the trigger, and while loading.
        TinyTestSupport t = page("pulls", "#lst { width: 200; height: 300; } .row { height: 40; }",
                "document.getElementById('lst').addEventListener('bottom', function () { log.push('bottom'); });"
                + "document.getElementById('lst').setRefreshBottom({textDown: 'Pull for more', textUp: 'Let go', textLoading: 'Loading'});",
                "<list id=\"lst\"><template><hpanel class=\"row\"><label value=\"#name\"/></hpanel></template></list>");
        DataList list = list(t, "lst");
        t.script("document.getElementById('lst').setData([{name: 'Ann'}])");
        settle();
        PullToRefreshListView ptr = list.pullRefreshListView;
        // only bottom is bound, so a pull down at the top does nothing
        drag(ptr, 100, 20, 260);
        assertFalse(ptr.isRefreshing());
        // the footer shows the labels the script set
        android.widget.TextView footer = (android.widget.TextView) ptr.getChildAt(ptr.getChildCount() - 1)
                .findViewById(cn.valbetor.tiny.R.id.pull_to_refresh_text);
        assertEquals("Pull for more", footer.getText().toString());
        ContainersTest.touch(ptr, MotionEvent.ACTION_DOWN, 100, 280);
        // Eight moves of 30 px go from 280 to 40. The finger is still down, so the footer shows
        // textUp.
        for (int i = 1; i <= 8; i++) ContainersTest.touch(ptr, MotionEvent.ACTION_MOVE, 100, 280 - 30 * i);
        assertEquals("Let go", footer.getText().toString());
        ContainersTest.touch(ptr, MotionEvent.ACTION_UP, 100, 40);
        settle();
        assertTrue(ptr.isRefreshing());
        assertEquals("Loading", footer.getText().toString());
        // The bottom handler here does not end the refresh, so it stays running until script calls
        // endRefreshBottom.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        t.script("document.getElementById('lst').endRefreshBottom()");
        settle();
        assertFalse(ptr.isRefreshing());
        // startRefreshTop refreshes from the top; with no top handler it ends at once
        t.script("document.getElementById('lst').startRefreshTop()");
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        settle();
        assertFalse(ptr.isRefreshing());
        // Only bottom is logged: neither the pull down at the top nor startRefreshTop fired a top
        // event.
        assertEquals("bottom", t.script("log.join(',')"));
    }

    @Test
    public void customRefreshHeaderSwapsItsStartAndLoadingParts() throws Exception {
        // A refreshTop with start and loading children replaces the default header. Each part is
        // its own box, sized by the `start` and `loading` CSS rules.
        TinyTestSupport t = page("custom", "#lst { width: 200; height: 300; } .row { height: 40; } start { height: 30; } loading { height: 30; }",
                "document.getElementById('lst').addEventListener('top', function () { log.push('top'); });",
                "<list id=\"lst\"><refreshTop><start id=\"st\"><label value=\"Pull\"/></start>"
                + "<loading id=\"ld\"><label value=\"Wait\"/></loading></refreshTop>"
                + "<template><hpanel class=\"row\"><label value=\"#name\"/></hpanel></template></list>");
        DataList list = list(t, "lst");
        t.script("document.getElementById('lst').setData([{name: 'Ann'}])");
        settle();
        Box start = ContainersTest.box(t, "st");
        Box loading = ContainersTest.box(t, "ld");
        // Before any pull only the start part shows.
        assertEquals(View.GONE, loading.getVisibility());
        drag(list.pullRefreshListView, 100, 20, 260);
        assertEquals(View.GONE, start.getVisibility());
        assertEquals(View.VISIBLE, loading.getVisibility());
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        t.script("document.getElementById('lst').endRefreshTop()");
        // After endRefreshTop the 1100 ms step lets the header close, and the parts swap back.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        settle();
        assertEquals(View.VISIBLE, start.getVisibility());
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals("top", t.script("log.join(',')"));
    }

    @Test
    public void templatesFillPathsAndHeadRowsAndReportEachDraw() throws Exception {
        // The listHead content is drawn as its own row above the data rows. The draw handler logs
        // only the index.
        TinyTestSupport t = page("paths", "#lst { width: 200; height: 300; } .row { height: 30; }",
                "document.getElementById('lst').addEventListener('draw', function (i, item) { log.push('draw:' + i); });",
                "<list id=\"lst\"><listHead><hpanel class=\"row\"><label value=\"Head\"/></hpanel></listHead>"
                + "<template><hpanel class=\"row\"><label value=\"#name #price\"/><label value=\"#tags[1]\"/></hpanel></template></list>");
        DataList list = list(t, "lst");
        t.script("document.getElementById('lst').setData([{name: 'Ann', tags: ['a', 'b'], price: 3.0},"
                + " {name: 'Bob', tags: ['c', 'd'], price: 2.5}])");
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        settle();
        // listHead rows come first; a path (to the end of the attribute) is read from the item;
        // a whole number loses its ".0"
        assertEquals("Head,Ann 3,b,Bob 2.5,d", rows(list));
        // draw fires once per data row with its data index. The listHead row raises none.
        assertEquals("draw:0,draw:1", t.script("log.join(',')"));
    }

    @Test
    public void datalistMakesEachSectionARowOfItsOwn() throws Exception {
        // In a datalist, unlike a list, each section view is a row of its own instead of sitting
        // on top of its first data row.
        TinyTestSupport t = page("datalist", "#lst { width: 200; height: 300; } .row { height: 30; } .sec { height: 20; }", SELECT_LOG,
                "<datalist id=\"lst\"><section><hpanel class=\"sec\"><label value=\"[#title]\"/></hpanel></section>"
                + "<template><hpanel class=\"row\"><label value=\"#name\"/></hpanel></template></datalist>");
        DataList list = list(t, "lst");
        t.script("document.getElementById('lst').setData([{section: {title: 'A'}, data: [{name: 'x'}, {name: 'y'}]},"
                + " {section: {title: 'B'}, data: [{name: 'z'}]}])");
        settle();
        assertEquals("[A],x,y,[B],z", rows(list));
        ListView view = list.pullRefreshListView.getRefreshableView();
        // The children are header, [A], x, y, [B] and z, so child 5 is z. It is still reported as
        // index 0 of section 1, because section rows are not counted in the index. The same z was
        // child 4 in the list test.
        view.performItemClick(view.getChildAt(5), 5, 5);
        assertEquals("select:0:z:1", t.script("log.join(',')"));
    }
}
