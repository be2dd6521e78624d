/*
 * Checks how a back key press is settled page by page. Two tests push a second page from the home
 * page's script, press back on the real activity, and watch the navigator's size and the page's
 * script. The third test calls ActionExtend.doBackPress directly with page URLs. The pushed helper
 * builds each case on a fresh MainPageSupport, so each case starts with new storage and an open
 * licence gate. Page counts come from the navigator of the activity's frame, which holds home plus
 * any pushed page.
 */
package com.example.hellotiny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.valbetor.tiny.Tiny;
import cn.valbetor.tiny.frame.TinyFrame;

/**
 * The back-press policy. TinyMainActivity installs ActionExtend's listener, which the back key
 * asks about the page being left, by the page's URL.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionExtendTest {

    /** Opens home, then pushes page (with script) on the navigator from the home page's script. */
    private static MainPageSupport pushed(String page, String script) throws Exception {
        MainPageSupport s = new MainPageSupport();
        s.page("home", "home", "");
        // The trailing pushed flag is what the wait below watches for: it only becomes a boolean
        // once the pushed page's script has run on top.
        s.write("mainAPP/routing/" + page + ".js", script + "\nvar pushed = true;");
        s.write("mainAPP/routing/" + page + ".tml", "<tml><head><script src=\"" + page + ".js\"/></head><body><text>" + page + "</text></body></tml>");
        s.open("home");
        s.script("new Navigator().push({page: {url: '" + page + ".tml'}})");
        // Both conditions are needed. The flag proves the new page's script runs, and a size of 2
        // proves the navigator recorded the push. waitFor gives up silently after its rounds, so
        // the assert that follows is what catches a push that never landed.
        MainPageSupport.waitFor(() -> "boolean".equals(TinyFrame.executeScriptToTop("typeof pushed"))
                && s.activity.getTinyFrame().getTinyContext().getNavigator().getSize() == 2);
        assertTrue(TinyFrame.getTopURL().endsWith(page + ".tml"));
        return s;
    }

    private static int pages(MainPageSupport s) {
        return s.activity.getTinyFrame().getTinyContext().getNavigator().getSize();
    }

    @Test
    public void backOnAResultPageIsHandedToThePageScript() throws Exception {
        // The script defines back2, which the back policy calls for this page instead of popping
        // it; each call is logged in backs.
        MainPageSupport s = pushed("registSuccess", "var backs = []; function back2() { backs.push('back2'); }");
        s.activity.onBackPressed();
        MainPageSupport.idle(4);
        assertEquals("back2", s.script("backs.join()"));
        // Still two pages: the page script took the key, so nothing was popped.
        assertEquals(2, pages(s));
    }

    @Test
    public void backOnAnUnlistedPagePopsIt() throws Exception {
        MainPageSupport s = pushed("transfer", "");
        s.activity.onBackPressed();
        // An unlisted page falls back to a pop, which leaves only home; the activity keeps running
        // because a page is still shown.
        MainPageSupport.waitFor(() -> pages(s) == 1);
        assertEquals(1, pages(s));
        assertFalse(s.activity.isFinishing());
    }

    @Test
    public void pagesAreMatchedByNameInTheirGroupOrder() {
        Tiny.frameThreadLocal.clear(); // no frame here to run the page scripts in
        String base = "file:///mainAPP/routing/";
        // first group: the page script's back2(); gold results: back('smartDemandDeposits'); waiting and
        // password pages swallow the key; a page in two groups takes the first
        assertTrue(ActionExtend.doBackPress(base + "openAccount.tml", 1));
        assertTrue(ActionExtend.doBackPress(base + "goldBuyResult.tml", 1));
        assertTrue(ActionExtend.doBackPress(base + "submitToWait.tml", 1));
        assertTrue(ActionExtend.doBackPress(base + "repaymentSuccess.tml", 1));
        // home is in no group, so doBackPress reports the key as not handled.
        assertFalse(ActionExtend.doBackPress(base + "home.tml", 1));
    }
}
