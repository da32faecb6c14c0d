/*
 * Wraps one private SharedPreferences file for all settings. setParam writes and getParam reads,
 * each choosing the typed method from the runtime type of the value or of the default.
 */
package com.dorvozo.zhongchou28.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences工具类：所有参数都存在同一个文件中，按值的类型(String/Boolean/Integer/Long)存取。
 */
public class SharePreferenceUtil {

	/** 保存参数的文件名 */
	private static final String FILE_NAME = "share_data";

	/**
	 * 保存参数，按value的类型选择存储方法
	 */
	public static void setParam(Context context, String key, Object value) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		if (value instanceof String) {
			editor.putString(key, (String) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Long) {
			// A value of any other type, null included, is not stored, yet the empty edit is still
			// committed.
			editor.putLong(key, (Long) value);
		}
		// commit writes synchronously, so the value is saved before the method returns.
		editor.commit();
	}

	/**
	 * 读取参数，按默认值的类型选择读取方法，返回值与默认值同类型
	 */
	public static Object getParam(Context context, String key, Object defaultObject) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		// The default's type picks the getter, so a key must be read with a default of the type it
		// was stored as; otherwise SharedPreferences throws ClassCastException.
		if (defaultObject instanceof String) {
			return sp.getString(key, (String) defaultObject);
		} else if (defaultObject instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultObject);
		} else if (defaultObject instanceof Integer) {
			return sp.getInt(key, (Integer) defaultObject);
		} else if (defaultObject instanceof Long) {
			return sp.getLong(key, (Long) defaultObject);
		}
		// A null or unsupported default returns null without reading anything.
		return null;
	}
}
