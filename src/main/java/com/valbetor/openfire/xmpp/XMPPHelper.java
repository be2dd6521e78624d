/*
 * Keeps one Smack TCP connection per process through the GetInstance singleton and builds
 * everything on it. login must succeed before joinRoom or sending works. send and receive both
 * write to MsgDbHelper and broadcast NEW_MESSAGE, and receive also counts the message with
 * NewMsgDbHelper. One-to-one messages reach receive through a ChatManagerListener that puts
 * chatMessageListener on every chat, and group messages arrive through one RoomListener per room.
 * The connection listener tracks isLeaving and rejoins the remembered rooms after a reconnection.
 * login, logout, joinRoom, send and receive share the object's lock.
 */
package com.valbetor.openfire.xmpp;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.valbetor.tiny.log.TinyLog;

import com.valbetor.openfire.dao.MsgDbHelper;
import com.valbetor.openfire.dao.NewMsgDbHelper;
import com.valbetor.openfire.model.ChatItem;
import com.valbetor.openfire.model.Jid;
import com.valbetor.openfire.model.User;
import com.valbetor.openfire.sys.Constants;
import com.valbetor.openfire.sys.SessionManager;
import com.valbetor.openfire.utils.DateUtil;
import com.valbetor.openfire.utils.FileUtil;
import com.valbetor.openfire.utils.StringUtil;

import org.jivesoftware.smack.AbstractConnectionListener;
import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.chat.ChatManagerListener;
import org.jivesoftware.smack.chat.ChatMessageListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.vcardtemp.VCardManager;
import org.jxmpp.util.XmppStringUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The chat's XMPP connection: log in to the server that Constants names, send one-to-one
 * (chatType 0) and group (chatType 1, a room of the conference service) messages, and store the
 * messages sent and received through MsgDbHelper, counting received ones in NewMsgDbHelper and
 * announcing each with the local broadcast NEW_MESSAGE.
 *
 * A message carries its kind in the property "extend" ("text", "gif", "voice", ...). A file is
 * sent as base64 text in the body with its name in the property "fileName"; the receiver writes it
 * to a file and stores the file's path as the message.
 */
public class XMPPHelper {
	private static final String TAG = "muc";

	public static final String NEW_MESSAGE = "NEW_MESSAGE";

	/** True while the connection is closed or being re-established; sending waits for it. */
	public static volatile boolean isLeaving = true;

	private static XMPPHelper instance;

	private final Context context;
	private XMPPTCPConnection connection;
	private String userName;
	/**
	 * One Chat per full JID, created on the first send and reused; emptied on logout.
	 */
	private final Map<String, Chat> chats = new HashMap<String, Chat>();
	/**
	 * Room names in join order. A name is added only once, which both limits each room to one
	 * RoomListener and lists what to rejoin after a reconnection.
	 */
	private final Set<String> rooms = new LinkedHashSet<String>();

