/*
 * Starts TinyActivity and TinyMainActivity on frame documents written to the test file store, then
 * checks hosting, the entry animation, loading, the CSS cascade and the tab pages. pages() writes
 * a shared frame with a stylesheet, a frame script and two tabs; each tab's page loads nav.js,
 * which reads its navigator index. Each test starts an activity with intent extras given as
 * name/value pairs. It polls with waitFor until the frame is attached or loaded, then lets time
 * pass before it inspects views or fragments.
 */
package cn.valbetor.tiny.frame;

import static cn.valbetor.tiny.frame.FrameTestSupport.*;
import static org.junit.Assert.*;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;

import com.example.hellotiny.TinyMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.valbetor.tiny.frame.dom.view.FrameElement;
import cn.valbetor.tiny.frame.ui.MyRG;
import cn.valbetor.tiny.frame.ui.Navigator;
import cn.valbetor.tiny.frame.ui.PlaceholderFragment;
import cn.valbetor.tinyframe.R;

/** Hosting a frame in an activity, loading a frame document, frame CSS and tab pages. */
@RunWith(RobolectricTestRunner.class)
public class FrameHostTest {

    /**
     * t0 is selected and has class big, while t1 sets its colour inline, so the two tabs together
     * exercise id, class, tag and style-attribute precedence.
     */
    static final String TABS = "<tabBar id=\"bar\">"
            + "<tab id=\"t0\" selected=\"true\" title=\"Home\" class=\"big\"><navigator><page url=\"app/home.tml\"/></navigator></tab>"
            + "<tab id=\"t1\" title=\"List\" style=\"color: #0000ff\"><navigator><page url=\"app/list.tml\"/></navigator></tab>"
            + "</tabBar>";

    /**
     * Tag rules come before the id and class rules, and t0 matches all three for font-size or
     * colour, so the cascade test depends on this order.
     */
    static final String CSS = "tabBar { height: 48; background-color: #ff0000; } tab { color: #333333; font-size: 12; }"
            + " #t0 { font-size: 14; } .big { color: #00ff00; width: 100; }";

    @Before
    public void pages() throws Exception {
        reset();
        write("main.css", CSS);
        write("main.js", "var framed = 'yes';");
        write("main.xml", "<frame><head><style href=\"main.css\"/><script src=\"main.js\"/></head>" + TABS + "</frame>");
        // Each page stores its tab's navigator index as nav; the tab-page test expects 0 for home
        // and 1 for list.
        write("app/nav.js", "var nav = window.page.navigator.navigatorIndex;");
        write("app/home.tml", "<tml id=\"home\"><head><script src=\"nav.js\"/></head><body><text>Home</text></body></tml>");
        write("app/list.tml", "<tml id=\"list\"><head><script src=\"nav.js\"/></head><body><text>List</text></body></tml>");
    }

    @After
    public void cleanUpFrames() {
        cleanUp();
    }

    @Test
    public void tinyActivityHostsTheFrameAndShowsItOnceLoaded() throws Exception {
        // slideFromBottom is the entry animation whose finished state is checked below.
        TinyActivity activity = start(TinyActivity.class, "url", "file:///main.xml", "animation", "slideFromBottom").get();
        View root = activity.findViewById(R.id.drawer_layout);
        waitFor(FrameTestSupport::attached);
        // Once attached, the root is still at alpha 0; it only becomes 1 after the animation runs.
        assertEquals("hidden until the entry animation", 0f, root.getAlpha(), 0f);
        waitFor(() -> root.getAlpha() == 1f);
        pass(400);
        // After the slide ends, the vertical offset is back at 0.
        assertEquals(0f, root.getTranslationY(), 0f);
        TinyFrameContext frame = top();
        assertSame(activity, frame.context);
        // The frame's root view is the container inside the activity layout.
        assertEquals(R.id.container, frame.getRootView().getId());
        waitFor(FrameTestSupport::loaded);
        // The top URL is the first tab's page resolved against the frame URL, reported in the
        // file:/ form.
        assertEquals("file:/app/home.tml", TinyFrame.getTopURL());
    }

