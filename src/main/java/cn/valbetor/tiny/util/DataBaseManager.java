/*
 * Caches one manager per database name in a static map, each wrapping a SQLiteDatabase opened
 * through the application context. executeSql runs statements that return no rows and reports 1, 0
 * or -1; selectSql runs a query and copies every row into a column-name-to-value map, turning
 * blobs into Base64 text. Both methods are synchronized on the manager, so calls on one database
 * run one at a time.
 */
package cn.valbetor.tiny.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.valbetor.tiny.Tiny;
import cn.valbetor.tiny.log.TinyLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One SQLite database of the app's private storage per name, for the script DataBase object.
 * Statements come from the page; their values are bound as parameters.
 */
public class DataBaseManager {

	private static final String TAG = "DataBaseManager";

	/**
	 * Keyed by database name and guarded by the synchronized getInstances rather than by a lock of
	 * its own.
	 */
	private static final HashMap<String, DataBaseManager> instances = new HashMap<String, DataBaseManager>();

	private final SQLiteDatabase db;

	private DataBaseManager(Context context, String dbName) {
		db = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
	}

	public static synchronized DataBaseManager getInstances(Tiny tiny, String dbName) {
		DataBaseManager mgr = instances.get(dbName);
		// A closed database is replaced by a newly opened one under the same name, so the getter
		// never hands out a manager that was already closed.
		if (mgr == null || !mgr.db.isOpen()) {
			// The application context outlives any single activity, so the open database does not
			// hold on to one.
			mgr = new DataBaseManager(tiny.getContext().getApplicationContext(), dbName);
			instances.put(dbName, mgr);
		}
		return mgr;
	}

	public int executeSql(String sql) {
		return executeSql(sql, null);
	}

	/**
	 * @return 1 when the statement ran, 0 when the database is closed, -1 on an SQL error
	 */
	public synchronized int executeSql(String sql, Object[] args) {
		if (!db.isOpen()) {
			return 0;
		}
		try {
			if (args == null) {
				db.execSQL(sql);
			} else {
				// Values in args are bound to the ? placeholders in order.
				db.execSQL(sql, args);
			}
			return 1;
		} catch (Exception e) {
			TinyLog.e(TAG, "executeSql " + sql + ": " + e);
			return -1;
		}
	}

	public List<HashMap<String, Object>> selectSql(String sql) {
		return selectSql(sql, null);
	}

	/**
	 * The rows of a query, each a column name to value map; null when the query fails.
	 */
	public synchronized List<HashMap<String, Object>> selectSql(String sql, Object[] args) {
		if (!db.isOpen()) {
			return null;
		}
		String[] selectionArgs = null;
		if (args != null) {
			// rawQuery binds only strings, so each argument goes through toString; the Integer 5
			// is bound as "5" and a null stays null.
			selectionArgs = new String[args.length];
			for (int i = 0; i < args.length; i++) {
				selectionArgs[i] = args[i] == null ? null : args[i].toString();
			}
		}
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, selectionArgs);
			List<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
			// Column names are read once and values by index, so two columns with the same name
			// leave only the later value in the row map.
			String[] columns = cursor.getColumnNames();
			while (cursor.moveToNext()) {
				HashMap<String, Object> row = new HashMap<String, Object>();
				for (int i = 0; i < columns.length; i++) {
					switch (cursor.getType(i)) {
					case Cursor.FIELD_TYPE_INTEGER:
						row.put(columns[i], cursor.getLong(i));
						break;
					case Cursor.FIELD_TYPE_FLOAT:
						row.put(columns[i], cursor.getDouble(i));
						break;
					case Cursor.FIELD_TYPE_BLOB:
						// Blobs become Base64 text so that every map value is a Long, a Double, a
						// String or null.
						row.put(columns[i], Base64.encode(cursor.getBlob(i)));
						break;
					case Cursor.FIELD_TYPE_NULL:
						row.put(columns[i], null);
						break;
					default:
						row.put(columns[i], cursor.getString(i));
					}
				}
				rows.add(row);
			}
			return rows;
		} catch (Exception e) {
			TinyLog.e(TAG, "selectSql " + sql + ": " + e);
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
