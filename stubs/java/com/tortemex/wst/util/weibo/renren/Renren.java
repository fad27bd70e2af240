/*
 * Stand-in for the Renren sign-in SDK kept in the app's package. It works with no network:
 * authorize() acts for the SDK's sign-in dialog where the user consents. It keeps the session
 * already stored, or stores a new one (generated access token, numeric user id) in the
 * SharedPreferences file "wst.tortemex.com" under "renren_access_token" and
 * "renren_sdk_config_prop_user_id", then calls the listener's onComplete on the main thread
 * with the token under "access_token".
 */
package com.tortemex.wst.util.weibo.renren;

import java.util.Random;
import java.util.UUID;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Renren {
	private static final String PREFS_NAME = "wst.tortemex.com";

	private String appId;
	private Context context;

	public Renren(String apiKey, String secret, String appId, Context context) {
		this.appId = appId;
		this.context = context;
	}

	public void authorize(Activity activity, final RenrenAuthListener listener) {
		SharedPreferences share = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String accessToken = share.getString("renren_access_token", null);
		if (accessToken == null) {
			long userId = 100000000L + new Random().nextInt(900000000);
			accessToken = appId + "|" + UUID.randomUUID().toString().replace("-", "") + "-" + userId;
			share.edit().putString("renren_access_token", accessToken)
					.putLong("renren_sdk_config_prop_user_id", userId).commit();
		}
		final Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onComplete(values);
			}
		});
	}
}
