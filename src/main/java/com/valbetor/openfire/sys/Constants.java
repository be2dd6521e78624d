package com.valbetor.openfire.sys;

/**
 * Where the chat's XMPP server is; the application sets these before the first connection.
 */
public class Constants {
	/** the XMPP domain (service name) of the users' jabber ids */
	public static String XmppDomain;
	/** the host name or address to connect to */
	public static String Host;
	public static int Port = 5222;
	/** the resource the client logs in with */
	public static String Resource;
}
