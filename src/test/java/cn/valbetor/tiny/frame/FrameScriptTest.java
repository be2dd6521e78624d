/*
 * Runs frame-level scripts and checks the frame document's DOM API, storage, load event and
 * timers, that one failing script does not block the next, notifications between frame and pages,
 * and page lifecycle events. pages() puts counter.js in both tab pages; it counts didAppear events
 * and records login and welcome notifications in got. detail.js saves a value on unload. open()
 * writes main.js from its argument and starts the frame. frameScript runs code in the frame
 * document's V8 context, while executeScriptToTop runs on the top page, and stored reads what the
 * scripts saved in LocalStorage.
 */
package cn.valbetor.tiny.frame;

import static cn.valbetor.tiny.frame.FrameTestSupport.*;
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.valbetor.tiny.LocalStorage;
import cn.valbetor.tiny.frame.dom.view.FrameElement;
import cn.valbetor.tiny.frame.ui.PlaceholderFragment;

/** The frame document's own script API, cross-page notifications and the page lifecycle. */
@RunWith(RobolectricTestRunner.class)
public class FrameScriptTest {

    /**
     * Two tabs, t0 and t1, whose pages both load counter.js.
     */
    static final String TABS = "<tabBar id=\"bar\">"
            + "<tab id=\"t0\" selected=\"true\" title=\"Home\"><navigator><page url=\"app/home.tml\"/></navigator></tab>"
            + "<tab id=\"t1\" title=\"List\"><navigator><page url=\"app/list.tml\"/></navigator></tab></tabBar>";

    @Before
    public void pages() throws Exception {
        reset();
        write("main.css", "tab { color: #333333; } .big { color: #00ff00; }");
        // login sets got to the user and welcome appends its data after a space, so login 'ann'
        // then welcome 'from frame' gives "ann from frame".
        write("app/counter.js", "var appeared = 0; document.addEventListener('didAppear', function () { appeared++; });"
                + " var got = 'nothing'; window.addNotification('login', function (d) { got = d.user; });"
                + " window.addNotification('welcome', function (d) { got = got + ' ' + d; });");
        write("app/home.tml", "<tml id=\"home\"><head><script src=\"counter.js\"/></head><body><text>Home</text></body></tml>");
        write("app/list.tml", "<tml id=\"list\"><head><script src=\"counter.js\"/></head><body><text>List</text></body></tml>");
        write("app/detail.js", "document.addEventListener('unload', function () { window.saveValue('unloaded', 'detail', false); });");
        write("app/detail.tml", "<tml id=\"detail\"><head><script src=\"detail.js\"/></head><body><text>Detail</text></body></tml>");
    }

    static String stored(String key) {
        return LocalStorage.getInstance(RuntimeEnvironment.getApplication()).loadString(key, false);
    }

    static ActivityController<TinyActivity> open(String script) throws Exception {
        write("main.js", script);
        // The frame element has id root, which the DOM test reads back.
        write("main.xml", "<frame id=\"root\"><head><style href=\"main.css\"/><script src=\"main.js\"/></head>" + TABS + "</frame>");
        ActivityController<TinyActivity> controller = start(TinyActivity.class, "url", "file:///main.xml");
        waitFor(FrameTestSupport::loaded);
        // Gives the pages and the delayed tab-bar binding time to finish before the test reads
        // state.
        pass(800);
        return controller;
    }

    static Object frameScript(String js) {
        return top().getCurDocument().getV8().executeScript(js);
    }

    @After
    public void cleanUpFrames() {
        cleanUp();
    }

    @Test
    public void frameScriptsReachTheDocumentWindowAndTimers() throws Exception {
        // The plain vars are read back below; the load listener and the timer run after the
        // script, so they save to LocalStorage instead.
        open("var root = document.getDocumentElement().attributeForName('id');"
                + " var t1 = document.getElementById('t1'); t1.setAttribute('class', 'big'); t1.setAttribute('title', 'Changed');"
                + " var missing = document.getElementById('nope') === undefined;"
                + " var tabs = document.getElementsByTagName('tab'); var tabCount = tabs.length; tabs[0].setAttribute('title', 'First');"
                + " window.saveValue('frameKey', 'v1', false); var back = window.loadValue('frameKey', false);"
                + " document.addEventListener('load', function () { window.saveValue('onload', 'fired', false); });"
                + " window.setTimeout(function () { window.saveValue('timer', 'ticked', false); }, 100);"
                + " new Page().setStyle('color', 'red');");
        assertEquals("root", frameScript("root"));
        // getElementById with an unknown id yields undefined, not null.
        assertEquals(true, frameScript("missing"));
        assertEquals("v1", frameScript("back"));
        assertEquals("fired", stored("onload"));
        FrameElement t1 = (FrameElement) top().getCurDocument().getElementById("t1");
        assertEquals("Changed", t1.getAttribute("title"));
        assertEquals(2, ((Number) frameScript("tabCount")).intValue());
        assertEquals("First", ((FrameElement) top().getCurDocument().getElementById("t0")).getAttribute("title"));
        // Setting class to big brings in the .big rule from main.css.
        assertEquals("#00ff00", t1.computeStyle().getColor());   // the new class's rule applies
        // The 100 ms timer fires later, so the stored value is polled.
        waitFor(() -> "ticked".equals(stored("timer")));
        assertEquals("ticked", stored("timer"));
    }

