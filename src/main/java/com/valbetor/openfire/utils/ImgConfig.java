package com.valbetor.openfire.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.valbetor.openfire.R;
import com.valbetor.openfire.sys.Constants;
import com.valbetor.openfire.xmpp.XMPPHelper;

import org.jivesoftware.smack.SmackException.NoResponseException;
import org.jivesoftware.smack.SmackException.NotConnectedException;
import org.jivesoftware.smack.XMPPException.XMPPErrorException;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.vcardtemp.VCardManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Head images of chat users, read from the avatar of their vCard.
 */
public class ImgConfig {

	/** Decoded avatars by user name. */
	public static Map<String, Bitmap> bMap = new HashMap<String, Bitmap>();

	/** Users whose vCard was asked for already; a user without an avatar is not asked again. */
	private static final Set<String> asked = new HashSet<String>();

	/**
	 * Shows the user's avatar, loading the vCard from the server the first time (this waits for
	 * the server's reply); the default icon where there is none or the chat is not logged in.
	 */
	public static void showHeadImg(Context context, String username, ImageView imageView)
			throws NotConnectedException, XMPPErrorException, NoResponseException {
		Bitmap bitmap = bMap.get(username);
		if (bitmap == null || bitmap.isRecycled()) {
			imageView.setImageResource(R.drawable.default_icon);
			XMPPTCPConnection connection = XMPPHelper.GetInstance(context).getConnection();
			if (connection == null || !connection.isAuthenticated() || !asked.add(username)) {
				return;
			}
			byte[] avatar = VCardManager.getInstanceFor(connection).loadVCard(username + "@" + Constants.XmppDomain).getAvatar();
			bitmap = avatar == null ? null : BitmapFactory.decodeByteArray(avatar, 0, avatar.length);
			if (bitmap == null) {
				return;
			}
			bMap.put(username, bitmap);
			asked.remove(username);
		}
		imageView.setImageBitmap(bitmap);
	}
}
