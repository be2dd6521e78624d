/*
 * Checks the chat message store and the unread counter in a Robolectric app. Messages go in
 * through saveChatMsg, come back a page at a time, and are summed up as one row per chat. The user
 * logged in to SessionManager decides which store is opened, so each test logs in before using the
 * helpers and closes the database before it switches users. ChatTestSupport.reset runs before and
 * after every test, so rows and sessions do not carry over from one test to the next.
 */
package com.valbetor.openfire.dao;

import static com.valbetor.openfire.ChatTestSupport.app;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.valbetor.openfire.ChatTestSupport;
import com.valbetor.openfire.model.ChatItem;
import com.valbetor.openfire.model.Jid;
import com.valbetor.openfire.model.User;
import com.valbetor.openfire.sys.SessionManager;

/** The chat's messages are stored per user and read back a page at a time; unread counts per chat. */
@RunWith(RobolectricTestRunner.class)
public class MsgDbHelperTest {

    @Before
    public void setUp() throws Exception {
        // Clears state left by earlier tests before the login, because the helpers read their user
        // from the session.
        ChatTestSupport.reset();
        logIn("alice");
    }

    @After
    public void tearDown() throws Exception {
        ChatTestSupport.reset();
    }

    private static void logIn(String name) {
        // Puts a user into the session with only a Jid set; nothing else on the user is filled in.
        User user = new User();
        user.setUserJid(new Jid(name + "@localhost/Android", name));
        SessionManager.getInstance().setUser(user);
    }

    private static List<String> texts(List<ChatItem> items) {
        List<String> texts = new ArrayList<>();
        for (ChatItem item : items) texts.add(item.msg);
        return texts;
    }

    private static List<String> range(int from, int to) {
        // Both ends are included, so range(16, 30) gives fifteen texts, m16 to m30.
        List<String> texts = new ArrayList<>();
        for (int i = from; i <= to; i++) texts.add("m" + i);
        return texts;
    }

    @Test
    public void storesAndReadsBackMessages() {
        MsgDbHelper db = MsgDbHelper.getInstance(app());
        for (int i = 1; i <= 30; i++) {
            // Parity sets the sender and the last argument: even i gives alice and 0, odd i gives
            // bob and 1. The seconds field, 10 + i, runs from 11 to 40, which keeps the thirty
            // timestamps distinct and in order.
            db.saveChatMsg(new ChatItem(0, "bob", i % 2 == 0 ? "alice" : "bob", "", "m" + i, "2024-05-01 10:00:" + (10 + i), i % 2));
        }
        db.saveChatMsg(new ChatItem(0, "carol", "carol", "", "hello carol", "2024-05-01 11:00:00", 0));
        // the newest 15, oldest first; then the 10 before them
        assertEquals(range(16, 30), texts(db.getChatMsg("bob")));
        // The first argument is how many messages are already loaded: skipping the 15 newest (m16
        // to m30) leaves m6 to m15 as the next page of ten.
        assertEquals(range(6, 15), texts(db.getChatMsgMore(15, "bob")));
        // Index 14 is the last of the fifteen, m30. Since 30 is even, it was saved with alice, 0,
        // and seconds 10 + 30 = 40.
        ChatItem last = db.getChatMsg("bob").get(14);
        assertEquals(0, last.chatType);
        assertEquals("alice", last.username);
        assertEquals("2024-05-01 10:00:40", last.sendDate);
        assertEquals(0, last.inOrOut);
        // one line per chat, the newest chat first
        List<ChatItem> chats = db.getLastMsg();
        assertEquals("carol", chats.get(0).chatName);
        assertEquals("bob", chats.get(1).chatName);
        // A partial name narrows the summary: car matches only the chat with carol.
        assertEquals(1, db.getLastMsg("car").size());

        NewMsgDbHelper unread = NewMsgDbHelper.getInstance(app());
        // Each saveNewMsg adds one unread message to its chat: two for bob and one for carol, so
        // the total is 3, and deleting bob's leaves 1.
        unread.saveNewMsg("bob");
        unread.saveNewMsg("bob");
        unread.saveNewMsg("carol");
        assertEquals(2, unread.getMsgCount("bob"));
        assertEquals(3, unread.getMsgCount());
        unread.delNewMsg("bob");
        assertEquals(1, unread.getMsgCount());
    }

    /** Empty messages are skipped; deleting needs a chat name; each user has a store of their own. */
    @Test
    public void storeRules() {
        MsgDbHelper db = MsgDbHelper.getInstance(app());
        // A message with empty text is not stored, so only hi is counted below.
        db.saveChatMsg(new ChatItem(0, "bob", "bob", "", "", "2024-05-01 10:00:00", 0));
        db.saveChatMsg(new ChatItem(0, "bob", "bob", "", "hi", "2024-05-01 10:00:01", 0));
        assertEquals(1, db.getChatMsg("bob").size());
        // An empty chat name deletes nothing and returns 0; with a name, the return value is the
        // number of rows removed.
        assertEquals(0, db.delChatMsg(""));
        assertEquals(1, db.delChatMsg("bob"));
        assertEquals(0, db.getChatMsg("bob").size());
        db.saveChatMsg(new ChatItem(0, "bob", "bob", "", "for alice", "2024-05-01 10:00:02", 0));
        NewMsgDbHelper.getInstance(app()).saveNewMsg("bob");

        // The database is closed before the user changes, so the next getInstance is expected to
        // open the store of whoever is logged in at that point.
        db.closeDb();
        logIn("dave");
        // The other user's store is separate, so neither the message nor the unread mark saved
        // above is visible.
        assertEquals(0, MsgDbHelper.getInstance(app()).getChatMsg("bob").size());
        assertEquals(0, NewMsgDbHelper.getInstance(app()).getMsgCount("bob"));
        MsgDbHelper.getInstance(app()).closeDb();
        logIn("alice");
        assertEquals(1, MsgDbHelper.getInstance(app()).getChatMsg("bob").size());
        // clear empties the store of the logged-in user, so the chat summary is empty afterwards.
        MsgDbHelper.getInstance(app()).clear();
        assertEquals(0, MsgDbHelper.getInstance(app()).getLastMsg().size());
    }
}
