package com.valbetor.openfire.model;

/**
 * A user's jabber id together with the user name it starts with.
 */
public class Jid {

	private String fullJid;
	private String userName;

	public Jid(String fullJid, String userName) {
		this.fullJid = fullJid;
		this.userName = userName;
	}

	public String getFullJid() {
		return fullJid;
	}

	public String getUserName() {
		return userName;
	}
}
