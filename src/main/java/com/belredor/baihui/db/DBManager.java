/*
 * Keeps a per-type search history in a local SQLite table, where the autoincrement _id gives
 * insertion order. addMenu moves a repeated keyword to the newest position, queryList and queryAll
 * read newest first, and deleteLineWithoutLast trims a cursor from queryAll down to MAX_COUNT
 * rows.
 */
package com.belredor.baihui.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索历史：每种类型（0 医院，1 科室，2 医生）一组关键字，新的在前
 */
public class DBManager {

	private static final String DB_NAME = "search_history.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE = "history";

	/**
	 * 每种类型保留的条数
	 */
	public static final int MAX_COUNT = 10;

	private SQLiteDatabase db;

	public DBManager(Context context) {
		// Opens the writable database once; passing the application context keeps the helper from
		// holding an activity.
		db = new DBHelper(context.getApplicationContext()).getWritableDatabase();
	}

	/**
	 * 记录关键字；已有的同类型关键字移到最新
	 */
	public void addMenu(String keyword, int type, String extra) {
		// Deleting the old row first means a repeated keyword of the same type ends up as one row
		// with a new, higher _id, so it sorts first.
		db.delete(TABLE, "keyword=? and type=?", new String[] {keyword, String.valueOf(type)});
		ContentValues values = new ContentValues();
		values.put("keyword", keyword);
		values.put("type", type);
		values.put("extra", extra);
		values.put("time", System.currentTimeMillis());
		db.insert(TABLE, null, values);
	}

	/**
	 * 某类型的关键字，新的在前
	 */
	public List<String> queryList(int type) {
		List<String> list = new ArrayList<String>();
		Cursor cursor = queryAll(type);
		while (cursor.moveToNext()) {
			list.add(cursor.getString(cursor.getColumnIndex("keyword")));
		}
		cursor.close();
		return list;
	}

	/**
	 * 某类型的全部记录（_id, keyword），新的在前；交给 deleteLineWithoutLast 或自行关闭
	 */
	public Cursor queryAll(int type) {
		// Ordering by _id rather than time follows insertion order; the caller owns the returned
		// cursor.
		return db.rawQuery("select _id, keyword from " + TABLE + " where type=? order by _id desc",
				new String[] {String.valueOf(type)});
	}

	/**
	 * 只保留 cursor 中最新的 MAX_COUNT 条，其余删除，并关闭 cursor
	 */
	public void deleteLineWithoutLast(Cursor cursor) {
		int index = 0;
		while (cursor.moveToNext()) {
			// Rows at index 0 to MAX_COUNT-1 are the newest and kept; for example 12 rows delete
			// the two oldest, at indexes 10 and 11.
			if (index >= MAX_COUNT) {
				long id = cursor.getLong(cursor.getColumnIndex("_id"));
				db.delete(TABLE, "_id=?", new String[] {String.valueOf(id)});
			}
			index++;
		}
		cursor.close();
	}

	/**
	 * 清空某类型的历史
	 */
	public void deleteAll(int type) {
		db.delete(TABLE, "type=?", new String[] {String.valueOf(type)});
	}

	private static class DBHelper extends SQLiteOpenHelper {

		DBHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("create table " + TABLE
					+ " (_id integer primary key autoincrement, keyword text, type integer, extra text, time integer)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("drop table if exists " + TABLE);
			onCreate(db);
		}
	}
}
