/*
 * Shared setup for chat tests that run against a local XMPP server. reset() writes the server
 * settings into Constants and uses reflection to clear the chat's static singletons, logging out
 * or closing any instance an earlier test left, so later getInstance calls build fresh objects.
 * announcements() and await() let a test watch the app's local broadcasts and pump the main looper
 * until a condition holds. Peer is a separate Smack connection that plays the other side of a chat
 * and queues every message with a body that reaches it.
 */
package com.valbetor.openfire;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.robolectric.RuntimeEnvironment;

import cn.valbetor.tiny.TinyTestSupport;

import com.valbetor.openfire.dao.MsgDbHelper;
import com.valbetor.openfire.dao.NewMsgDbHelper;
import com.valbetor.openfire.sys.Constants;
import com.valbetor.openfire.sys.SessionManager;
import com.valbetor.openfire.utils.ImgConfig;
import com.valbetor.openfire.xmpp.XMPPHelper;

/**
 * Chat test helper. The chat's server is the prosody on this machine (127.0.0.1:5222, domain
 * localhost, accounts alice/alice123 and bob/bob123; .ci/run starts it): reset() points the chat's
 * setting (sys.Constants) at it and drops what an earlier test's application left in the chat's
 * singletons. Peer is the other person in a chat, a plain XMPP client the test drives.
 */
public class ChatTestSupport {

    public static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void reset() throws Exception {
        Constants.XmppDomain = "localhost";
        Constants.Host = "127.0.0.1";
        Constants.Port = 5222;
        Constants.Resource = "Android";
        // set() clears the field and hands back the earlier instance; null means no earlier test
        // created one, so there is nothing to log out.
        XMPPHelper helper = (XMPPHelper) set(XMPPHelper.class, "instance", null);
        if (helper != null) helper.logout();
        MsgDbHelper db = (MsgDbHelper) set(MsgDbHelper.class, "instance", null);
        if (db != null) db.closeDb();
        set(NewMsgDbHelper.class, "instance", null);
        set(LocalBroadcastManager.class, "mInstance", null);
        SessionManager.getInstance().setUser(null);
        ImgConfig.bMap.clear();
        ((java.util.Set<?>) get(ImgConfig.class, "asked")).clear();
    }

    /**
     * Reads a static field by its declared name, so the receiver is null; getDeclaredField does
     * not search superclasses and throws NoSuchFieldException if the name is absent.
     */
    private static Object get(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /**
     * Swaps a static field's value and returns the previous one, so the caller can still shut down
     * the object it replaced.
     */
    private static Object set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        Object old = field.get(null);
        field.set(null, value);
        return old;
    }

    /** Collects the app's local NEW_MESSAGE broadcasts. */
    public static void announcements(final List<Intent> into) {
        // The receiver is never unregistered here; it stays until reset() replaces the broadcast
        // manager.
        LocalBroadcastManager.getInstance(app()).registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                into.add(intent);
            }
        }, new IntentFilter(XMPPHelper.NEW_MESSAGE));
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    public static void await(TinyTestSupport.Condition condition) throws InterruptedException {
        // At most 1000 rounds with a 10 ms sleep each, about 10 s plus idle time. A timeout throws
        // nothing, so the caller's own assertion has to report the failure.
        for (int i = 0; i < 1000 && !condition.holds(); i++) {
            TinyTestSupport.idle();
            Thread.sleep(10);
        }
        // Runs the looper once more after the loop ends, so work posted on the last round is
        // handled whether the condition held or time ran out.
        TinyTestSupport.idle();
    }

    /** The other person: logged in on its own connection, receiving every message sent to it. */
    public static class Peer implements AutoCloseable {
        public final XMPPTCPConnection connection;
        public final LinkedBlockingQueue<Message> received = new LinkedBlockingQueue<>();

        public Peer(String user, String password) throws Exception {
            // Connects to the same server and domain as the app, with security disabled and
            // resource "test".
            connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                    .setServiceName("localhost").setHost("127.0.0.1").setPort(5222).setResource("test")
                    .setSecurityMode(SecurityMode.disabled).build());
            // The filter admits only Message stanzas that carry a body, which makes the cast safe
            // and skips body-less messages. The listener is added before connecting, so no message
            // arriving after login is missed.
            connection.addAsyncStanzaListener(stanza -> received.add((Message) stanza),
                    stanza -> stanza instanceof Message && ((Message) stanza).getBody() != null);
            connection.connect();
            connection.login(user, password);
        }

        /** The next message that reaches the peer (waits up to 10 s). */
        public Message next() throws InterruptedException {
            // poll returns null after 10 s with nothing queued; turning that into an
            // AssertionError fails the test instead of handing back null.
            Message message = received.poll(10, TimeUnit.SECONDS);
            if (message == null) throw new AssertionError("no message arrived");
            return message;
        }

        /** Sends a chat message as the app's client would: body and kind ("extend"), a file's name. */
        public void send(String to, String body, String extend, String fileName) throws Exception {
            Message message = new Message();
            message.setBody(body);
            // The kind travels as a Jive property on the message; fileName is added only when it
            // is non-null.
            JivePropertiesManager.addProperty(message, "extend", extend);
            if (fileName != null) JivePropertiesManager.addProperty(message, "fileName", fileName);
            // "@localhost" is appended, so `to` is a bare user name such as "alice". Each call
            // creates a new Chat for the message.
            ChatManager.getInstanceFor(connection).createChat(to + "@localhost").sendMessage(message);
        }

        @Override
        public void close() {
            connection.disconnect();
        }
    }
}
