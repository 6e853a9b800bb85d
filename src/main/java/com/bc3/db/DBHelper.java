/*
 * Opens the SQLite file cache2.db in a bc3 folder on external storage and creates the
 * cache_box_user table the first time the file is created; the schema is at version 1 and the
 * upgrade step does nothing.
 */
package com.bc3.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

//扩展自SQLiteOpenHelper这个父类，帮助完成数据库创建和更新
public class DBHelper extends SQLiteOpenHelper {
	private final static String FILE_SAVEPATH = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/bc3/";
	/**
	 * An absolute path makes SQLiteOpenHelper use this exact file rather than a file in the app's
	 * own database folder.
	 */
	private final static String DATABASE_NAME = FILE_SAVEPATH + "cache2.db";// 手机内存卡的路径
	private final static int DATABASE_VERSION = 1;

	// 构造函数，用于创建数据库
	public DBHelper(Context context) {
		// No file is opened here; the file and table appear on the first getWritableDatabase call.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	// 创建数据库后，对数据库的操作
	public void onCreate(SQLiteDatabase db) {
		// The columns match BoxUserItem's fields one for one, with an extra autoincrement id as
		// the row key.
		db.execSQL("CREATE TABLE IF NOT EXISTS cache_box_user(id INTEGER PRIMARY KEY AUTOINCREMENT, from_id INTEGER, to_id INTEGER, from_nickname VARCHAR, from_ava80 VARCHAR, from_gendar INTEGER, from_school VARCHAR, to_nickname VARCHAR, to_ava80 VARCHAR, to_gendar INTEGER, to_school VARCHAR)");
	}

	// 版本更新时相应本表操作
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
