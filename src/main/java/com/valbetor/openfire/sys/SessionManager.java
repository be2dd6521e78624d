package com.valbetor.openfire.sys;

import com.valbetor.openfire.model.User;

/**
 * Holds the user who is logged in to the chat; null while nobody is.
 */
public class SessionManager {

	private static SessionManager instance;

	private User user;

	public static synchronized SessionManager getInstance() {
		if (instance == null) {
			instance = new SessionManager();
		}
		return instance;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}
}
