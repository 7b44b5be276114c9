/*
 * Thin wrapper over one private preferences file. Each getInstance call builds a new wrapper, and
 * all wrappers share the same file. Writes use apply, so they reach disk asynchronously but are
 * visible to later reads at once.
 */
package com.garvimex.mobile.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.garvimex.mobile.application.BaseApplication;

/**
 * 配置文件读写（一个 SharedPreferences 文件）
 */
public class SharePreferenceUtils {
	private static final String FILE_NAME = "garvimex_config";
	private static Context lastContext;
	private final SharedPreferences sp;

	private SharePreferenceUtils(Context context) {
		sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * context 为 null 时用 BaseApplication.mContext，再不行用上一次的 context
	 */
	public static synchronized SharePreferenceUtils getInstance(Context context) {
		// Stores the application context, never an activity, so the remembered context cannot keep
		// a screen alive.
		if (context != null) {
			lastContext = context.getApplicationContext();
		} else if (BaseApplication.mContext != null) {
			lastContext = BaseApplication.mContext;
		}
		return new SharePreferenceUtils(lastContext);
	}

	public String readConfig(String key, String def) {
		return sp.getString(key, def);
	}

	public void writeConfig(String key, String value) {
		sp.edit().putString(key, value).apply();
	}

	public int readIntConfig(String key, int def) {
		return sp.getInt(key, def);
	}

	public void writeIntConfig(String key, int value) {
		sp.edit().putInt(key, value).apply();
	}
}