	private XMPPHelper(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized XMPPHelper GetInstance(Context context) {
		if (instance == null) {
			instance = new XMPPHelper(context);
		}
		return instance;
	}

	public XMPPTCPConnection getConnection() {
		return connection;
	}

	/**
	 * Connects and logs in (blocking), then makes the user the session's user, read from the own
	 * vCard where the server has one. Another user logged in before is logged out first.
	 */
	public synchronized void login(String username, String password) throws SmackException, IOException, XMPPException {
		// Clears any earlier connection, chats, rooms and user before the new connection is made.
		logout();
		XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
				.setServiceName(Constants.XmppDomain)
				.setHost(Constants.Host)
				.setPort(Constants.Port)
				.setResource(Constants.Resource)
				.setSecurityMode(SecurityMode.disabled)
				.build();
		XMPPTCPConnection conn = new XMPPTCPConnection(config);
		conn.addConnectionListener(connectionListener);
		ChatManager.getInstanceFor(conn).addChatListener(chatManagerListener);
		conn.connect();
		try {
			conn.login(username, password);
		} catch (SmackException | IOException | XMPPException e) {
			// A failed login closes the socket. connection stays null because logout cleared it,
			// so sending returns 0.
			conn.disconnect();
			throw e;
		}
		ReconnectionManager.getInstanceFor(conn).enableAutomaticReconnection();
		connection = conn;
		userName = username;

		User user;
		try {
			user = new User(VCardManager.getInstanceFor(conn).loadVCard());
		} catch (XMPPException.XMPPErrorException e) {
			// no vCard stored for this user
			user = new User();
		}
		// Without a JID from the vCard, the user gets the connection's own address as getUser
		// reports it, and the login name.
		if (user.getUserJid() == null) {
			user.setUserJid(new Jid(conn.getUser(), username));
		}
		user.setPswd(password);
		SessionManager.getInstance().setUser(user);
		isLeaving = false;
	}

	/** Leaves the rooms, disconnects and closes the user's message store. */
	public synchronized void logout() {
		if (connection != null) {
			XMPPTCPConnection conn = connection;
			// Cleared before disconnecting, so the connection listener's check conn != connection
			// treats a late event from the old connection as foreign.
			connection = null;
			// Reconnection is disabled first so the manager does not reopen the connection that
			// disconnect just closed.
			ReconnectionManager.getInstanceFor(conn).disableAutomaticReconnection();
			conn.disconnect();
		}
		chats.clear();
		rooms.clear();
		isLeaving = true;
		// The message store is closed only when a user was logged in, so a logout before any login
		// leaves it alone.
		if (SessionManager.getInstance().getUser() != null) {
			MsgDbHelper.getInstance(context).closeDb();
			SessionManager.getInstance().setUser(null);
		}
	}

	/** Enters the group chat (room) so that its messages are received; rooms are entered again after a reconnection. */
	public synchronized MultiUserChat joinRoom(String roomName) throws SmackException, XMPPException {
		// Needs a logged-in connection; roomJid turns the room name into a JID of the conference
		// service.
		MultiUserChat muc = MultiUserChatManager.getInstanceFor(connection).getMultiUserChat(roomJid(roomName));
		if (!muc.isJoined()) {
			if (rooms.add(roomName)) {
				muc.addMessageListener(new RoomListener(roomName));
			}
			DiscussionHistory history = new DiscussionHistory();
			// No history is requested, so joining or rejoining does not receive, and store again,
			// messages the room already sent.
			history.setMaxStanzas(0);
			// The nickname is the login name, which RoomListener compares against to skip the
			// user's own echoed messages.
			muc.join(userName, null, history, connection.getPacketReplyTimeout());
		}
		return muc;
	}

	/** Sends a text (or "[/gNNN]" gif) message; 1 when it was sent, else 0. */
	public int sendMsg(String chatName, String msg, String extend, int chatType) {
		return send(chatName, msg, msg, extend, null, chatType);
	}

	/** Sends the file at filePath, given as base64; 1 when it was sent, else 0. */
	public int sendMsgWithBase64(String chatName, String filePath, String base64, String extend, int chatType) {
		if (base64 == null) {
			return 0;
		}
		// The body carries the base64 content while the store keeps the local path. Only the
		// file's name, not its directories, goes in the property.
		return send(chatName, base64, filePath, extend, new File(filePath).getName(), chatType);
	}

	private synchronized int send(String chatName, String body, String stored, String extend, String fileName, int chatType) {
		if (connection == null || !connection.isAuthenticated()) {
			return 0;
		}
		try {
			Message message = new Message();
			message.setBody(body);
			JivePropertiesManager.addProperty(message, "extend", extend);
			if (fileName != null) {
				JivePropertiesManager.addProperty(message, "fileName", fileName);
			}
			if (chatType == 1) {
				joinRoom(chatName).sendMessage(message);
			} else {
				// A plain name such as "bob" becomes "bob@" followed by the XMPP domain; a name
				// with "@" is used as is.
				String jid = userJid(chatName);
				Chat chat = chats.get(jid);
				if (chat == null) {
					chat = ChatManager.getInstanceFor(connection).createChat(jid);
					chats.put(jid, chat);
				}
				chat.sendMessage(message);
			}
		} catch (SmackException | XMPPException e) {
			TinyLog.e(TAG, "send failed: " + e);
			return 0;
		}
		// Stored only after a send that threw nothing, with the user as sender and 1 where receive
		// stores 0.
		MsgDbHelper.getInstance(context).saveChatMsg(new ChatItem(chatType, chatName, userName, "", stored, DateUtil.now(), 1));
		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(NEW_MESSAGE));
		return 1;
	}

