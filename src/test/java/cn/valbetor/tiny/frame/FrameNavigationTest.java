/*
 * Drives page.navigator and the tab bar through scripts run on the top page, tab clicks and the
 * activity's back key, then checks the navigator's stacks, fragments and the tab bar's visibility.
 * frame() writes a two-tab frame whose main.js records t1's select event in LocalStorage, plus
 * plain pages and a detail page that reads its push param. go() is the usual step: run a script,
 * poll until the top page and stack depth match, then let the transition finish. settings()
 * restores TinyConfig.clickInterval, which one test lowers.
 */
package cn.valbetor.tiny.frame;

import static cn.valbetor.tiny.frame.FrameTestSupport.*;
import static org.junit.Assert.*;

import android.view.View;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.valbetor.tiny.LocalStorage;
import cn.valbetor.tiny.TinyConfig;
import cn.valbetor.tiny.frame.ui.Navigator;
import cn.valbetor.tiny.frame.ui.PlaceholderFragment;
import cn.valbetor.tinyframe.R;

/** page.navigator, tab switching and the back key. */
@RunWith(RobolectricTestRunner.class)
public class FrameNavigationTest {

    /**
     * Set by open() and used by the tests that need views or the back key.
     */
    TinyActivity activity;

    @Before
    public void frame() throws Exception {
        reset();
        // The select handler saves 'tab' plus its argument, so selecting index 1 stores "tab1".
        write("main.js", "document.getElementById('t1').addEventListener('select', function (i) { window.saveValue('selected', 'tab' + i, false); });");
        write("main.xml", "<frame><head><script src=\"main.js\"/></head><tabBar id=\"bar\">"
                + "<tab id=\"t0\" selected=\"true\" title=\"Home\" onPress=\"document.getElementById('bar').selectIndex(0)\"><navigator><page url=\"app/home.tml\"/></navigator></tab>"
                + "<tab id=\"t1\" title=\"List\" onPress=\"document.getElementById('bar').selectIndex(1)\"><navigator><page url=\"app/list.tml\"/></navigator></tab>"
                + "</tabBar></frame>");
        for (String name : new String[] {"home", "list", "more", "other"}) {
            write("app/" + name + ".tml", "<tml id=\"" + name + "\"><body><text>" + name + "</text></body></tml>");
        }
        write("app/detail.js", "var p = window.param(); var got = p ? p.id : 'none';");
        write("app/detail.tml", "<tml id=\"detail\"><head><script src=\"detail.js\"/></head><body><text>Detail</text></body></tml>");
    }

    @After
    public void settings() {
        cleanUp();
        TinyConfig.clickInterval = 1000;
    }

    void open() throws Exception {
        activity = start(TinyActivity.class, "url", "file:///main.xml").get();
        waitFor(FrameTestSupport::loaded);
        pass(200);   // the tab bar binds its view 100 ms after it is built
    }

    static Navigator navigator() {
        return top().getNavigator();
    }

    /** Runs the script on the top page and waits until the top page is the named one and ready. */
    static void go(String script, String tmlId, int depth) throws Exception {
        TinyFrame.executeScriptToTop(script);
        // Push and pop finish asynchronously, so depth, page id and loaded state are all polled.
        // The assert then names the script on a mismatch, comparing strings such as "detail2".
        waitFor(() -> navigator().getSize() == depth && tmlId.equals(navigator().topFragment.tmlId) && loaded());
        assertEquals(script, tmlId + depth, navigator().topFragment.tmlId + navigator().getSize());
        // Lets the transition settle before the next step.
        pass(400);
    }

