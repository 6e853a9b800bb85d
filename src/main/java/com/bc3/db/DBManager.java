/*
 * Caches BoxUserItem rows in cache_box_user through one writable database opened in the
 * constructor and shared by both methods. Insert stores a row only when no row with the same
 * from_id and to_id exists, so that pair acts as a key. Select returns every row where a given id
 * appears on either side.
 */
package com.bc3.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DBManager {
	private static final String TABLE_CACHE_BOX_USER = "cache_box_user";
	private SQLiteDatabase db;// 获取SQLiteDatabase实例
	private DBHelper helper;

	public DBManager(Context context) {
		helper = new DBHelper(context);
		// The first call creates the file and runs DBHelper.onCreate.
		db = helper.getWritableDatabase();
	}

	public void Insert(BoxUserItem item) {
		// Direction matters: (1,2) and (2,1) are different pairs, so both can be stored.
		int count = 0;
		Cursor c = db.rawQuery("select count(*) from " + TABLE_CACHE_BOX_USER
				+ " where from_id = ? and to_id = ?", new String[] {
				Integer.toString(item.from_id), Integer.toString(item.to_id) });
		// count(*) always returns one row, so count stays 0 only when no row matches.
		if (c.moveToNext()) {
			count = c.getInt(0);
		}
		c.close();

		// A pair that already exists is left as it is, and its nickname, avatar and school are not
		// updated.
		if (count == 0) {
			// 生成ContentValues对象
			ContentValues cv = new ContentValues();
			// 向该对象中插入键值对，其中键是列名，值是希望插入到这一列的值，值必须和数据库当中的数据类型一致
			cv.put("from_id", item.from_id);
			cv.put("to_id", item.to_id);
			cv.put("from_nickname", item.from_nickname);
			cv.put("from_ava80", item.from_ava80);
			cv.put("from_gendar", item.from_gendar);
			cv.put("from_school", item.from_school);
			cv.put("to_nickname", item.to_nickname);
			cv.put("to_ava80", item.to_ava80);
			cv.put("to_gendar", item.to_gendar);
			cv.put("to_school", item.to_school);

			// 插入ContentValues对象
			db.insert(TABLE_CACHE_BOX_USER, null, cv);
		}
	}

	public List<BoxUserItem> Select(int myself_id) {
		List<BoxUserItem> list = new ArrayList<BoxUserItem>();
		// With myself_id 5, rows (5,9) and (9,5) both match, and without ORDER BY the row order is
		// not fixed.
		Cursor c = db.rawQuery("select * from " + TABLE_CACHE_BOX_USER
				+ " where to_id = ? or from_id = ?", new String[] {
				Integer.toString(myself_id), Integer.toString(myself_id) });
		while (c.moveToNext()) {
			BoxUserItem obj = new BoxUserItem();
			// Columns are looked up by name, so their order in the table does not matter.
			obj.from_id = c.getInt(c.getColumnIndex("from_id"));
			obj.to_id = c.getInt(c.getColumnIndex("to_id"));
			obj.from_nickname = c.getString(c.getColumnIndex("from_nickname"));
			obj.from_ava80 = c.getString(c.getColumnIndex("from_ava80"));
			obj.from_gendar = c.getInt(c.getColumnIndex("from_gendar"));
			obj.from_school = c.getString(c.getColumnIndex("from_school"));
			obj.to_nickname = c.getString(c.getColumnIndex("to_nickname"));
			obj.to_ava80 = c.getString(c.getColumnIndex("to_ava80"));
			obj.to_gendar = c.getInt(c.getColumnIndex("to_gendar"));
			obj.to_school = c.getString(c.getColumnIndex("to_school"));
			list.add(obj);
		}
		c.close();
		// The list is empty when no row matches.
		return list;
	}
}
