/*
 * Stand-in for the AndroidPN push client's ServiceManager (org.androidpn.client). It opens no
 * XMPP connection: startService()/stopService() only record whether the push service runs,
 * and viewNotificationSettings() opens the library's notification settings screen.
 */
package org.androidpn.client;

import android.content.Context;
import android.content.Intent;

public class ServiceManager {
	private Context context;
	private int notificationIcon;
	private boolean started;

	public ServiceManager(Context context) {
		this.context = context;
	}

	public void setNotificationIcon(int iconId) {
		this.notificationIcon = iconId;
	}

	public void startService() {
		started = true;
	}

	public void stopService() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	public static void viewNotificationSettings(Context context) {
		context.startActivity(new Intent(context, NotificationSettingsActivity.class));
	}
}
