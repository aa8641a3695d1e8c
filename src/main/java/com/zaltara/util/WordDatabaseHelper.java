/*
 * SQLiteOpenHelper for a single table named by TB_NAME, with an integer primary key and five
 * VARCHAR columns. insertSpecSMS writes one row per Word, and deleteSMS removes every row. Any
 * version change drops the table and creates it again.
 */
package com.zaltara.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zaltara.base.Word;

import java.util.List;
import java.util.Random;

public class WordDatabaseHelper extends SQLiteOpenHelper {
	// 数据表名称
	public static final String TB_NAME = "cooperation_sms";

	public static final String ADDRESS = "address";

	public static final String PERSON = "person";

	public static final String DATE = "date";

	public static final String STATUS = "status";

	/**
	 * id:数据表 主键
	 */
	public static final String ID = "id";

	public static final String THREAD_ID = "thread_id";

	public WordDatabaseHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder sql = new StringBuilder();

		sql.append("CREATE TABLE IF NOT EXISTS ");
		sql.append(TB_NAME);
		sql.append(" (");
		// These column names have to match the constants above, since inserts address columns
		// through them.
		sql.append("id INTEGER PRIMARY KEY,");
		sql.append("thread_id VARCHAR,");
		sql.append("address VARCHAR,");
		sql.append("person VARCHAR,");
		sql.append("date VARCHAR,");
		sql.append("status VARCHAR");
		sql.append(")");

		db.execSQL(sql.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade keeps no data: the table is dropped and created empty.
		db.execSQL("DROP TABLE IF EXISTS cooperation_sms");
		onCreate(db);
	}

	/**
	 * 将单词列表写入数据表
	 * 
	 * @param wordL 要写入的单词
	 * @return 写入的条数
	 */
	public int insertSpecSMS(List<Word> wordL) {
		SQLiteDatabase db = this.getWritableDatabase();
		int i = 0;
		for (Word word: wordL) {
			ContentValues values = new ContentValues();

			// Each row gets a new random int as its primary key, independent of the word.
			int id = new Random().nextInt();
			values.put(ID, Integer.valueOf(id));
			// The columns are filled as follows: word goes to thread_id, wordMean to date,
			// sentence to address and sentenceMean to person, and status is left empty.
			values.put(THREAD_ID, word.word);
			values.put(DATE, word.wordMean);
			values.put(ADDRESS, word.sentence);
			values.put(PERSON, word.sentenceMean);
			db.insert(TB_NAME, ID, values);
			// i rises on every pass whatever insert returns, so the result equals the number of
			// words in the list.
			i++;
		}
		db.close();
		return i;
	}

	/**
	 * 清除所有记录
	 */
	public int deleteSMS() {
		SQLiteDatabase db = this.getWritableDatabase();
		// A null where clause deletes every row, and the return value is the number removed.
		return db.delete(TB_NAME, null, null);
	}

}
