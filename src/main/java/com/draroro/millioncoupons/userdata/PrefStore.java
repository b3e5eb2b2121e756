package com.draroro.millioncoupons.userdata;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the app's default SharedPreferences, the same file the settings screen writes.
 */
public class PrefStore {

	private SharedPreferences preferences;

	public PrefStore(Context context) {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Returns null when nothing was saved under the key.
	 */
	public String getString(String key) {
		return preferences.getString(key, null);
	}

	public void saveString(String key, String value) {
		preferences.edit().putString(key, value).apply();
	}

	public void setUserName(String key, String value) {
		saveString(key, value);
	}

	public void setPassword(String key, String value) {
		saveString(key, value);
	}

	/**
	 * On until switched off in the settings.
	 */
	public boolean getNotificationValue(String key) {
		return preferences.getBoolean(key, true);
	}
}
