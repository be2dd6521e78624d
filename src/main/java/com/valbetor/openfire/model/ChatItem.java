package com.valbetor.openfire.model;

/**
 * One chat message as stored by MsgDbHelper and shown by ChatAdapter. The fields follow the
 * columns of the chat table.
 */
public class ChatItem {
	/** 0 one-to-one chat, 1 group chat */
	public int chatType;
	/** the other user's name, or the room name of a group chat */
	public String chatName;
	/** who wrote the message */
	public String username;
	/** path of the writer's head image, may be empty */
	public String head;
	/** the text, or the path of a received or sent image or voice file */
	public String msg;
	/** yyyy-MM-dd HH:mm:ss */
	public String sendDate;
	/** 0 received, 1 sent */
	public int inOrOut;

	public ChatItem(int chatType, String chatName, String username, String head, String msg, String sendDate, int inOrOut) {
		this.chatType = chatType;
		this.chatName = chatName;
		this.username = username;
		this.head = head;
		this.msg = msg;
		this.sendDate = sendDate;
		this.inOrOut = inOrOut;
	}
}
