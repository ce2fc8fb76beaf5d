/*
 * Writes Map rows into the app database opened through AppDatabase. insert and update each open
 * their own writable database, copy the map into ContentValues by runtime type, and close the
 * database in finally. saveOrUpdate runs a select with the caller's where text to choose between
 * them. query only wraps rawQuery, and failures come back as false or null instead of being
 * thrown.
 */
package com.zalvevia.china_erp.utils.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalvevia.china_erp.utils.combest_util.AppDatabase;

import java.util.Map;

public class LiteSql {
	
	/**
	 * 本地插入
	 *
	 * @param map
	 * @param table
	 * @return 插入成功返回true
	 */
	public static boolean insert(Context context, Map<String, Object> map, String table) {
		// Stays false if anything throws, so bad SQL and a rejected row both read as false.
		boolean flag = false;
		AppDatabase dbHelper = new AppDatabase(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			ContentValues con = new ContentValues();
			// Only Integer, String, Double, Float, Long and Boolean values are copied. Any other
			// type, and any null value, is silently dropped: {"name":"A","qty":3,"note":null}
			// writes only name and qty.
			for (String key : map.keySet()) {
				Object obj = map.get(key);
				if (obj instanceof Integer) {
					int value = ((Integer) obj).intValue();
					con.put(key, value);
				} else if (obj instanceof String) {
					String value = (String) obj;
					con.put(key, value);
				} else if (obj instanceof Double) {
					double value = (Double) obj;
					con.put(key, value);
				} else if (obj instanceof Float) {
					Float value = (Float) obj;
					con.put(key, value);

				} else if (obj instanceof Long) {
					Long value = (Long) obj;
					con.put(key, value);
				} else if (obj instanceof Boolean) {
					Boolean value = (Boolean) obj;
					con.put(key, value);
				}

			}
			// db.insert returns -1 when no row was written, e.g. a not null column left out.
			flag = db.insert(table, null, con) != -1;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != db) {
				db.close();
			}
		}
		return flag;
	}


	/**
	 * 本地更新存储
	 *
	 * @param tableName
	 * @param where
	 * @param map
	 * @return 成功返回true
	 */
	public static boolean saveOrUpdate(Context context, String tableName, String where, Map<String, Object> map) {
		boolean flag = false;
		// 定义应用程序database数据库
		SQLiteDatabase db = getDatabase(context);
		// where is pasted into the SQL text, so it must be a complete SQLite expression such as id
		// = 5. If the query fails, cursor is null, moveToNext throws inside the try, and the
		// method returns false.
		Cursor cursor = query(context,"select * from " + tableName + " where " + where, db);
		try {
			// Any matching row chooses update, which then rewrites every row matching where, not
			// just the first.
			if (cursor.moveToNext()) {
				// update opens its own connection, separate from the db used for the select.
				flag = update(context,tableName, where, map);
			} else {
				flag = insert(context,map, tableName);
			}
		} catch (Exception e) {
			flag = false;
		} finally {
			if (null != cursor) {
				cursor.close();
			}
			if (null != db) {
				// Closes the connection opened for the select; insert and update have already
				// closed their own.
				db.close();
			}
		}

		return flag;
	}

	/**
	 * 获取应用 数据库
	 *
	 * @param context
	 *
	 * @return 可写的数据库
	 */
	public static SQLiteDatabase getDatabase(Context context) {
		AppDatabase dbHelper = new AppDatabase(context);
		// Each call builds a new helper, and the caller owns the returned database and must close
		// it.
		return dbHelper.getWritableDatabase();
	}

	/**
	 * *本地更新
	 *
	 * @param tableName
	 * @param where
	 * @param map
	 * @return 成功返回true
	 */
	public static boolean update(Context context,String tableName, String where, Map<String, Object> map) {
		boolean flag = false;
		AppDatabase dbHelper = new AppDatabase(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			ContentValues con = new ContentValues();
			for (String key : map.keySet()) {
				Object obj = map.get(key);
				if (obj instanceof Integer) {
					int value = ((Integer) obj).intValue();
					con.put(key, value);
				} else if (obj instanceof String) {
					String value = (String) obj;
					con.put(key, value);
				} else if (obj instanceof Double) {
					double value = (Double) obj;
					con.put(key, value);
				} else if (obj instanceof Float) {
					Float value = (Float) obj;
					con.put(key, value);

				} else if (obj instanceof Long) {
					Long value = (Long) obj;
					con.put(key, value);
				} else if (obj instanceof Boolean) {
					Boolean value = (Boolean) obj;
					con.put(key, value);
				}
			}
			// The affected-row count is discarded, so an update where nothing matches, such as id
			// = 99 on an empty table, still returns true.
			db.update(tableName, con, where, null);
			flag = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != db) {
				db.close();
			}
		}
		return flag;
	}

	/**
	 *
	 * 数据库查询
	 *
	 * @param sql
	 * @param db
	 * @return 查询失败时返回null
	 */
	public static Cursor query(Context context,String sql, SQLiteDatabase db) {
		Cursor cursor = null;

		try {
			// No selection arguments are passed, so sql must not contain ? placeholders. The
			// cursor reads through db, so db must stay open until the caller closes the cursor.
			cursor = db.rawQuery(sql, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

}
