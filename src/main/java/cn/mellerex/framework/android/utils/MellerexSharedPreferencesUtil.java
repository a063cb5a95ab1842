/*
 * Typed read and write wrappers around one private SharedPreferences file. The file is opened in
 * the constructor and kept in config, so subclasses can build named settings on top of it. Each
 * setter opens a fresh editor and commits synchronously, so the value is stored before the call
 * returns. Each getter returns the supplied default when the key is absent.
 */
package cn.mellerex.framework.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class MellerexSharedPreferencesUtil {

	private final String TAG = "MellerexSharedPreferencesUtil";

	protected SharedPreferences config;

	/**
	 * Uses the app's package name as the file name, so every instance built this way shares one
	 * file.
	 */
	public MellerexSharedPreferencesUtil(Context context) {
		config = context.getSharedPreferences(context.getApplicationInfo().packageName, Context.MODE_PRIVATE);
	}

	/**
	 * Opens a file named after userName, which keeps each user's settings apart from the
	 * package-wide file.
	 */
	public MellerexSharedPreferencesUtil(Context context, String userName) {
		config = context.getSharedPreferences(userName, Context.MODE_PRIVATE);
	}

	/**
	 * Removes every key in this file in a single synchronous commit.
	 */
	public void clearAllConfig() {
		config.edit().clear().commit();		
	}

	protected void setBoolean(String key, Boolean value) {
		config.edit().putBoolean(key, value).commit();
	}

	protected boolean getBoolean(String key, boolean defaultValue) {
		return config.getBoolean(key, defaultValue);
	}

	protected void setFloat(String key, float value) {
		config.edit().putFloat(key, value).commit();
	}

	protected float getFloat(String key, float defaultValue) {
		return config.getFloat(key, defaultValue);
	}

	protected void setInt(String key, int value) {
		config.edit().putInt(key, value).commit();
	}

	protected int getInt(String key, int defaultValue) {
		return config.getInt(key, defaultValue);
	}

	protected void setLong(String key, long value) {
		config.edit().putLong(key, value).commit();
	}

	protected long getLong(String key, long defaultValue) {
		return config.getLong(key, defaultValue);
	}

	protected void setString(String key, String value) {
		config.edit().putString(key, value).commit();
	}

	protected String getString(String key, String defaultValue) {
		return config.getString(key, defaultValue);
	}
	/**
	 * Lets a class hand out its own subclass of this helper.
	 */
	public interface InitSharedPreferences {
		
		public MellerexSharedPreferencesUtil initSharedPreferences();
	}
}