    @Test
    public void entryAnimationsStartFromTheNamedSide() throws Exception {
        View view = new View(RuntimeEnvironment.getApplication());
        // startRootAnimation gets width 200 and height 400, and the asserts read the start state
        // right after the call: slideFromLeft starts at -200, minus the width.
        start(TinyActivity.class, "animation", "slideFromLeft").get().startRootAnimation(view, 200, 400);
        assertEquals(-200f, view.getTranslationX(), 0f);
        view = new View(RuntimeEnvironment.getApplication());
        start(TinyActivity.class, "animation", "zoom").get().startRootAnimation(view, 200, 400);
        // zoom is not a known name, so the view starts at +200, the full width to the right.
        assertEquals("unknown names slide in from the right", 200f, view.getTranslationX(), 0f);
        view = new View(RuntimeEnvironment.getApplication());
        start(TinyActivity.class, "animation", "slideFromIn").get().startRootAnimation(view, 200, 400);
        // slideFromIn starts at scale 0 about the pivot (100, 200), which is half of 200 by 400.
        assertEquals(0f, view.getScaleX(), 0f);
        assertEquals(100f, view.getPivotX(), 0f);
        assertEquals(200f, view.getPivotY(), 0f);
        view = new View(RuntimeEnvironment.getApplication());
        // The string "null" leaves the view untouched, with no translation and full scale.
        start(TinyActivity.class, "animation", "null").get().startRootAnimation(view, 200, 400);
        assertEquals(0f, view.getTranslationX(), 0f);
        assertEquals(1f, view.getScaleX(), 0f);
    }

    @Test
    public void shellActivityLoadsItsRoutingPageWithoutEntryAnimation() throws Exception {
        // The routing page is looked up by name under mainAPP/routing, and its page url climbs two
        // levels to reach app/home.tml.
        write("mainAPP/routing/home.css", "tabBar { height: 40; }");
        write("mainAPP/routing/home.xml", "<frame><head><style href=\"home.css\"/></head>"
                + "<tabBar><tab selected=\"true\"><navigator><page url=\"../../app/home.tml\"/></navigator></tab></tabBar></frame>");
        // The shell activity is given tinyXmlPage instead of url.
        TinyMainActivity activity = start(TinyMainActivity.class, "tinyXmlPage", "home").get();
        View root = activity.findViewById(R.id.drawer_layout);
        waitFor(() -> loaded() && root.getAlpha() == 1f);
        // There is no entry animation here: both offsets are already 0 once the root is visible.
        assertEquals(0f, root.getTranslationX(), 0f);
        assertEquals(0f, root.getTranslationY(), 0f);
        assertEquals("file:/app/home.tml", TinyFrame.getTopURL());
        pass(200);
        // The 40 comes from home.css, which shows that the relative style href resolves next to
        // home.xml.
        assertEquals(40, activity.findViewById(R.id.rg_tab).getLayoutParams().height);
    }

