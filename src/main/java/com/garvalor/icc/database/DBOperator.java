/*
 * Stores robot and agent chat lines in two identical SQLite tables through one shared helper, and
 * returns them a page at a time. Callers insert lines with a numeric string id. They then page
 * backwards by passing the id of the oldest row of the previous page to getRobotList or
 * getChatList. Every id is parsed with Long.parseLong, so a non-numeric id throws
 * NumberFormatException.
 */
package com.garvalor.icc.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 聊天记录存储：robot 表存机器人对话，chat 表存人工对话。
 * id 为 System.currentTimeMillis() 字符串，存成整数以便按数值比较。
 * 所有实例共用一个 SQLiteOpenHelper（同一连接可跨线程使用），不必关闭。
 */
public class DBOperator {
	private static final String DB_NAME = "icc.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE_ROBOT = "robot";
	private static final String TABLE_CHAT = "chat";
	/** 每页条数 */
	private static final int PAGE_SIZE = 10;

	/**
	 * The shared helper and the context it was built from. Both change only under the DBOperator
	 * class lock.
	 */
	private static DBHelper sHelper;
	private static Context sContext;

	private final DBHelper helper;

	public DBOperator(Context context) {
		// When getApplicationContext returns null, the given context is used instead.
		Context app = context.getApplicationContext();
		if (app == null) {
			app = context;
		}
		synchronized (DBOperator.class) {
			// 应用上下文变了（如测试里换了 Application）就重新建 helper
			if (sHelper == null || sContext != app) {
				sHelper = new DBHelper(app);
				sContext = app;
			}
			helper = sHelper;
		}
	}

	public void insertRobot(String id, int style, String content, String date) {
		insert(TABLE_ROBOT, id, style, content, date);
	}

	public void insertChat(String id, int style, String content, String date) {
		insert(TABLE_CHAT, id, style, content, date);
	}

	/** 一页机器人记录，新的在前；lastid 为 null 取最新一页，否则取 id 比它小的 */
	public List<HashMap<String, Object>> getRobotList(String lastid) {
		return query(TABLE_ROBOT, lastid);
	}

	public List<HashMap<String, Object>> getChatList(String lastid) {
		return query(TABLE_CHAT, lastid);
	}

	/** id 为 null 时删除全部 */
	public void deleteRobot(String id) {
		delete(TABLE_ROBOT, id);
	}

	public void deleteChat(String id) {
		delete(TABLE_CHAT, id);
	}

	private void insert(String table, String id, int style, String content, String date) {
		ContentValues values = new ContentValues();
		// Parsing to long makes ids compare as numbers, so 999 sorts below 1000 rather than after
		// it as text would.
		values.put("id", Long.parseLong(id));
		values.put("style", style);
		values.put("content", content);
		values.put("date", date);
		helper.getWritableDatabase().insert(table, null, values);
	}

	private List<HashMap<String, Object>> query(String table, String lastid) {
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		// With no lastid there is no WHERE clause and the newest PAGE_SIZE rows come back. Rows
		// with equal ids fall back to rowid, so later inserts come first.
		String where = null;
		String[] args = null;
		if (lastid != null) {
			where = "id < ?";
			// The round trip through Long checks that the cursor is numeric and drops leading
			// zeros; for example, "0123" becomes "123".
			args = new String[] { String.valueOf(Long.parseLong(lastid)) };
		}
		// 新的在前：调用方从末尾往前遍历，末行（本页最旧）作为下一页的游标
		Cursor c = helper.getReadableDatabase().query(table,
				new String[] { "id", "style", "content", "date" }, where, args,
				null, null, "id DESC, rowid DESC", String.valueOf(PAGE_SIZE));
		try {
			while (c.moveToNext()) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("id", String.valueOf(c.getLong(0)));
				map.put("style", Integer.valueOf(c.getInt(1)));
				map.put("content", c.getString(2));
				map.put("date", c.getString(3));
				list.add(map);
			}
		} finally {
			// Closed in finally so a failing getter does not leak the cursor.
			c.close();
		}
		return list;
	}

	private void delete(String table, String id) {
		SQLiteDatabase db = helper.getWritableDatabase();
		if (id == null) {
			// A null selection deletes every row of the table.
			db.delete(table, null, null);
		} else {
			db.delete(table, "id = ?", new String[] { String.valueOf(Long.parseLong(id)) });
		}
	}

	static class DBHelper extends SQLiteOpenHelper {
		DBHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The tables have no key or index. The INTEGER id column keeps the numeric comparison
			// that query relies on.
			db.execSQL("CREATE TABLE " + TABLE_ROBOT
					+ " (id INTEGER, style INTEGER, content TEXT, date TEXT)");
			db.execSQL("CREATE TABLE " + TABLE_CHAT
					+ " (id INTEGER, style INTEGER, content TEXT, date TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
