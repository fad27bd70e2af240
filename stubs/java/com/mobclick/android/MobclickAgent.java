/*
 * Stand-in for the Umeng analytics SDK (com.mobclick.android): the session start/end calls
 * each screen makes. Nothing is collected or sent.
 */
package com.mobclick.android;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