    @Test
    public void pushCarriesParamsAndPopReturns() throws Exception {
        open();
        PlaceholderFragment home = navigator().topFragment;
        // hidesTabBar hides the tab bar while this page is on top, and detail.js reads param back
        // as p.id.
        go("window.page.navigator.push({page: {url: 'detail.tml', hidesTabBar: true}, param: {id: '7'}})", "detail", 2);
        assertEquals("file:/app/detail.tml", TinyFrame.getTopURL());
        assertEquals("7", TinyFrame.executeScriptToTop("got"));
        assertTrue("the page below is hidden", home.isHidden());
        assertEquals(View.GONE, activity.findViewById(R.id.rg_tab).getVisibility());
        PlaceholderFragment detail = navigator().topFragment;
        go("window.page.navigator.pop()", "home", 1);
        assertSame(home, navigator().topFragment);
        assertFalse(home.isHidden());
        // The popped fragment is removed, not just hidden.
        assertFalse(detail.isAdded());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rg_tab).getVisibility());
    }

    @Test
    public void popToPagePopToTopAndLoad() throws Exception {
        open();
        go("window.page.navigator.push({page: {url: 'detail.tml'}})", "detail", 2);
        go("window.page.navigator.push({page: {url: 'more.tml'}})", "more", 3);
        go("window.page.navigator.push({page: {url: 'other.tml'}})", "other", 4);
        go("window.page.navigator.popToPage({id: 'detail'})", "detail", 2);
        go("window.page.navigator.push({page: {url: 'more.tml'}})", "more", 3);
        // The stack here is home, detail, more, and popping to an id that no page has unwinds to
        // home at depth 1.
        go("window.page.navigator.popToPage({id: 'nowhere'})", "home", 1);   // an unknown id unwinds to the root
        go("window.page.navigator.push({page: {url: 'more.tml'}})", "more", 2);
        go("window.page.navigator.popToTop()", "home", 1);
        // load replaces the root page, so the depth stays 1.
        go("window.page.navigator.load({page: {url: 'other.tml'}})", "other", 1);
        assertEquals("file:/app/other.tml", TinyFrame.getTopURL());
    }

    @Test
    public void popAtTheRootGoesToTheBackListener() throws Exception {
        open();
        List<URL> backs = new ArrayList<>();
        // The listener records each URL it is given.
        TinyFrame.onBackListener = backs::add;
        TinyFrame.executeScriptToTop("window.page.navigator.pop()");
        pass(200);
        // At the root, pop leaves the page in place and passes the root page's URL to the listener
        // instead.
        assertEquals(1, navigator().getSize());
        assertEquals("file:/app/home.tml", backs.get(0).toString());
    }

    @Test
    public void tabClickSwitchesTheTabAndFiresSelect() throws Exception {
        // With an interval of 0, the click is not throttled against the load.
        TinyConfig.clickInterval = 0;
        open();
        PlaceholderFragment home = navigator().topFragment;
        pass(800);
        ((android.view.ViewGroup) activity.findViewById(R.id.rg_tab)).getChildAt(1).performClick();
        waitFor(() -> navigator().seletedIndex == 1);
        pass(300);
        assertEquals("list", navigator().topFragment.tmlId);
        assertFalse(navigator().topFragment.isHidden());
        assertTrue(home.isHidden());
        // main.js's select handler ran with index 1.
        assertEquals("tab1", LocalStorage.getInstance(activity).loadString("selected", false));
        TinyFrame.executeScriptToTop("window.page.tabBar.selectIndex(0)");
        waitFor(() -> navigator().seletedIndex == 0);
        pass(300);
        assertSame(home, navigator().topFragment);
        assertFalse(home.isHidden());
    }

    @Test
    public void switchesAreRefusedToUnreadyTabsAndWithinTheClickInterval() throws Exception {
        // There are three tabs, and the middle one points at gone.tml, which is never written.
        write("main.xml", "<frame><tabBar id=\"bar\">"
                + "<tab selected=\"true\"><navigator><page url=\"app/home.tml\"/></navigator></tab>"
                + "<tab><navigator><page url=\"app/gone.tml\"/></navigator></tab>"
                + "<tab><navigator><page url=\"app/list.tml\"/></navigator></tab></tabBar></frame>");
        open();
        // Gives the other tabs time to load; the middle one never can.
        pass(1500);
        TinyFrame.executeScriptToTop("window.page.tabBar.selectIndex(1)");   // its page never loaded
        pass(200);
        // A switch to a tab whose page never loaded is refused.
        assertEquals(0, navigator().seletedIndex);
        // Real time is slept here, longer than the 1000 ms interval that settings() restores,
        // before the next switch.
        Thread.sleep(1100);
        TinyFrame.executeScriptToTop("window.page.tabBar.selectIndex(2)");
        pass(200);
        assertEquals(2, navigator().seletedIndex);
        TinyFrame.executeScriptToTop("window.page.tabBar.selectIndex(0)");   // within TinyConfig.clickInterval
        pass(200);
        // The switch back comes within the interval and is ignored, so index 2 remains.
        assertEquals(2, navigator().seletedIndex);
    }

    @Test
    public void backKeyPopsThePageThenAsksBeforeExit() throws Exception {
        open();
        go("window.page.navigator.push({page: {url: 'detail.tml'}})", "detail", 2);
        activity.onBackPressed();
        waitFor(() -> navigator().getSize() == 1);
        assertEquals("home", navigator().topFragment.tmlId);
        activity.onBackPressed();
        // At the root, a back press shows the exit tip instead of finishing.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.exitTip), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aBackPressedListenerCanKeepThePage() throws Exception {
        open();
        go("window.page.navigator.push({page: {url: 'detail.tml'}})", "detail", 2);
        List<URL> asked = new ArrayList<>();
        TinyFrame.backPressedListener = url -> {
            asked.add(url);
            // Returning true keeps the pushed page, so the stack stays at depth 2.
            return true;
        };
        activity.onBackPressed();
        pass(300);
        assertEquals(2, navigator().getSize());
        assertEquals("file:/app/detail.tml", asked.get(0).toString());
    }
}
