/*
 * Opens an existing SQLite file read-write from a folder and a file name joined with a slash.
 */
package com.zaltara.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

/**
 * 打开SD卡上的数据库
 */
public class DatabaseGetter {
	static String tag = "DatabaseGetter";

	/**
	 * Opens path/file read-write; null when it cannot be opened.
	 */
	public static SQLiteDatabase openDatabase(Context context, String path, String file) {
		try {
			// The flags do not include CREATE_IF_NECESSARY, so a missing file fails here; the
			// SQLiteException is logged and null returned, which callers must check.
			return SQLiteDatabase.openDatabase(path + "/" + file, null, SQLiteDatabase.OPEN_READWRITE);
		} catch (SQLiteException e) {
			Log.e(tag, "can not open " + path + "/" + file + ": " + e.getMessage());
			return null;
		}
	}
}