    @Test
    public void withoutUrlTheFrameLoadsNothing() throws Exception {
        TinyActivity activity = start(TinyActivity.class).get();
        // With no url extra nothing is loaded; a full second passes to show that nothing arrives
        // late.
        pass(1000);
        assertSame(activity, top().context);
        assertNull(top().getNavigator());
        // The root stays hidden, and the activity keeps running instead of finishing.
        assertEquals(0f, activity.findViewById(R.id.drawer_layout).getAlpha(), 0f);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void loadsTheFrameDocumentWithTabBarAndNavigators() throws Exception {
        TinyActivity activity = start(TinyActivity.class, "url", "file:///main.xml").get();
        waitFor(FrameTestSupport::loaded);
        pass(700);
        Navigator navigator = top().getNavigator();
        // There is one fragment stack per tab, in tab order.
        assertEquals(2, navigator.fragmentStackList.size());
        Fragment home = navigator.fragmentStackList.get(0).peek();
        Fragment list = navigator.fragmentStackList.get(1).peek();
        assertTrue(home.isAdded() && !home.isHidden());
        // Only the selected tab's page is shown; the other page is added but hidden.
        assertTrue(list.isAdded() && list.isHidden());
        assertEquals(R.id.content, ((View) home.getView().getParent()).getId());
        MyRG tabs = activity.findViewById(R.id.rg_tab);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals(2, tabs.getChildCount());
        assertEquals("Home", ((RadioButton) tabs.getChildAt(0)).getText().toString());
        assertEquals("List", ((RadioButton) tabs.getChildAt(1)).getText().toString());
        // framed was defined by main.js, so the frame's own script ran in the document's V8
        // context.
        assertEquals("yes", top().getCurDocument().getV8().executeScript("framed"));
    }

    @Test
    public void missingFrameDocumentReportsAnError() throws Exception {
        TinyActivity activity = start(TinyActivity.class, "url", "file:///nowhere.xml").get();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast carries the exception text together with the resolved URL.
        assertEquals("java.lang.Exception: frame:file:/nowhere.xml,not found", ShadowToast.getTextOfLatestToast());
        pass(1000);
        assertEquals(0f, activity.findViewById(R.id.drawer_layout).getAlpha(), 0f);
        // After the failure the frame has neither a document nor a navigator, and the root stays
        // at alpha 0.
        assertNull(top().getCurDocument());
        assertNull(top().getNavigator());
    }

    @Test
    public void frameStylesheetAndStyleAttributesStyleTheTabBar() throws Exception {
        // t1 is still expected to get font-size 12 below, so these prepended rules must not
        // override the later tab rule.
        write("main.css", "tabBar > tab, tab tab { font-size: 30; } " + CSS); // a child and a grouped selector first
        TinyActivity activity = start(TinyActivity.class, "url", "file:///main.xml").get();
        waitFor(FrameTestSupport::loaded);
        pass(200);
        FrameElement t0 = (FrameElement) top().getCurDocument().getElementById("t0");
        FrameElement t1 = (FrameElement) top().getCurDocument().getElementById("t1");
        assertEquals("14", t0.computeStyle().getFontSize());   // the id rule beats the tag rule
        assertEquals("#00ff00", t0.computeStyle().getColor()); // the class rule beats the tag rule
        assertEquals("12", t1.computeStyle().getFontSize());     // tag rule
        assertEquals("#0000ff", t1.computeStyle().getColor()); // the style attribute beats the rules
        MyRG tabs = activity.findViewById(R.id.rg_tab);
        // The tabBar rule gives the height of 48 and the red background, which is read back as an
        // opaque ARGB int.
        assertEquals(48, tabs.getLayoutParams().height);
        assertEquals(0xffff0000, ((ColorDrawable) tabs.getBackground()).getColor());
        RadioButton home = (RadioButton) tabs.getChildAt(0);
        // The id rule's font-size of 14 becomes the button's text size unchanged, and the width of
        // 100 comes from .big.
        assertEquals(14f, home.getTextSize(), 0f);
        assertEquals(100, home.getLayoutParams().width);
        assertEquals(0xff0000ff, ((RadioButton) tabs.getChildAt(1)).getCurrentTextColor());
    }

    @Test
    public void aMissingStylesheetLeavesTheFrameUnstyled() throws Exception {
        // gone.css is never written.
        write("main.xml", "<frame><head><style href=\"gone.css\"/></head>" + TABS + "</frame>");
        TinyActivity activity = start(TinyActivity.class, "url", "file:///main.xml").get();
        waitFor(FrameTestSupport::loaded);
        pass(200);
        FrameElement t0 = (FrameElement) top().getCurDocument().getElementById("t0");
        // With no stylesheet no rule sets font-size, so it reads null, yet both tabs are still
        // built.
        assertNull(t0.computeStyle().getFontSize());
        assertEquals(2, ((MyRG) activity.findViewById(R.id.rg_tab)).getChildCount());
    }

    @Test
    public void tabPagesRunClassicTinyPagesInFragments() throws Exception {
        start(TinyActivity.class, "url", "file:///main.xml");
        waitFor(FrameTestSupport::loaded);
        pass(700);
        Navigator navigator = top().getNavigator();
        PlaceholderFragment home = (PlaceholderFragment) navigator.fragmentStackList.get(0).peek();
        PlaceholderFragment list = (PlaceholderFragment) navigator.fragmentStackList.get(1).peek();
        // list sits on a hidden tab, so its page is awaited before any script runs on it.
        waitFor(list::isTinyReady);
        assertEquals("home", home.tmlId);
        assertEquals("list", list.tmlId);
        // nav.js ran in each page and captured its tab's navigator index.
        assertEquals(0, ((Number) home.tiny.executeScript("nav")).intValue());
        assertEquals(1, ((Number) list.tiny.executeScript("nav")).intValue());
        // The home page's content is the single child of frame_fragment.
        assertEquals(1, ((android.view.ViewGroup) home.getView().findViewById(R.id.frame_fragment)).getChildCount());
        // The hidden tab's fragment reports no user-visible hint.
        assertFalse(list.getUserVisibleHint());
    }
}
