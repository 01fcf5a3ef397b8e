package com.quanovo.libv2.setting;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings by key. Every instance reads and writes one preferences file, so a value set
 * through one instance is seen by all others.
 */
public class AppSettingManager
{
	private final SharedPreferences mPref;

	public AppSettingManager(Context context) {
		mPref = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
	}

	/**
	 * "" when unset.
	 */
	public String getString(String key) {
		return mPref.getString(key, "");
	}

	public void setString(String key, String value) {
		mPref.edit().putString(key, value).apply();
	}

	/**
	 * false when unset.
	 */
	public boolean getBoolean(String key) {
		return mPref.getBoolean(key, false);
	}

	public void setBoolean(String key, boolean value) {
		mPref.edit().putBoolean(key, value).apply();
	}

	/**
	 * -1 when unset.
	 */
	public long getLong(String key) {
		return mPref.getLong(key, -1);
	}

	public void setLong(String key, long value) {
		mPref.edit().putLong(key, value).apply();
	}
}
