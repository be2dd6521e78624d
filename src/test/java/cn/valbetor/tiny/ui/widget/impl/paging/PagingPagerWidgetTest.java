/*
 * Loads a page with a paging widget whose template makes one div per item, with the class and
 * title taken from the item. The tests check when setData rebinds the pages in place and when it
 * rebuilds them, how swipes turn the pages, and which events reach the script. The script keeps a
 * pages array of 'paged' indexes and an ends counter of 'noNext' events. element reads TmlElements
 * from the current document, so a test can compare the Box object from before new data with the
 * one after.
 */
package cn.valbetor.tiny.ui.widget.impl.paging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import cn.valbetor.tiny.TinyTestSupport;
import cn.valbetor.tiny.tml.dom.impl.TmlElement;
import cn.valbetor.tiny.ui.Box;

/** Template pages that new data of the same length rebinds in place, {@code <widget type="paging">}. */
@RunWith(RobolectricTestRunner.class)
public class PagingPagerWidgetTest {

    private TinyTestSupport t;
    private ViewPager pager;

    private void load(String attributes) throws Exception {
        t = new TinyTestSupport();
        // .hot and .cold differ only in width, 150 against 100, so a change of class shows up in
        // the computed width.
        t.write("p/index.css", ".hot { width: 150; height: 40; } .cold { width: 100; height: 40; }");
        t.write("p/index.js", "var pages = [], ends = 0; var p = document.getElementById('p');"
                + "p.addEventListener('paged', function(i) { pages.push(i); });"
                + "p.addEventListener('noNext', function() { ends++; });");
        t.load("p/index.tml", "<tml><head><style href=\"index.css\"/><script src=\"index.js\"/></head><body>"
                + "<widget id=\"p\" type=\"paging\"" + attributes + "><template>"
                + "<div id=\"q#n\" class=\"#kind\" title=\"#title\"><text id=\"t#n\">#title</text></div>"
                + "</template></widget></body></tml>");
        // Two items give the ids q1 and q2 for the divs and t1 and t2 for the texts through #n.
        t.script("p.setData([{n: 1, kind: 'hot', title: 'A'}, {n: 2, kind: 'cold', title: 'B'}]);");
        pager = find(t.root);
    }

    private static ViewPager find(View v) {
        if (v instanceof ViewPager) return (ViewPager) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ViewPager found = find(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    /**
     * Looks the id up in the document currently shown, as a TmlElement.
     */
    private TmlElement element(String id) {
        return (TmlElement) t.tiny.getTinyContext().getCurDocument().getElementById(id);
    }

    /** A finger drawn from right to left across the widget. */
    private void swipeLeft() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // pages laid out
        // Touches go to the pager's parent view rather than to the pager itself.
        View widget = (View) pager.getParent();
        long now = SystemClock.uptimeMillis();
        // The finger moves from x=300 to x=50 in ten steps of 25 px, 10 ms apart, and lifts at 120
        // ms.
        widget.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 100, 0));
        for (int i = 1; i <= 10; i++)
            widget.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 10, MotionEvent.ACTION_MOVE, 300 - i * 25, 100, 0));
        widget.dispatchTouchEvent(MotionEvent.obtain(now, now + 120, MotionEvent.ACTION_UP, 50, 100, 0));
        // the frames that draw the pager let its settling scroll run to the end
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // computeScroll is called by hand after each 16 ms step; 60 frames make about one
            // second.
            pager.computeScroll();
        }
        TinyTestSupport.idle();
    }

    @Test
    public void sameLengthDataRebindsThePagesInPlaceOtherLengthsBuildThemAnew() throws Exception {
        load("");
        assertEquals(2, pager.getAdapter().getCount());
        Box first = element("q1").getRenderable();
        assertEquals(150, first.getWidth());
        assertEquals("A", t.script("document.getElementById('t1').innerTML()"));

        // Same length: q1 keeps its Box, and only its attributes and text change.
        t.script("p.setData([{n: 1, kind: 'cold', title: 'A2'}, {n: 2, kind: 'hot', title: 'B2'}]);");
        assertSame(first, element("q1").getRenderable());
        assertEquals("A2", element("q1").getAttribute("title"));
        assertEquals("A2", t.script("document.getElementById('t1').innerTML()"));
        // the new class brings its own style sheet rule
        assertEquals(100f, element("q1").getRenderState().getWidth().value, 0.01f);
        assertEquals(150f, element("q2").getRenderState().getWidth().value, 0.01f);

        // Three items against two is a different length, so the pages are built anew and q1 gets a
        // new Box.
        t.script("p.setData([{n: 1, kind: 'hot', title: 'X'}, {n: 2, kind: 'hot', title: 'Y'}, {n: 3, kind: 'hot', title: 'Z'}]);");
        assertEquals(3, pager.getAdapter().getCount());
        assertNotSame(first, element("q1").getRenderable());
        assertEquals("Z", element("q3").getAttribute("title"));

        // a swipe turns the page; on the last page a swipe that cannot move tells the script
        swipeLeft();
        assertEquals(1, pager.getCurrentItem());
        // The second swipe reaches the last page, index 2, so pages holds 1,2 and ends is still 0.
        swipeLeft();
        assertEquals("1,2", t.script("pages.join(',')"));
        assertEquals(0, ((Number) t.script("ends")).intValue());
        // A swipe on the last page cannot move, so the pager stays at 2 and ends counts one
        // noNext.
        swipeLeft();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(1, ((Number) t.script("ends")).intValue());
    }

    @Test
    public void anUnslideablePagerIgnoresSwipesButTurnsFromScript() throws Exception {
        // With slideable="false", a swipe leaves page 0, but setCurrentPage still turns the pager
        // and fires 'paged'.
        load(" slideable=\"false\"");
        swipeLeft();
        assertEquals(0, pager.getCurrentItem());
        t.script("p.setCurrentPage(1, true);");
        assertEquals(1, pager.getCurrentItem());
        assertEquals("1", t.script("pages.join(',')"));
    }

    @Test
    public void aKeyWithoutValueLeavesItsPlaceholder() throws Exception {
        load("");
        // A null value leaves #title unreplaced, while the item's other keys are still
        // substituted.
        t.script("p.setData([{n: 1, kind: 'cold', title: null}, {n: 2, kind: 'hot', title: 'B'}]);");
        assertEquals("#title", element("q1").getAttribute("title"));
        assertEquals("cold", element("q1").getAttribute("class"));
    }
}
