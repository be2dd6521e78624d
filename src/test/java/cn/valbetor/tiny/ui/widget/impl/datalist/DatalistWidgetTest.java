/*
 * Robolectric tests for the datalist widget: each one loads a page holding the widget, feeds it
 * data through the page script, then reads back what the widget's ListView shows. A script on the
 * page pushes the argument of every 'select' event into picked, so clicks can be checked from the
 * script side. Rows exist only after a measure and layout, so every read of rows and every click
 * forces a layout first. Side-bar touches, search calls and pictures written to the asset folder
 * are checked against the sorted rows.
 */
package cn.valbetor.tiny.ui.widget.impl.datalist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import cn.valbetor.tiny.R;
import cn.valbetor.tiny.TinyTestSupport;
import cn.valbetor.tiny.tml.dom.impl.TmlElement;

/** The A–Z contact list of {@code <widget type="datalist">}. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DatalistWidgetTest {

    private TinyTestSupport t;
    private ListView list;

    /**
     * Makes a fresh TinyTestSupport on each call, so t and list always point at the newest page;
     * params is spliced raw inside the widget element, so it must be well-formed param tags or
     * empty.
     */
    private void load(String params) throws Exception {
        t = new TinyTestSupport();
        t.write("dl/index.js", "var picked = []; var dl = document.getElementById('dl');"
                + "dl.addEventListener('select', function(s) { picked.push(s); });");
        t.load("dl/index.tml", "<tml><head><script src=\"index.js\"/></head><body>"
                + "<widget id=\"dl\" type=\"datalist\">" + params + "</widget></body></tml>");
        // The widget's ListView may not exist yet when load returns, so this polls until it does
        // before keeping a reference.
        TinyTestSupport.waitFor(() -> t.root.findViewById(R.id.country_lvcountry) != null);
        list = t.root.findViewById(R.id.country_lvcountry);
    }

    private void layout() {
        layout(1000);
    }

    /**
     * Lays the list out at exactly 320 wide and the given height; the ListView creates child rows
     * only for the visible area, so 1000 fits every row used here while 40 shows a single row.
     */
    private void layout(int height) {
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, height);
    }

    /** Section header + name of each row on screen, e.g. "A:Alice". */
    private List<String> rows() {
        layout();
        List<String> rows = new ArrayList<>();
        // Walks the on-screen children, not the adapter, so the result holds only rows that fit
        // the layout height.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView catalog = row.findViewById(R.id.catalog);
            TextView name = row.findViewById(R.id.tv_custName);
            // Some cell layouts have tv_custName and others only title, so the name falls back to
            // title when the first is absent.
            if (name == null) name = row.findViewById(R.id.title);
            // A hidden section header adds empty text, so a row that does not start a section
            // reads ":name".
            rows.add((catalog.getVisibility() == View.VISIBLE ? catalog.getText() : "") + ":" + name.getText());
        }
        return rows;
    }

    /**
     * Writes a 20×20 solid blue PNG below assets/ in the activity's external Documents folder,
     * where the page resolves its pictures; the round-picture check relies on every source pixel
     * being blue.
     */
    private void pngAt(String path) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        File file = new File(t.activity.getExternalFilesDir("Documents"), "assets/" + path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private void click(int position) {
        layout();
        // The child index is the adapter position minus the first visible position, so with first
        // visible position 3, position 3 is child 0; idling afterwards lets the select listener
        // run before picked is read.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        TinyTestSupport.idle();
    }

    @Test
    public void contactsSortUnderLettersJumpFromSideBarSearchAndReportAPick() throws Exception {
        load("<param name=\"style\" value=\"headerBackgroundColor:#336699;headerFontColor:#ffffff\"/>"
                + "<param name=\"cellStyle\" value=\"cellStyle2\"/>");
        pngAt("dl/face@2x.png"); // the page asks for face.png: pictures come in their @2x form
        t.script("dl.setParam('data', ["
                + "{imgSrc: 'face.png', mainMsg: '张三', mainDes: 'VIP', subMsg: '0901', subDes: 'mobile'},"
                + "{imgSrc: '', mainMsg: 'Alice', mainDes: 'new', subMsg: '0902', subDes: 'home'},"
                + "{imgSrc: '', mainMsg: '李四', mainDes: 'VIP', subMsg: '0903', subDes: 'work'},"
                + "{imgSrc: '', mainMsg: 'bob', mainDes: 'new', subMsg: '0904', subDes: 'home'},"
                + "{imgSrc: '', mainMsg: '007', mainDes: 'x', subMsg: '0905', subDes: 'work'}]);");
        // Rows sort by first letter, ignoring case (bob under B) and using the pinyin initial for
        // Chinese names (李四 under L, 张三 under Z); a name with no leading letter (007) goes under #
        // at the end.
        assertEquals("[A:Alice, B:bob, L:李四, Z:张三, #:007]", rows().toString());
        View zhang = list.getChildAt(3);
        assertEquals(Color.parseColor("#336699"),
                ((android.graphics.drawable.ColorDrawable) zhang.findViewById(R.id.catalog).getBackground()).getColor());
        assertEquals("0901", ((TextView) zhang.findViewById(R.id.tv_custPhone)).getText().toString());
        // the row picture comes through the page's resource path and NetClient
        TinyTestSupport.waitFor(() -> ((ImageView) list.getChildAt(3).findViewById(R.id.iv_userIcon)).getDrawable() != null);
        assertNotNull(((ImageView) list.getChildAt(3).findViewById(R.id.iv_userIcon)).getDrawable());

        // touching "Z" on the side bar scrolls the list (one row high here) to Z's section
        layout(40);
        SideBar bar = t.root.findViewById(R.id.sidrbar);
        // Bands are bar height / LETTERS.length tall, so 25.5 bands down is the middle of the band
        // at index 25, taken here as Z.
        float y = bar.getHeight() * 25.5f / SideBar.LETTERS.length;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, y, 0));
        // Laying out again lets the ListView apply the scroll the touch asked for; 3 is Z's index
        // in the sorted rows.
        layout(40);
        assertEquals(3, list.getFirstVisiblePosition());

        click(3);
        String picked = (String) t.script("picked[0]");
        // The select argument arrives as a JSON string of the item, so only its text fields are
        // checked, as a substring.
        assertTrue(picked, picked.contains("\"mainMsg\":\"张三\",\"mainDes\":\"VIP\",\"subMsg\":\"0901\",\"subDes\":\"mobile\""));

        // search: part of the name, start of the pinyin, or the initials
        t.script("dl.search('li');");
        // 'li' matches Alice as part of the name and 李四 by the start of its pinyin.
        assertEquals("[A:Alice, L:李四]", rows().toString());
        t.script("dl.search('zs');");
        assertEquals("[Z:张三]", rows().toString());
        t.script("dl.search('');");
        // Clearing the search brings back all five items; the count comes from the adapter, not
        // from on-screen rows.
        assertEquals(5, list.getAdapter().getCount());
    }

    @Test
    public void plainNamesListSearchesReportsTheNameAndIgnoresDataThatIsNoArray() throws Exception {
        load("");
        // Plain strings are accepted as items, and a pick reports the string itself.
        t.script("dl.setParam('data', ['王五', 'Anna', 'zoe']);");
        assertEquals("[A:Anna, W:王五, Z:zoe]", rows().toString());
        click(1);
        assertEquals("王五", t.script("picked[0]"));
        t.script("dl.search('wang');");
        assertEquals("[W:王五]", rows().toString());
        t.script("dl.search('');");

        // Data that is an object rather than an array leaves the three earlier items in place,
        // while an empty array does clear the list.
        t.script("dl.setParam('data', {name: 'not a list'});");
        assertEquals(3, list.getAdapter().getCount());
        t.script("dl.setParam('data', []);");
        assertEquals(0, list.getAdapter().getCount());
        // an empty name has no first letter and goes under "#"
        t.script("dl.setParam('data', ['', 'Anna']);");
        assertEquals("[A:Anna, #:]", rows().toString());
    }

    @Test
    public void twoListsOnAPageKeepTheirOwnCellStyles() throws Exception {
        t = new TinyTestSupport();
        t.write("dl/two.js", "var a = document.getElementById('a');");
        t.load("dl/two.tml", "<tml><head><script src=\"two.js\"/></head><body><widget id=\"a\" type=\"datalist\"/>"
                + "<widget id=\"b\" type=\"datalist\"><param name=\"cellStyle\" value=\"cellStyle2\"/></widget></body></tml>");
        TinyTestSupport.waitFor(() -> t.root.findViewById(R.id.country_lvcountry) != null);
        // Both lists share the same view id, so a lookup from the root could hit either; this
        // takes the list from widget a's own view.
        list = ((TmlElement) t.tiny.getTinyContext().getCurDocument().getElementById("a")).getRenderable().findViewById(R.id.country_lvcountry);
        t.script("a.setParam('data', ['Anna', 'zoe']);");
        assertEquals("[A:Anna, Z:zoe]", rows().toString());
    }

    @Test
    public void groupListUsesTheGroupAsHeaderAndRoundPictures() throws Exception {
        load("<param name=\"cellStyle\" value=\"cellStyle:cellStyle3\"/>");
        pngAt("dl/face@2x.png"); // the page asks for face.png: pictures come in their @2x form
        t.script("dl.setParam('data', ["
                + "{imgSrc: 'face.png', mainMsg: '张三', mobile: '0901', group: 'Family'},"
                + "{imgSrc: 'face.png', mainMsg: 'Alice', mobile: '0902', group: ''}]);");
        // A non-empty group becomes the section header; an empty group falls back to the name's
        // letter.
        assertEquals("[Family:张三, A:Alice]", rows().toString());
        click(0);
        String picked = (String) t.script("picked[0]");
        assertTrue(picked, picked.endsWith("\"mainMsg\":\"张三\",\"mobile\":\"0901\"}"));

        TinyTestSupport.waitFor(() -> ((ImageView) list.getChildAt(0).findViewById(R.id.iv_userIcon)).getDrawable() != null);
        Bitmap face = ((BitmapDrawable) ((ImageView) list.getChildAt(0).findViewById(R.id.iv_userIcon)).getDrawable()).getBitmap();
        // The source picture is blue everywhere, so a transparent corner with a blue centre shows
        // it was clipped round.
        assertEquals(Color.TRANSPARENT, face.getPixel(0, 0));
        assertEquals(Color.BLUE, face.getPixel(10, 10));
    }
}
