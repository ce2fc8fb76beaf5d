/*
 * Static wrappers around SharedPreferences. Avatar values go in the private store "IMEUserInfo",
 * nicknames go in "IMEUserName", and put writes to any store named by its path argument.
 */
package com.hyphenate.easeui.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 *
 * SharedPreferences工具类
 *
 */
public class SPUtils {
	// 获取值
	public static String getString(Context context, String name) {
		// A missing key gives an empty string rather than null, so callers cannot tell an unset
		// key from a stored empty value.
		SharedPreferences sp = context.getSharedPreferences("IMEUserInfo",
				Context.MODE_PRIVATE);

		return sp.getString(name, "");
	}

	// 存数据
	public static void putStringUserPhoto(Context context, String name, String value) {
		Log.d("sputil3","保存" + name + "的头像 ： " + value);
		SharedPreferences sp = context.getSharedPreferences("IMEUserInfo",
				Context.MODE_PRIVATE);
		// commit() writes synchronously and blocks the calling thread until the write finishes,
		// unlike apply().
		sp.edit().putString(name, value).commit();
	}

	/**
	 * 根据Key获取用户昵称
	 * @param context
	 * @param name
	 * @return
	 */
	public static String getStringUserName(Context context, String name) {
		SharedPreferences sp = context.getSharedPreferences("IMEUserName",
				Context.MODE_PRIVATE);

		// Reads from a different store than getString, so a nickname and an avatar can share one
		// key without colliding.
		return sp.getString(name, "");
	}

	/**
	 * 根据name保存用户昵称
	 * @param context
	 * @param name
	 * @param value
	 */
	public static void putStringUserName(Context context, String name, String value) {
		Log.d("sputil3","保存" + name + "的昵称 ： " + value);
		SharedPreferences sp = context.getSharedPreferences("IMEUserName",
				Context.MODE_PRIVATE);
		sp.edit().putString(name, value).commit();
	}

	// 存数据  保存到一个新的配置文件中
	public static void put(Context context, String path, String name, String value) {
		// Each distinct path opens its own preferences store, which is created on first write.
		SharedPreferences sp = context.getSharedPreferences(path,
				Context.MODE_PRIVATE);
		sp.edit().putString(name, value).commit();
	}

}
