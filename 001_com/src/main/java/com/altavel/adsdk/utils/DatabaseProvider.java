/*
 * Keeps one DatabaseHelper-backed instance tied to the application context; a call that brings a
 * different application context replaces it. Each method holds the instance's lock only for the
 * call itself, not while a returned Cursor is read, and the caller closes that Cursor.
 */
package com.altavel.adsdk.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * The SDK's access to adsdk.db (DatabaseHelper), one per application context, one call at a time.
 */
public class DatabaseProvider {
	private static DatabaseProvider instance;
	private final Context context;
	private final DatabaseHelper helper;

	private DatabaseProvider(Context context) {
		this.context = context;
		helper = new DatabaseHelper(context);
	}

	public static synchronized DatabaseProvider getDBProvider(Context context) {
		Context app = context.getApplicationContext();
		// Compares by identity; within one process the application context stays the same, so the
		// instance is reused.
		if (instance == null || instance.context != app) {
			instance = new DatabaseProvider(app);
		}
		return instance;
	}

	/**
	 * There is no grouping or having clause; a null orderBy leaves the database's own order.
	 */
	public synchronized Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String orderBy) {
		return helper.getReadableDatabase().query(table, columns, selection, selectionArgs, null, null, orderBy);
	}

	/**
	 * Returns the new row id, or -1 if SQLite could not insert the row.
	 */
	public synchronized long insert(String table, ContentValues values) {
		return helper.getWritableDatabase().insert(table, null, values);
	}

	/**
	 * Returns the number of rows changed, 0 if none matched.
	 */
	public synchronized int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		return helper.getWritableDatabase().update(table, values, whereClause, whereArgs);
	}
}
