/*
 * Loads a page whose script creates a TPXmppManager and stores the outcome of each login in result
 * through its success and error callbacks. loggedIn clears that variable, starts a login and polls
 * until a callback has set it, since the callbacks arrive asynchronously. After a second account
 * sends a message, the tests read unread counts, the last-message summary and deletion through the
 * script API. They also check what these calls return when nobody is logged in.
 */
package com.valbetor.openfire.plus;

import static com.valbetor.openfire.ChatTestSupport.await;
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.valbetor.tiny.TinyTestSupport;

import com.valbetor.openfire.ChatTestSupport;
import com.valbetor.openfire.ChatTestSupport.Peer;

/** A page's script logs in to the chat through TPXmppManager and reads the chat's state. */
@RunWith(RobolectricTestRunner.class)
public class TPXmppManagerTest {

    private TinyTestSupport t;

    @Before
    public void setUp() throws Exception {
        ChatTestSupport.reset();
        t = new TinyTestSupport();
        // logIn sets result to null before each login, so an earlier outcome is never mistaken for
        // the new one.
        t.write("chat/chat.js", "var xmpp = new TPXmppManager(); var result = null;"
                + "xmpp.success = function (jid) { result = 'in as ' + jid; };"
                + "xmpp.error = function (message) { result = 'refused: ' + message; };"
                + "function logIn(user, password) { result = null; xmpp.login(user, password); }");
        t.load("chat/index.tml", "<tml><head><script src=\"chat.js\"/></head><body><div/></body></tml>");
    }

    @After
    public void tearDown() throws Exception {
        ChatTestSupport.reset();
    }

    private Object loggedIn(String user, String password) throws Exception {
        // The user name and password are inserted into the script as single-quoted strings, so
        // they must not contain a single quote.
        t.script("logIn('" + user + "', '" + password + "')");
        // Polls until either callback has set result.
        await(() -> t.script("result") != null);
        return t.script("result");
    }

    @Test
    public void logsInFromScript() throws Exception {
        assertEquals("in as alice@localhost/Android", loggedIn("alice", "alice123"));
        try (Peer bob = new Peer("bob", "bob123")) {
            bob.send("alice", "Are you there?", "text", null);
            // The count is awaited inside the block, so the message has arrived before the peer is
            // closed.
            await(() -> ((Number) t.script("xmpp.totalUnreadCount()")).intValue() == 1);
        }
        assertEquals(1, ((Number) t.script("xmpp.unreadCount('bob')")).intValue());
        // lastMessages gives one entry per chat, with its chat name, its last text and its unread
        // count.
        assertEquals("bob Are you there? 1", t.script("var m = xmpp.lastMessages()[0]; m.chatName + ' ' + m.msg + ' ' + m.unread"));
        // delChatMsg returns the number of messages removed, here the one received; after it, no
        // chat and no unread count remain.
        assertEquals(1, ((Number) t.script("xmpp.delChatMsg('bob')")).intValue());
        assertEquals(0, ((Number) t.script("xmpp.lastMessages().length + xmpp.totalUnreadCount()")).intValue());
    }

    /** A wrong password reaches the error callback; without a log-in the counts are empty; log-out ends the session. */
    @Test
    public void logInRules() throws Exception {
        // With no login, all three calls return 0, so their sum is 0.
        assertEquals(0, ((Number) t.script("xmpp.totalUnreadCount() + xmpp.lastMessages().length + xmpp.delChatMsg('bob')")).intValue());
        // The script's error callback prefixes the message with refused: so only the prefix is
        // checked.
        assertEquals(true, ((String) loggedIn("alice", "wrong")).startsWith("refused: "));
        assertEquals("in as alice@localhost/Android", loggedIn("alice", "alice123"));
        t.script("xmpp.logout()");
        assertEquals(0, ((Number) t.script("xmpp.totalUnreadCount()")).intValue());
        // Logging out leaves XMPPHelper.isLeaving set to true.
        assertEquals(true, com.valbetor.openfire.xmpp.XMPPHelper.isLeaving);
    }
}
