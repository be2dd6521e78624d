/*
 * Loads a page whose gallery widget fills a template from a three-item array, then finds the
 * ViewPager the widget builds. It checks the page count, the attributes substituted into each
 * page, the scale of the page beside the current one, the 'paged' events and the timed auto
 * scroll. The page script pushes every 'paged' index into a pages array, so the tests read the
 * event order back through t.script. Time passes only through advance, which runs the main
 * looper's queued tasks for the given span, so the auto scroll moves exactly when a test says.
 */
package cn.valbetor.tiny.ui.widget.impl.gallery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import cn.valbetor.tiny.TinyTestSupport;

/** Template pages with auto scroll and the scale effect of {@code <widget type="gallery">}. */
@RunWith(RobolectricTestRunner.class)
public class GalleryPagerWidgetTest {

    private TinyTestSupport t;
    private ViewPager pager;

    /**
     * time is spliced raw into the widget's time attribute, so a test can pass text that is not a
     * number.
     */
    private void load(String time) throws Exception {
        t = new TinyTestSupport();
        t.write("g/index.js", "var pages = []; var g = document.getElementById('g');"
                + "g.addEventListener('paged', function(i) { pages.push(i); });");
        t.load("g/index.tml", "<tml><head><script src=\"index.js\"/></head><body>"
                + "<widget id=\"g\" type=\"gallery\" time=\"" + time + "\"><template>"
                + "<div id=\"p#n\" title=\"#title\" city=\"#info.city\"><text value=\"#title\">#title</text></div>"
                + "</template></widget></body></tml>");
        // The template's #n, #title and #info.city are filled from each item, the last from the
        // nested object, so the pages get the ids p1 to p3.
        t.script("g.setData([{n: 1, title: 'One', info: {city: 'Hanoi'}}, {n: 2, title: 'Two', info: {city: 'Hue'}},"
                + "{n: 3, title: 'Three', info: {city: 'Vinh'}}]);");
        pager = find(t.root);
    }

    /**
     * Depth-first search that returns the first ViewPager in child order, or null when the tree
     * holds none.
     */
    private static ViewPager find(View v) {
        if (v instanceof ViewPager) return (ViewPager) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ViewPager found = find(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    private static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void pagesComeFromTheTemplateScrollByThemselvesAndReportThePage() throws Exception {
        load("2");
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Two", t.script("document.getElementById('p2').attributeForName('title')"));
        assertEquals("Hue", t.script("document.getElementById('p2').attributeForName('city')"));
        // All three pages are children at once; the current one at scale 1 and the next at 0.8
        // show the scale effect.
        assertEquals(3, pager.getChildCount());
        assertEquals(1f, pager.getChildAt(0).getScaleX(), 0.01f);
        assertEquals(0.8f, pager.getChildAt(1).getScaleX(), 0.01f);

        // A scripted turn fires 'paged' as well, so pages holds 2 before any timer runs.
        t.script("g.setCurrentPage(2, true);");
        assertEquals(2, pager.getCurrentItem());
        assertEquals("2", t.script("pages.join(',')"));

        // every "time" seconds the next page, after the last the first
        advance(2000);
        assertEquals(0, pager.getCurrentItem());
        advance(2000);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2,0,1", t.script("pages.join(',')"));

        // new data builds the pages anew
        t.script("g.setData([{n: 7, title: 'Seven', info: {city: 'Hue'}}]);");
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(1, ((ViewGroup) pager.getChildAt(0)).getChildCount());
        assertEquals("Seven", t.script("document.getElementById('p7').attributeForName('title')"));
    }

    @Test
    public void aTimeThatIsNoNumberScrollsEveryThreeSecondsAndCurrentpageTurnsThePage() throws Exception {
        // 'soon' is not a number, so the interval is three seconds: 2900 ms leaves page 0, and 200
        // ms more passes 3000 and shows page 1.
        load("soon");
        advance(2900);
        assertEquals(0, pager.getCurrentItem());
        advance(200);
        assertEquals(1, pager.getCurrentItem());

        // Setting the currentpage attribute turns the pager at once, without waiting for the
        // timer.
        t.script("g.setAttribute('currentpage', '2');");
        assertEquals(2, pager.getCurrentItem());
    }
}
