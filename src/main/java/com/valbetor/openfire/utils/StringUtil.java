package com.valbetor.openfire.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text helpers of the chat: hashing, jabber ids and the link markup that a message may carry, for
 * example {@code <font color="#333333">Tap <a onclick="goto(page.tml)" style="color:#ff0000;text-decoration:underline">here</a></font>}.
 */
public class StringUtil {

	private static final Pattern HREF = Pattern.compile("<a\\s[^>]*onclick=\"goto\\(");
	private static final Pattern LINK_COLOR = Pattern.compile("<a\\s[^>]*style=\"color:\\s*(#[0-9a-fA-F]{6}(?:[0-9a-fA-F]{2})?)");
	private static final Pattern ANCHOR = Pattern.compile("<a\\s[^>]*>");
	private static final Pattern COLOR = Pattern.compile("color\\s*[:=]\\s*\"?(#[0-9a-fA-F]{6}(?:[0-9a-fA-F]{2})?)");

	/** The MD5 digest of the UTF-8 bytes as 32 lower-case hex digits. */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The user name of a jabber id: "alice@host/res" gives "alice"; text without '@' stays as it is. */
	public static String getUsername(String jid) {
		if (jid == null) {
			return null;
		}
		int at = jid.indexOf('@');
		return at < 0 ? jid : jid.substring(0, at);
	}

	/** Replaces each escape like {@code \u4f60} by the character it names. */
	public static String Unicode2GBK(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		int i = 0;
		while (i < text.length()) {
			char c = text.charAt(i);
			if (c == '\\' && i + 5 < text.length() && text.charAt(i + 1) == 'u' && isHex(text, i + 2, i + 6)) {
				sb.append((char) Integer.parseInt(text.substring(i + 2, i + 6), 16));
				i += 6;
			} else {
				sb.append(c);
				i++;
			}
		}
		return sb.toString();
	}

	private static boolean isHex(String text, int from, int to) {
		for (int i = from; i < to; i++) {
			if (Character.digit(text.charAt(i), 16) < 0) {
				return false;
			}
		}
		return true;
	}

	/** Whether the message holds a link written as {@code <a onclick="goto(...)" ...>}. */
	public static boolean macthHrefStr(String text) {
		return text != null && HREF.matcher(text).find();
	}

	/**
	 * The colours of a message with links: item 0 the colour of the text around the links, item 1
	 * the colour of the links; an item is null where the message names none.
	 */
	public static ArrayList<String> getMacthStrings(String text) {
		ArrayList<String> colors = new ArrayList<String>();
		Matcher outside = COLOR.matcher(ANCHOR.matcher(text).replaceAll(""));
		colors.add(outside.find() ? outside.group(1) : null);
		Matcher link = LINK_COLOR.matcher(text);
		colors.add(link.find() ? link.group(1) : null);
		return colors;
	}
}
