package com.valbetor.openfire.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valbetor.openfire.sys.SessionManager;

/**
 * Counts of unread (received, not yet seen) messages by chat, kept for the logged-in user.
 */
public class NewMsgDbHelper {
	private static NewMsgDbHelper instance;

	private SQLiteDatabase db;

	private NewMsgDbHelper(Context context) {
		db = new SqlLiteHelper(context).getWritableDatabase();
	}

	public static synchronized NewMsgDbHelper getInstance(Context context) {
		if (instance == null) {
			instance = new NewMsgDbHelper(context.getApplicationContext());
		}
		return instance;
	}

	private static String owner() {
		return SessionManager.getInstance().getUser() == null ? ""
				: SessionManager.getInstance().getUser().getUserJid().getUserName();
	}

	/** Counts one more unread message in the chat. */
	public synchronized void saveNewMsg(String chatName) {
		int count = getMsgCount(chatName);
		ContentValues values = new ContentValues();
		values.put("msgCount", count + 1);
		if (count == 0) {
			values.put("chatName", chatName);
			values.put("whos", owner());
			db.insert("newMsg", null, values);
		} else {
			db.update("newMsg", values, "chatName=? and whos=?", new String[]{chatName, owner()});
		}
	}

	/** The number of unread messages in the chat. */
	public int getMsgCount(String chatName) {
		Cursor cursor = db.rawQuery("select msgCount from newMsg where chatName=? and whos=?", new String[]{chatName, owner()});
		try {
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			cursor.close();
		}
	}

	/** The number of unread messages in all chats. */
	public int getMsgCount() {
		Cursor cursor = db.rawQuery("select sum(msgCount) from newMsg where whos=?", new String[]{owner()});
		try {
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			cursor.close();
		}
	}

	/** Marks the chat's messages as seen. */
	public synchronized void delNewMsg(String chatName) {
		db.delete("newMsg", "chatName=? and whos=?", new String[]{chatName, owner()});
	}

	private static class SqlLiteHelper extends SQLiteOpenHelper {
		SqlLiteHelper(Context context) {
			super(context, "newMsg", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE IF NOT EXISTS newMsg (id INTEGER PRIMARY KEY AUTOINCREMENT, chatName text, msgCount INTEGER, whos text)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
