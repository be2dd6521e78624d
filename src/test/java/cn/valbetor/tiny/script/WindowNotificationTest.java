/*
 * Checks that notifications cross pages by building two independent pages, each with its own
 * TinyTestSupport, posting from one and reading back what the other's listener collected. Delivery
 * is not run inline with the post, so every post is followed by TinyTestSupport.idle() before the
 * listener's state is read through script(). The second test also shows that moving a page to
 * another document with window.assign drops its listeners, and it counts deliveries through the
 * Console log tag that console.log writes to.
 */
package cn.valbetor.tiny.script;

import static org.junit.Assert.assertEquals;

import cn.valbetor.tiny.StateListener;
import cn.valbetor.tiny.TinyTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Window.postNotification on one page reaches the window.addNotification listeners of other pages. */
@RunWith(RobolectricTestRunner.class)
public class WindowNotificationTest {

    /**
     * Writes index.js before loading, so the script tag in the page can resolve it next to
     * page/index.tml.
     */
    private static TinyTestSupport page(String js) throws Exception {
        TinyTestSupport t = new TinyTestSupport();
        t.write("page/index.js", js);
        t.load("page/index.tml", "<tml><head><script src=\"index.js\"/></head><body/></tml>");
        return t;
    }

    @Test
    public void anotherPageGetsACopyOfThePostedData() throws Exception {
        // The listener only appends, so got.length counts the deliveries of 'cart.paid' to this
        // page.
        TinyTestSupport listener = page("var got = [];\n"
                + "window.addNotification('cart.paid', function(data) { got.push(data); });");
        TinyTestSupport sender = page("var n = 0;");
        // Three posts are made: an object, a string, and one to a name nobody listens to, which
        // must not reach got, so the expected count is 2.
        sender.script("window.postNotification('cart.paid', {amount: 5, items: [1, null, 2], buyer: {name: 'Lan'}});"
                + " window.postNotification('cart.paid', 'plain text'); window.postNotification('nobody.listens', 1);");
        // Drains pending work so the queued deliveries run before got is read.
        TinyTestSupport.idle();
        assertEquals(2, ((Number) listener.script("got.length")).intValue());
        // values arrive as strings, and empty array entries are left out
        assertEquals("5|string|1,2|Lan", listener.script("var d = got[0]; d.amount + '|' + typeof d.amount + '|'"
                + " + d.items.join() + '|' + d.buyer.name"));
        assertEquals("plain text", listener.script("got[1]"));
    }

    @Test
    public void aPageThatWasLeftNoLongerListens() throws Exception {
        TinyTestSupport listener = page("window.addNotification('cart.changed', function(data) { console.log('heard ' + data); });");
        TinyTestSupport sender = page("var n = 0;");
        sender.script("window.postNotification('cart.changed', 'x')");
        TinyTestSupport.idle();
        // One log line shows the listener heard 'x' while its page was still loaded.
        assertEquals(1, ShadowLog.getLogsForTag("Console").size());
        listener.write("page/next.tml", "<tml><body/></tml>");
        // Cleared so the wait below sees TML_SCRIPTS_LOADED from next.tml, not the one already
        // recorded for index.tml.
        listener.states.clear();
        listener.script("window.assign('next.tml')");
        TinyTestSupport.waitFor(() -> listener.states.contains(StateListener.TML_SCRIPTS_LOADED));
        sender.script("window.postNotification('cart.changed', 'y')");
        TinyTestSupport.idle();
        // The count is still 1 because the 'y' post found no listener once index.tml was left.
        assertEquals(1, ShadowLog.getLogsForTag("Console").size());
    }
}
