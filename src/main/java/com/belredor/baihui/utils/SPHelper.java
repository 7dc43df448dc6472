/*
 * Wraps one private SharedPreferences file in a process-wide singleton. The typed getters return
 * the given default for missing keys, and the setters write each value at once.
 */
package com.belredor.baihui.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地配置，全应用一个 SharedPreferences 文件
 */
public class SPHelper {

	private static final String NAME = "baihui";

	private static SPHelper spHelper;

	private Context context;
	private SharedPreferences sp;

	private SPHelper(Context context) {
		this.context = context;
		sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Synchronized so concurrent first calls share one instance; any Context passed in is reduced
	 * to its application context first.
	 */
	public static synchronized SPHelper make(Context context) {
		Context app = context.getApplicationContext();
		// 应用重新创建时换成新的上下文
		if (spHelper == null || spHelper.context != app) {
			spHelper = new SPHelper(app);
		}
		return spHelper;
	}

	public boolean getBooleanData(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public void setBooleanData(String key, boolean value) {
		// commit writes to disk on the calling thread before returning, and its success flag is
		// ignored; the other setters behave the same way.
		sp.edit().putBoolean(key, value).commit();
	}

	public String getStringData(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public void setStringData(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	public float getFloatData(String key, float defValue) {
		return sp.getFloat(key, defValue);
	}

	public void setFloatData(String key, float value) {
		sp.edit().putFloat(key, value).commit();
	}

	public int getIntData(String key, int defValue) {
		return sp.getInt(key, defValue);
	}

	public void setIntData(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}
}