	private synchronized void receive(int chatType, String chatName, String from, Message message) {
		if (SessionManager.getInstance().getUser() == null) {
			return;
		}
		String msg = message.getBody();
		Object fileName = JivePropertiesManager.getProperty(message, "fileName");
		if (fileName != null) {
			String dir = "voice".equals(JivePropertiesManager.getProperty(message, "extend")) ? "xmpp_sounds" : "xmpp_images";
			// Only the last part of the sender's file name is kept, so the file lands directly in
			// the chosen directory.
			File file = new File(context.getExternalFilesDir(dir), new File(fileName.toString()).getName());
			// If the file cannot be written, the message is neither stored, counted nor announced.
			if (!FileUtil.saveBase64ToFile(msg, file)) {
				return;
			}
			msg = file.getPath();
		}
		MsgDbHelper.getInstance(context).saveChatMsg(new ChatItem(chatType, chatName, from, "", msg, DateUtil.now(), 0));
		NewMsgDbHelper.getInstance(context).saveNewMsg(chatName);
		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(NEW_MESSAGE));
	}

	private static String userJid(String name) {
		return name.contains("@") ? name : name + "@" + Constants.XmppDomain;
	}

	private static String roomJid(String name) {
		return name.contains("@") ? name : name + "@conference." + Constants.XmppDomain;
	}

	private final ChatMessageListener chatMessageListener = new ChatMessageListener() {
		@Override
		public void processMessage(Chat chat, Message message) {
			if (message.getBody() == null || message.getType() == Message.Type.error) {
				return;
			}
			// The sender's user name serves as both chat name and sender, so replies collect under
			// the peer's name.
			String from = StringUtil.getUsername(message.getFrom());
			receive(0, from, from, message);
		}
	};

	private final ChatManagerListener chatManagerListener = new ChatManagerListener() {
		@Override
		public void chatCreated(Chat chat, boolean createdLocally) {
			// Every chat, whether created by send or opened by the peer, gets the one message
			// listener.
			chat.addMessageListener(chatMessageListener);
		}
	};

	/** Group messages of one room; the room echoes the user's own messages, which are stored already. */
	private class RoomListener implements MessageListener {
		private final String roomName;

		RoomListener(String roomName) {
			this.roomName = roomName;
		}

		@Override
		public void processMessage(Message message) {
			// In a room the sender's nickname is the resource of the from address,
			// room@service/nick; messages from the room itself have none and are skipped.
			String nick = XmppStringUtils.parseResource(message.getFrom());
			if (message.getBody() == null || nick == null || nick.isEmpty() || nick.equals(userName)) {
				return;
			}
			receive(1, roomName, nick, message);
		}
	}

	private final AbstractConnectionListener connectionListener = new AbstractConnectionListener() {
		@Override
		public void authenticated(XMPPConnection conn, boolean resumed) {
			isLeaving = false;
			// A resumed stream keeps its room presence, and an event from a connection other than
			// the current one is ignored.
			if (conn != connection || resumed) {
				return;
			}
			// a reconnection: enter the rooms again
			for (String room : rooms.toArray(new String[0])) {
				try {
					MultiUserChat muc = MultiUserChatManager.getInstanceFor(conn).getMultiUserChat(roomJid(room));
					DiscussionHistory history = new DiscussionHistory();
					history.setMaxStanzas(0);
					muc.join(userName, null, history, conn.getPacketReplyTimeout());
				} catch (SmackException | XMPPException e) {
					TinyLog.e(TAG, "rejoin " + room + " failed: " + e);
				}
			}
		}

		@Override
		public void connectionClosed() {
			isLeaving = true;
		}

		@Override
		public void connectionClosedOnError(Exception e) {
			isLeaving = true;
		}

		@Override
		public void reconnectingIn(int seconds) {
			isLeaving = true;
		}
	};
}
