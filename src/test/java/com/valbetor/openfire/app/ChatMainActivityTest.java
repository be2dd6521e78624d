/*
 * Writes small tml pages into projectName, starts ChatMainActivity and waits until its tab frame
 * has loaded chats.tml. Tests then push pages through frame script and check back handling: back
 * leaves F_checkOtpCode on top but pops any other page.
 */
package com.valbetor.openfire.app;

import static cn.valbetor.tiny.frame.FrameTestSupport.loaded;
import static cn.valbetor.tiny.frame.FrameTestSupport.pass;
import static cn.valbetor.tiny.frame.FrameTestSupport.top;
import static cn.valbetor.tiny.frame.FrameTestSupport.waitFor;
import static cn.valbetor.tiny.frame.FrameTestSupport.write;
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.valbetor.tiny.frame.FrameTestSupport;
import cn.valbetor.tiny.frame.TinyFrame;

/** The stand-alone chat activity hosts its frame and keeps the one-time-code page on back. */
@RunWith(RobolectricTestRunner.class)
public class ChatMainActivityTest {

    private ChatMainActivity activity;

    @Before
    public void pages() throws Exception {
        FrameTestSupport.reset();
        write("projectName/nav.tml", "<frame><tabBar><tab selected=\"true\" title=\"Chat\"><navigator>"
                + "<page url=\"chats.tml\"/></navigator></tab></tabBar></frame>");
        write("projectName/chats.tml", "<tml id=\"chats\"><body><text>Chats</text></body></tml>");
        write("projectName/detail.tml", "<tml id=\"detail\"><body><text>Detail</text></body></tml>");
        write("projectName/F_checkOtpCode.tml", "<tml id=\"otp\"><body><text>Code</text></body></tml>");
        activity = FrameTestSupport.start(ChatMainActivity.class).get();
        waitFor(FrameTestSupport::loaded);
        pass(200);
    }

    /**
     * The url is spliced into a single-quoted script string, so it must contain no quote. The wait
     * requires the stack depth, the top tmlId and loading all to match before the test goes on.
     */
    private static void go(String url, String tmlId, int depth) throws Exception {
        TinyFrame.executeScriptToTop("window.page.navigator.push({page: {url: '" + url + "'}})");
        waitFor(() -> top().getNavigator().getSize() == depth && tmlId.equals(top().getNavigator().topFragment.tmlId) && loaded());
        pass(400);
    }

    @Test
    public void hostsTheChatFrame() {
        assertEquals("file:/projectName/chats.tml", TinyFrame.getTopURL());
        assertEquals(activity, top().context);
    }

    /** Back leaves the one-time-code page up, and pops any other page. */
    @Test
    public void backKeepsTheCodePage() throws Exception {
        // Depth 2 is chats plus the code page.
        go("F_checkOtpCode.tml", "otp", 2);
        activity.onBackPressed();
        // A fixed pause is needed because the expected result is that nothing changes, so there is
        // no condition to wait for.
        pass(300);
        assertEquals("otp", top().getNavigator().topFragment.tmlId);
        // Depth 3 is chats, the code page and detail.
        go("detail.tml", "detail", 3);
        activity.onBackPressed();
        // Back on detail pops it, returning the stack to depth 2 with the code page on top.
        waitFor(() -> top().getNavigator().getSize() == 2);
        assertEquals("otp", top().getNavigator().topFragment.tmlId);
    }
}
