/*
 * Tests XMPPHelper, the app's connection to the local chat server, against a second account held
 * by a ChatTestSupport Peer. Messages go out through sendMsg or sendMsgWithBase64 and the peer
 * reads them with next(); the peer's replies are stored by the helper and read back through
 * MsgDbHelper. Only a successful login through the helper puts the user into SessionManager and
 * allows sending. Group chat runs through a room on the server's conference service, and voice
 * clips travel as Base64 bodies with a fileName property.
 */
package com.valbetor.openfire.xmpp;

import static com.valbetor.openfire.ChatTestSupport.app;
import static com.valbetor.openfire.ChatTestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.util.Base64;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.valbetor.openfire.ChatTestSupport;
import com.valbetor.openfire.ChatTestSupport.Peer;
import com.valbetor.openfire.dao.MsgDbHelper;
import com.valbetor.openfire.dao.NewMsgDbHelper;
import com.valbetor.openfire.model.ChatItem;
import com.valbetor.openfire.sys.SessionManager;

/** The app's chat connection sends to and receives from another account on the local server. */
@RunWith(RobolectricTestRunner.class)
public class XMPPHelperTest {

    /**
     * Set only by tests that need a second account; tearDown closes it when present.
     */
    private Peer bob;

    @Before
    public void setUp() throws Exception {
        ChatTestSupport.reset();
    }

    @After
    public void tearDown() throws Exception {
        if (bob != null) bob.close();
        ChatTestSupport.reset();
    }

    private List<ChatItem> chat(String name) {
        // Reads from the message store, so it shows what the helper saved: at most the newest
        // fifteen messages, oldest first.
        return MsgDbHelper.getInstance(app()).getChatMsg(name);
    }

    @Test
    public void sendsAndReceivesBetweenTwoAccounts() throws Exception {
        List<Intent> announced = new ArrayList<>();
        // Collects the intents the app announces; two are awaited below, one after the sent
        // message and one after the reply.
        ChatTestSupport.announcements(announced);
        XMPPHelper helper = XMPPHelper.GetInstance(app());
        helper.login("alice", "alice123");
        assertEquals("alice", SessionManager.getInstance().getUser().getUserJid().getUserName());
        bob = new Peer("bob", "bob123");

        // sendMsg returns 1 when the message is sent; the last argument, 0, makes it a one-to-one
        // chat.
        assertEquals(1, helper.sendMsg("bob", "Hello Bob", "text", 0));
        Message got = bob.next();
        assertEquals("Hello Bob", got.getBody());
        // The sender's full Jid ends in a resource, so only the part before it is checked.
        assertTrue(got.getFrom().startsWith("alice@localhost/"));
        assertEquals("text", JivePropertiesManager.getProperty(got, "extend"));

        bob.send("alice", "Hi Alice", "text", null);
        await(() -> announced.size() == 2);
        List<ChatItem> items = chat("bob");
        assertEquals("Hello Bob", items.get(0).msg);
        // inOrOut 1 marks the sent message and 0 the received one, stored in the order they
        // happened.
        assertEquals(1, items.get(0).inOrOut);
        assertEquals("Hi Alice", items.get(1).msg);
        assertEquals(0, items.get(1).inOrOut);
        assertEquals("bob", items.get(1).username);
        // The received message also counts as one unread message in that chat.
        assertEquals(1, NewMsgDbHelper.getInstance(app()).getMsgCount("bob"));
        assertEquals(2, announced.size());
    }

    /** Nothing is sent before log-in; a wrong password is refused and leaves nobody logged in. */
    @Test
    public void sendingNeedsALogIn() throws Exception {
        XMPPHelper helper = XMPPHelper.GetInstance(app());
        // Before any login, sendMsg returns 0 instead of throwing.
        assertEquals(0, helper.sendMsg("bob", "too early", "text", 0));
        try {
            // A refused login throws either XMPPException or SmackException, so both are caught.
            helper.login("alice", "wrong");
            fail("logged in with a wrong password");
        } catch (XMPPException | org.jivesoftware.smack.SmackException e) {
            // refused by the server
        }
        // A failed login leaves no user in the session, and sending still returns 0.
        assertNull(SessionManager.getInstance().getUser());
        assertEquals(0, helper.sendMsg("bob", "still too early", "text", 0));
        assertTrue(XMPPHelper.isLeaving);
    }

    /** Group chats (chatType 1) go through a room; the room's echo of one's own message is not stored twice. */
    @Test
    public void groupChatInARoom() throws Exception {
        XMPPHelper helper = XMPPHelper.GetInstance(app());
        helper.login("alice", "alice123");
        // The helper joins the room before any message is sent, so the peer's room message below
        // reaches it.
        helper.joinRoom("team");
        bob = new Peer("bob", "bob123");
        // The peer joins the same room under the server's conference service, using bob as its
        // nickname.
        MultiUserChat room = MultiUserChatManager.getInstanceFor(bob.connection).getMultiUserChat("team@conference.localhost");
        room.join("bob");
        // chatType 1 sends to the room named team instead of to a user.
        assertEquals(1, helper.sendMsg("team", "Morning all", "text", 1));
        assertEquals("Morning all", bob.next().getBody());
        room.sendMessage("Morning Alice");
        // Two rows: the own message and the peer's. The room echoes the own message back, and the
        // echo is not stored a second time.
        await(() -> chat("team").size() == 2);
        List<ChatItem> items = chat("team");
        assertEquals(1, items.get(0).chatType);
        assertEquals(1, items.get(0).inOrOut);
        assertEquals("bob", items.get(1).username);
        assertEquals(0, items.get(1).inOrOut);
        // Waits a little longer so that a late echo would have shown up as a third row.
        Thread.sleep(300);
        assertEquals(2, chat("team").size());
    }

    /** A voice clip travels as base64 with its file name; the receiver keeps it as a file and stores the path. */
    @Test
    public void voiceClipsTravelAsFiles() throws Exception {
        XMPPHelper helper = XMPPHelper.GetInstance(app());
        helper.login("alice", "alice123");
        bob = new Peer("bob", "bob123");
        // A short byte array is enough, since its content is only compared.
        byte[] clip = "#!AMR\n0123456789".getBytes("US-ASCII");
        File mine = new File(app().getCacheDir(), "voice1.amr");
        Files.write(mine.toPath(), clip);
        // The second argument is the local file path, which becomes the stored message text; the
        // Base64 string becomes the body, and the file's name goes into the fileName property.
        assertEquals(1, helper.sendMsgWithBase64("bob", mine.getPath(), Base64.encodeToString(clip, Base64.NO_WRAP), "voice", 0));
        Message got = bob.next();
        assertArrayEquals(clip, Base64.decode(got.getBody(), Base64.DEFAULT));
        assertEquals("voice1.amr", JivePropertiesManager.getProperty(got, "fileName"));
        assertEquals(mine.getPath(), chat("bob").get(0).msg);

        byte[] reply = "#!AMR\nreply".getBytes("US-ASCII");
        // The fourth argument is the file name under which the receiver saves the clip.
        bob.send("alice", Base64.encodeToString(reply, Base64.NO_WRAP), "voice", "voice2.amr");
        await(() -> chat("bob").size() == 2);
        File received = new File(chat("bob").get(1).msg);
        // The receiver writes the clip into xmpp_sounds under the name it was sent with, and
        // stores that path as the message.
        assertEquals(new File(app().getExternalFilesDir("xmpp_sounds"), "voice2.amr"), received);
        assertArrayEquals(reply, Files.readAllBytes(received.toPath()));
    }
}
