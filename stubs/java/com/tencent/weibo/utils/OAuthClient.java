/*
 * Stand-in for the Tencent Weibo OAuth 1.0 SDK client. It works with no network:
 * requestToken() fills the OAuth with a generated request token and secret (status 0) and,
 * acting for the browser page where the user consents, then starts the callback URI
 * "<callback>?oauth_token=<request token>&oauth_verifier=<verifier>" as an ACTION_VIEW intent in
 * a new task (posted to the main thread, so it follows the browser intent the caller starts),
 * when an activity is routed for it.
 */
package com.tencent.weibo.utils;

import java.util.Random;
import java.util.UUID;

import android.app.ActivityThread;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.tencent.weibo.beans.OAuth;

public class OAuthClient {

	public OAuthClient() {
	}

	public OAuth requestToken(OAuth oauth) throws Exception {
		oauth.setOauth_token(UUID.randomUUID().toString().replace("-", ""));
		oauth.setOauth_token_secret(UUID.randomUUID().toString().replace("-", ""));
		oauth.setStatus(0);
		String verifier = String.valueOf(100000 + new Random().nextInt(900000));
		final Uri uri = Uri.parse(oauth.getOauth_callback() + "?oauth_token="
				+ oauth.getOauth_token() + "&oauth_verifier=" + verifier);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Context app = ActivityThread.currentApplication();
				Intent callback = new Intent(Intent.ACTION_VIEW, uri);
				callback.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				if (app.getPackageManager().resolveActivity(callback, 0) == null) {
					return;
				}
				try {
					app.startActivity(callback);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
		});
		return oauth;
	}
}
