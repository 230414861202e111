/*
 * Gives read-only access to an SQLite file. open() attaches the database, and each getter builds a
 * SELECT over the named table, binding any filter value as a parameter. A failed open, or a query
 * that throws SQLiteException, yields null rather than an exception, so callers must check the
 * cursor for null and close it.
 */
package com.smart.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

/**
 * 数据库查询：表名是查询的一部分，值作为参数；查询失败时返回null
 */
public class HDmain_DataBase {

	/**
	 * Null until open succeeds, and null again after a failed open; query then returns null for
	 * every call.
	 */
	private SQLiteDatabase mDatabase;

	public void open(String path) {
		// Reopens only when there is no open handle, so repeated calls keep the same connection.
		if (mDatabase == null || !mDatabase.isOpen()) {
			try {
				mDatabase = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
			} catch (SQLiteException e) {
				mDatabase = null;
			}
		}
	}

	private Cursor query(String sql, String... args) {
		if (mDatabase == null) {
			return null;
		}
		try {
			return mDatabase.rawQuery(sql, args);
		} catch (SQLiteException e) {
			return null;
		}
	}

	public Cursor GetVoiceUtil(String table) {
		// The table name is part of the SQL text and cannot be bound. A table that does not exist
		// makes rawQuery throw, which query turns into null.
		return query("SELECT * FROM " + table);
	}

	public Cursor GetAllInfo(String table, int count) {
		// The count is appended as a number, so GetAllInfo(t, 1) returns at most one row.
		return query("SELECT * FROM " + table + " LIMIT " + count);
	}

	public Cursor GetVoiceList(String table, String flag) {
		// The flag is bound to the placeholder, so its text is compared with Flag as a plain
		// value, whatever quotes it contains.
		return query("SELECT * FROM " + table + " WHERE Flag = ?", flag);
	}

	public Cursor GetVoiceList2(String table, String type) {
		return query("SELECT * FROM " + table + " WHERE Type = ?", type);
	}

	public Cursor GetAutoNum(String table, String autoNum) {
		return query("SELECT * FROM " + table + " WHERE AutoNum = ?", autoNum);
	}
}
