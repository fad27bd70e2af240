/*
 * Stand-in for the AndroidPN push client's notification settings screen
 * (org.androidpn.client.NotificationSettingsActivity): three switches (notifications, sound,
 * vibrate) kept in the library's SharedPreferences file "client_preferences".
 */
package org.androidpn.client;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

public class NotificationSettingsActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PreferenceManager manager = getPreferenceManager();
		manager.setSharedPreferencesName("client_preferences");
		PreferenceScreen screen = manager.createPreferenceScreen(this);
		screen.addPreference(checkBox("SETTINGS_NOTIFICATION_ENABLED", "Notifications Enabled"));
		screen.addPreference(checkBox("SETTINGS_SOUND_ENABLED", "Sound"));
		screen.addPreference(checkBox("SETTINGS_VIBRATE_ENABLED", "Vibrate"));
		setPreferenceScreen(screen);
	}

	private CheckBoxPreference checkBox(String key, String title) {
		CheckBoxPreference pref = new CheckBoxPreference(this);
		pref.setKey(key);
		pref.setTitle(title);
		pref.setDefaultValue(Boolean.TRUE);
		return pref;
	}
}