    @Test
    public void aFailingFrameScriptDoesNotStopTheNextOne() throws Exception {
        write("after.js", "var after = 'ran';");
        // main.js calls a function that does not exist, yet after.js still runs.
        write("main.js", "undefinedFunction();");
        write("main.xml", "<frame><head><script src=\"main.js\"/><script src=\"after.js\"/></head>" + TABS + "</frame>");
        start(TinyActivity.class, "url", "file:///main.xml");
        waitFor(FrameTestSupport::loaded);
        assertEquals("ran", frameScript("after"));
    }

    @Test
    public void aFrameScriptWithoutExtensionDoesNotStopTheNextOne() throws Exception {
        write("after.js", "var after = 'ran';");
        // boot has no extension and is never written; the next script still runs.
        write("main.xml", "<frame><head><script src=\"boot\"/><script src=\"after.js\"/></head>" + TABS + "</frame>");
        start(TinyActivity.class, "url", "file:///main.xml");
        waitFor(FrameTestSupport::loaded);
        assertEquals("ran", frameScript("after"));
    }

    @Test
    public void notificationsCrossBetweenPagesAndTheFrame() throws Exception {
        // The frame answers login by saving the user and posting welcome, so each page's got ends
        // as "ann from frame".
        open("window.addNotification('login', function (d) { window.saveValue('frameGot', d.user, false);"
                + " window.postNotification('welcome', 'from frame'); });");
        // The hidden list page is awaited so that it also receives the notifications.
        PlaceholderFragment list = (PlaceholderFragment) top().getNavigator().fragmentStackList.get(1).peek();
        waitFor(list::isTinyReady);
        TinyFrame.executeScriptToTop("window.postNotification('login', {user: 'ann'})");
        waitFor(() -> "ann".equals(stored("frameGot")));
        pass(100);
        assertEquals("ann", stored("frameGot"));
        assertEquals("ann from frame", TinyFrame.executeScriptToTop("got"));
        // The hidden tab page gets both notifications as well.
        assertEquals("ann from frame", list.tiny.executeScript("got"));
    }

    @Test
    public void aLeavingFrameRunsNoNotificationCallbacks() throws Exception {
        ActivityController<TinyActivity> controller = open("window.addNotification('login', function (d) { window.saveValue('frameGot', d.user, false); });");
        // The activity is finished before the post, and frameGot must stay unset because the
        // frame's handler does not run.
        controller.get().finish();
        TinyFrame.executeScriptToTop("window.postNotification('login', {user: 'ann'})");
        pass(300);
        assertNull(stored("frameGot"));
    }

    @Test
    public void pagesAppearDisappearAndUnload() throws Exception {
        open("");
        PlaceholderFragment home = top().getNavigator().topFragment;
        int appeared = ((Number) home.tiny.executeScript("appeared")).intValue();
        assertTrue(appeared >= 1);
        // The page on top is the result listener of the frame's Tiny.
        assertSame(home, top().getTiny().getResultListener());
        TinyFrame.executeScriptToTop("window.page.navigator.push({page: {url: 'detail.tml'}})");
        // Polling home.isHidden too makes sure the push transition has completed.
        waitFor(() -> "detail".equals(top().getNavigator().topFragment.tmlId) && loaded() && home.isHidden());
        PlaceholderFragment detail = top().getNavigator().topFragment;
        assertSame(detail, top().getTiny().getResultListener());
        TinyFrame.executeScriptToTop("window.page.navigator.pop()");
        // pop unloads the detail page, and its unload handler saves the value.
        waitFor(() -> "detail".equals(stored("unloaded")));
        pass(300);
        assertEquals("detail", stored("unloaded"));
        // Coming back to home fires didAppear exactly once more.
        assertEquals(appeared + 1, ((Number) home.tiny.executeScript("appeared")).intValue());
        assertSame(home, top().getTiny().getResultListener());
    }

    @Test
    public void aHiddenTabPageDoesNotAppearWhenTheActivityResumes() throws Exception {
        ActivityController<TinyActivity> controller = open("");
        PlaceholderFragment home = top().getNavigator().topFragment;
        PlaceholderFragment list = (PlaceholderFragment) top().getNavigator().fragmentStackList.get(1).peek();
        waitFor(list::isTinyReady);
        int before = ((Number) home.tiny.executeScript("appeared")).intValue();
        // A pause and resume fires didAppear again, but only on the visible page.
        controller.pause().resume();
        pass(300);
        assertEquals(before + 1, ((Number) home.tiny.executeScript("appeared")).intValue());
        // The hidden tab page never appeared, not even at start.
        assertEquals(0, ((Number) list.tiny.executeScript("appeared")).intValue());
    }
}
