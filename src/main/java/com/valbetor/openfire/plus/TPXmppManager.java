package com.valbetor.openfire.plus;

import android.content.Context;
import android.os.Handler;

import cn.valbetor.tiny.script.ScriptEmbedObject;

import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Function;
import com.eclipsesource.v8.V8Object;
import com.valbetor.openfire.dao.MsgDbHelper;
import com.valbetor.openfire.dao.NewMsgDbHelper;
import com.valbetor.openfire.model.ChatItem;
import com.valbetor.openfire.sys.SessionManager;
import com.valbetor.openfire.xmpp.XMPPHelper;

import java.util.List;

/**
 * The chat for script, as the class TPXmppManager:
 * <pre>
 * var xmpp = new TPXmppManager();
 * xmpp.success = function (jid) {...}; xmpp.error = function (message) {...};
 * xmpp.login(user, password);          // connects in the background, then success or error
 * xmpp.joinRoom(room);                 // receive a group chat's messages
 * xmpp.unreadCount(chatName); xmpp.totalUnreadCount();
 * xmpp.lastMessages();                 // the last message of each chat, newest chat first
 * xmpp.searchLastMessages(user);       // the same for chats with users whose name holds user
 * xmpp.delChatMsg(chatName);           // 1 when deleted
 * xmpp.clearMessages(); xmpp.logout();
 * </pre>
 * A message is {chatType, chatName, username, head, msg, sendDate, inOrOut, unread}.
 */
public class TPXmppManager extends ScriptEmbedObject {

	@Override
	public String getClassName() {
		return "TPXmppManager";
	}

	private Context context() {
		return tiny.getContext();
	}

	private static boolean loggedIn() {
		return SessionManager.getInstance().getUser() != null;
	}

	public void login(V8Object self, final String username, final String password) {
		final Context context = context();
		// the receiver's handle lasts only for this call: keep one for the reply
		final V8Object receiver = self.twin();
		final Handler handler = tiny.getHandler();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String failure = null;
				try {
					XMPPHelper.GetInstance(context).login(username, password);
				} catch (Exception e) {
					failure = String.valueOf(e.getMessage());
				}
				final String error = failure;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (error == null) {
							callBack("success", receiver, SessionManager.getInstance().getUser().getUserJid().getFullJid());
						} else {
							callBack("error", receiver, error);
						}
						receiver.release();
					}
				});
			}
		}).start();
	}

	private void callBack(String name, V8Object self, String value) {
		if (tiny == null || self.isReleased() || !self.contains(name)) {
			return;
		}
		Object function = self.get(name);
		if (function instanceof V8Function) {
			tiny.callFunction((V8Function) function, new Object[]{value});
			((V8Function) function).release();
		}
	}

	public void logout(V8Object self) {
		XMPPHelper.GetInstance(context()).logout();
	}

	public boolean joinRoom(V8Object self, String room) {
		try {
			XMPPHelper.GetInstance(context()).joinRoom(room);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public int unreadCount(V8Object self, String chatName) {
		return loggedIn() ? NewMsgDbHelper.getInstance(context()).getMsgCount(chatName) : 0;
	}

	public int totalUnreadCount(V8Object self) {
		return loggedIn() ? NewMsgDbHelper.getInstance(context()).getMsgCount() : 0;
	}

	public V8Array lastMessages(V8Object self) {
		return toArray(loggedIn() ? MsgDbHelper.getInstance(context()).getLastMsg() : null);
	}

	public V8Array searchLastMessages(V8Object self, String username) {
		return toArray(loggedIn() ? MsgDbHelper.getInstance(context()).getLastMsg(username) : null);
	}

	private V8Array toArray(List<ChatItem> items) {
		V8Array array = new V8Array(v8);
		if (items == null) {
			return array;
		}
		NewMsgDbHelper counts = NewMsgDbHelper.getInstance(context());
		for (ChatItem item : items) {
			V8Object object = new V8Object(v8);
			object.add("chatType", item.chatType);
			object.add("chatName", item.chatName);
			object.add("username", item.username);
			object.add("head", item.head);
			object.add("msg", item.msg);
			object.add("sendDate", item.sendDate);
			object.add("inOrOut", item.inOrOut);
			object.add("unread", counts.getMsgCount(item.chatName));
			array.push(object);
			object.release();
		}
		return array;
	}

	/** Deletes the chat's messages and its unread count. */
	public int delChatMsg(V8Object self, String chatName) {
		if (!loggedIn()) {
			return 0;
		}
		NewMsgDbHelper.getInstance(context()).delNewMsg(chatName);
		return MsgDbHelper.getInstance(context()).delChatMsg(chatName);
	}

	public void clearMessages(V8Object self) {
		if (loggedIn()) {
			MsgDbHelper.getInstance(context()).clear();
		}
	}
}
