/*
 * Stores chat messages in a per-account SQLite database and reads them back as ChatItem lists. The
 * database file and its table are both named with the MD5 of the logged-in user's name.
 * getInstance fixes that suffix in a static field before it builds the single shared instance, so
 * it must be called while a user is logged in; closeDb clears the instance so that the next
 * getInstance uses the current user. Each row also stores the owner's plain name in whos, and the
 * reads filter on it.
 */
package com.valbetor.openfire.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valbetor.openfire.model.ChatItem;
import com.valbetor.openfire.sys.SessionManager;
import com.valbetor.openfire.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class MsgDbHelper {
	private static MsgDbHelper instance;
	/**
	 * Read by both the instance and SqlLiteHelper; it is set only while instance is null, so
	 * switching accounts requires closeDb first.
	 */
	private static String USER_NAME;
	
	private SqlLiteHelper helper;
	private SQLiteDatabase db;
	
	private final int SHOW_MSG_COUNT = 15;//单次加载的消息数目
	private final int MORE_MSG_COUNT = 10;
	
	/**
	 * Uses USER_NAME as it currently stands, so it is expected to run after getInstance has set
	 * it.
	 */
	public MsgDbHelper(Context context) {
		helper = new SqlLiteHelper(context);
		// The first time the database file is created, getWritableDatabase runs
		// SqlLiteHelper.onCreate.
		db = helper.getWritableDatabase();
	}

	public void closeDb(){
		db.close();
		helper.close();
		instance = null;
	}
	
	public static MsgDbHelper getInstance(Context context){
		if(instance == null){
			// If no user is logged in, this chain throws, because it is not null-checked here.
			USER_NAME = StringUtil.md5(SessionManager.getInstance().getUser().getUserJid().getUserName());
			instance = new MsgDbHelper(context);
		}
		return instance;
	}
	
	//用户存入对话消息
	public void saveChatMsg(ChatItem item){
		ContentValues values = new ContentValues();
		values.put("chatType", item.chatType);
		values.put("chatName", item.chatName);
		values.put("username", item.username);
		values.put("head", item.head);
		values.put("msg", item.msg);
		values.put("sendDate", item.sendDate);
		values.put("inOrOut", item.inOrOut);
		values.put("whos", SessionManager.getInstance().getUser().getUserJid().getUserName()); //whos 主人是account
		// insert returns -1 on failure rather than throwing, and that result is ignored; id is the
		// null-column hack, used only when values is empty.
		db.insert("chat"+USER_NAME, "id", values);
	}
	
	//固定条数  取消息
	public List<ChatItem> getChatMsg(String chatName){
		List<ChatItem> list = new ArrayList<ChatItem>();
		// Example: with rows holding ids 1 to 40 for a chat, the inner query takes ids 40 down to
		// 26 (15 rows) and the outer order returns them as 26 to 40, oldest first.
		String sql = "select a.chatType,a.chatName,a.username,a.head,a.msg,a.sendDate,a.inOrOut " +
				" from(select * from chat"+USER_NAME+" where chatName = ? and whos = ? order by id desc LIMIT " +SHOW_MSG_COUNT + ")" +
				"a order by a.id";
		// With no logged-in user, the query is skipped and an empty list is returned.
		if(null != SessionManager.getInstance().getUser() && null != SessionManager.getInstance().getUser().getUserJid() &&
				null != SessionManager.getInstance().getUser().getUserJid().getUserName()){
			Cursor cursor = db.rawQuery(sql,new String[]{chatName,SessionManager.getInstance().getUser().getUserJid().getUserName()});
			
			ChatItem item;
			while (cursor.moveToNext()) {
				item = new ChatItem(cursor.getInt(0), cursor.getString(1),
						cursor.getString(2), cursor.getString(3),
						cursor.getString(4), cursor.getString(5),
						cursor.getInt(6));
				// Rows with an empty msg are left out, so the list can hold fewer than 15 items;
				// msg has to be non-null here.
				if(!item.msg.equals("")){
					list.add(item);
				}				
			}
			cursor.close();
		}
		return list;
	}

	//分段获取语句,关键字limit
	public List<ChatItem> getChatMsgMore(int offSet, String chatName){
		List<ChatItem> list = new ArrayList<ChatItem>();
		// offSet counts the rows already loaded from the newest end: with ids 1 to 40 and offSet
		// 15, the inner query skips ids 40 to 26 and takes 25 to 16, which come back as 16 to 25.
		String sql = "select a.chatType,a.chatName,a.username,a.head,a.msg,a.sendDate,a.inOrOut " +
				" from(select * from chat"+USER_NAME+" where chatName = ? and whos = ? order by id desc LIMIT "+MORE_MSG_COUNT + " offset " + offSet +")" +
				"a order by a.id";
		if(null != SessionManager.getInstance().getUser() && null != SessionManager.getInstance().getUser().getUserJid() &&
				null != SessionManager.getInstance().getUser().getUserJid().getUserName()){
			Cursor cursor = db.rawQuery(sql,new String[]{chatName,SessionManager.getInstance().getUser().getUserJid().getUserName()});

			ChatItem item;
			while (cursor.moveToNext()) {
				item = new ChatItem(cursor.getInt(0), cursor.getString(1),
						cursor.getString(2), cursor.getString(3),
						cursor.getString(4), cursor.getString(5),
						cursor.getInt(6));
				if(!item.msg.equals("")){
					list.add(item);
				}				
			}
			cursor.close();
		}

		return list;
	}

	//获取最后一条消息
	public List<ChatItem> getLastMsg(){
		List<ChatItem> list = new ArrayList<ChatItem>();
		// The inner query picks the newest row of each chatName group, and the outer ordering then
		// sorts the groups by that row's id.
		String sql = "select chatType,chatName,username,head,msg,sendDate,inOrOut from  "
				+"chat"+USER_NAME+" where id in (select max(id) from chat"+USER_NAME
				+" where whos = ?  GROUP BY chatName) order by id desc";
		if(null != SessionManager.getInstance().getUser() && null != SessionManager.getInstance().getUser().getUserJid() &&
				null != SessionManager.getInstance().getUser().getUserJid().getUserName()){
			Cursor cursor = db.rawQuery(sql,new String[]{SessionManager.getInstance().getUser().getUserJid().getUserName()});
			while (cursor.moveToNext()) {
				list.add(new ChatItem(cursor.getInt(0), cursor.getString(1),
						cursor.getString(2), cursor.getString(3),
						cursor.getString(4), cursor.getString(5),
						cursor.getInt(6)));
			}
			cursor.close();
		}

		return list;
	}

	//获取存在关键字的聊天
	public List<ChatItem> getLastMsg(String username){
		List<ChatItem> list = new ArrayList<ChatItem>();
		// This is the same newest-row-per-chat query, but only rows whose username contains the
		// given text are considered, so each chat yields its newest matching row rather than its
		// newest row overall.
		String sql = "select chatType,chatName,username,head,msg,sendDate,inOrOut from  "
				+"chat"+USER_NAME+" where id in (select max(id) from chat"+USER_NAME
				+" where username like ? and whos = ?  GROUP BY chatName) order by id desc";
		// The username is wrapped in % for a substring LIKE match, which SQLite treats as
		// case-insensitive for ASCII letters.
		Cursor cursor = db.rawQuery(sql,new String[]{"%"+username+"%",SessionManager.getInstance().getUser().getUserJid().getUserName()});

		while (cursor.moveToNext()) {
			list.add(new ChatItem(cursor.getInt(0), cursor.getString(1),
					cursor.getString(2), cursor.getString(3),
					cursor.getString(4), cursor.getString(5),
					cursor.getInt(6)));
		}
		cursor.close();

		return list;
	}

	/** 删除消息 */
	public int delChatMsg(String chatName) {
		try {
			// Returns 1 for any non-empty name, whether or not rows matched; it returns 0 for null
			// or empty and -1 if the delete throws.
			if(chatName != null && !chatName.equals("")){
				db.delete("chat"+USER_NAME, "chatName=? and whos=?", new String[]{chatName,SessionManager.getInstance().getUser().getUserJid().getUserName()});
				return 1;
			}else{
				return 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/** 清除消息 */
	public void clear() {
		// AUTOINCREMENT ids start at 1, so id>0 matches every row, whatever its whos value.
		db.delete("chat"+USER_NAME, "id>?", new String[]{"0"});
	}

	/**
	 * An inner class so that it can read USER_NAME; the database file takes the same name as its
	 * only table.
	 */
	private class SqlLiteHelper extends SQLiteOpenHelper {
		private static final String DB_NAME = "chat";
		private static final int DB_VERSION = 1;
		public SqlLiteHelper(Context context) {
			super(context, DB_NAME + USER_NAME, null, DB_VERSION);
		}
		@Override
		public void onCreate(SQLiteDatabase db) {
			// AUTOINCREMENT keeps ids rising, which the paging order and the max(id) queries rely
			// on to mean newest.
			db.execSQL("CREATE TABLE  IF NOT EXISTS "+DB_NAME+USER_NAME+"( id INTEGER PRIMARY KEY AUTOINCREMENT," +
					"chatType INTEGER,chatName text,username text , " +
					"head text ,msg text,sendDate text,inOrOut INTEGER,whos text,i_filed INTEGER,t_field text)");
		}
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {
			// Any version change discards all stored messages, because the table is dropped and
			// rebuilt empty.
			dropTable(db);
			onCreate(db);
		}
		private void dropTable(SQLiteDatabase db) {
			db.execSQL("DROP TABLE IF EXISTS " + DB_NAME+USER_NAME);
		}
	}

}
