/*
 * Supplies shared behaviour for activities embedded in TabMainActivity: onCreate stores the device
 * id on first run and sets the push-service flag from network state, helpers read and write one
 * private SharedPreferences file named by R.string.prefs_name, and navigation helpers swap the
 * parent's content area. The static lists backNavigation, titleNavigation and tempIds on
 * TabMainActivity act as parallel stacks that back() pops together. Every view helper casts
 * getParent(), so subclasses must run embedded in a parent activity.
 */
package com.tortemex.wst.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tortemex.wst.service.TimerReceiver;
import com.tortemex.wst.util.ActivityPoolControler;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.androidpn.client.ServiceManager;

public class BaseActivity extends Activity {
	/**
	 * Static, so one ServiceManager serves the whole process; the first activity created while a
	 * network is available builds it, and later activities reuse it.
	 */
	public static ServiceManager serviceManager;
	public PendingIntent service;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(this, TimerReceiver.class);
		// Broadcast PendingIntent aimed at TimerReceiver, with request code 0 and no flags.
		service = PendingIntent.getBroadcast(this, 0, intent, 0);
		// Only stored while the key is missing, so later launches keep the first value.
		if (getShareValue("deviceid") == null) {
			// 第一次运行
			setShareValue("deviceid",
					((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
							.getDeviceId());
		}

		// 后台通知
		if (isJoinNet()) {
			if (serviceManager == null) {
				serviceManager = new ServiceManager(this);
				serviceManager.setNotificationIcon(R.drawable.notification);
			}
			if (getShareValue("comService") == null) {
				// 默认开启服务
				setShareValue("comService", "on");
			}
		} else {
			// Without a network the flag is forced to "off"; with one, an existing value is kept
			// and only a missing one becomes "on". Example: an offline launch writes "off", and a
			// later online launch leaves it "off".
			setShareValue("comService", "off");
		}

	}

	/**
	 * 是否拥有网络
	 */
	protected boolean isJoinNet() {
		boolean ret = false;
		ConnectivityManager conn = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No ConnectivityManager or no active network both yield false.
		if (conn != null && conn.getActiveNetworkInfo() != null) {
			ret = conn.getActiveNetworkInfo().isAvailable();
		}
		return ret;
	}

	protected final String getResourceValue(int id) {
		return this.getResources().getString(id);
	}

	protected String getShareValue(String key) {
		SharedPreferences settings = this.getSharedPreferences(this
				.getResources().getString(R.string.prefs_name), Context.MODE_PRIVATE);
		String status = null;
		if (settings != null) {
			status = settings.getString(key, null);
		}
		return status;
	}

	protected long getLongShareValue(String key) {
		SharedPreferences settings = this.getSharedPreferences(this
				.getResources().getString(R.string.prefs_name), Context.MODE_PRIVATE);
		long status = 0;
		if (settings != null) {
			// Yields 0 for a missing key as well as a stored 0; getLong throws ClassCastException
			// if the key holds a string, which is what setShareValue writes.
			status = settings.getLong(key, 0);
		}
		return status;
	}

	private SharedPreferences getShared() {
		return this.getSharedPreferences(this
				.getResources().getString(R.string.prefs_name), Context.MODE_PRIVATE);
	}



	private SharedPreferences.Editor getShareDataObject() {
		SharedPreferences.Editor settingEditor = null;

		SharedPreferences settings = this.getSharedPreferences(this
				.getResources().getString(R.string.prefs_name), Context.MODE_PRIVATE);
		if (settings != null) {
			settingEditor = settings.edit();
		}
		return settingEditor;
	}

	/**
	 * 写入存储
	 *
	 * @param key
	 * @param value
	 */

	protected void setShareValue(String key, String value) {
		SharedPreferences.Editor editor = this.getShareDataObject();
		if (editor != null) {
			if (getShareValue(key) != null) {
				editor.remove(key);
			}
			editor.putString(key, value);
			// commit writes synchronously, so an immediate getShareValue sees the new value.
			editor.commit();
		}
	}

	protected void removeShareValue(String key) {
		SharedPreferences.Editor editor = this.getShareDataObject();
		if (editor != null) {
			editor.remove(key);
			editor.commit();
		}
	}

	protected void removeAllShareValue() {
		Map<String, ?> dataMap = this.getShared().getAll();
		if (dataMap != null) {
			Set<String> dataSet = dataMap.keySet();
			Iterator<String> its = dataSet.iterator();
			while (its.hasNext()) {
				String key = its.next();
				// Every key except "username" is deleted, each with its own commit;
				// removeAllShareObject clears that key too.
				if (!key.equals("username")) {
					removeShareValue(key);
				}
			}
		}

	}

	protected void removeAllShareObject() {
		SharedPreferences.Editor editor = this.getShareDataObject();
		if (editor != null) {
			editor.clear();
			editor.commit();
		}
	}

	protected boolean isLogined() {
		// Logged in means a non-empty "sid"; an empty string counts as logged out.
		return getShareValue("sid") != null
				&& getShareValue("sid").length() != 0;
	}

	protected void alert(String caption) {
		Toast alert = Toast.makeText(this, caption, Toast.LENGTH_LONG);
		alert.setGravity(Gravity.CENTER, 0, 0);
		alert.show();
	}

	protected void showSoftKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) v.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	protected void hideSoftKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/**
	 * 退出
	 */
	protected void exit() {
		// The pool is cleaned before killProcess because nothing after the kill runs.
		ActivityPoolControler.getInstance().clean();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public void log(String msg) {
		Log.e(">>测试>>", ">>>>>>>>*************>>>>>>>>" + msg);
	}


	// 发短信
	protected void toSMS() {
		Intent tosms = new Intent(Intent.ACTION_VIEW);
		String userhome = this.getShareValue("userhome");
		if (userhome == null) {
			userhome = "";
		}
		// The body is the invitation resource text followed by the stored "userhome", or by
		// nothing when that key is missing.
		tosms.putExtra("sms_body", getResourceValue(R.string.wst_invitation_content) + userhome);
		tosms.setType("vnd.android-dir/mms-sms");
		startActivity(tosms);
	}

	// 发邮件
	protected void toMail() {
		Intent it = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		String userhome = this.getShareValue("userhome");
		if (userhome == null) {
			userhome = "";
		}
		it.putExtra(Intent.EXTRA_TEXT, getResourceValue(R.string.wst_invitation_content)
				+ userhome);
		it.putExtra(Intent.EXTRA_SUBJECT, getResourceValue(R.string.wst_invitation));
		startActivity(it);
	}

	public void addToTabView(String id, Intent toIntent) {


		// The parent must be an ActivityGroup whose window holds a LinearLayout
		// main_content_layout_new. CLEAR_TOP makes LocalActivityManager recreate an activity
		// already running under the same id, so it gets the new extras.
		LinearLayout main = (LinearLayout) ((ActivityGroup) this.getParent())
				.getWindow().findViewById(R.id.main_content_layout_new);
		main.removeAllViews();
		// 重设标记
		toIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Window window = ((ActivityGroup) this.getParent())
				.getLocalActivityManager().startActivity(id, toIntent);
		main.addView(window.getDecorView());
	}

	public void addToMainView(String id, Intent toIntent) {
		TabMainActivity main = getMainFrameView();
		main.main_content_layout.removeAllViews();
		// 重设标记
		toIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		main.main_content_layout.addView(main.getLocalActivityManager()
				.startActivity(id, toIntent).getDecorView());

	}

	public TabMainActivity getMainFrameView() {
		return (TabMainActivity) this.getParent();
	}

	/**
	 * Pops the newest entry of all three navigation lists, keeping them the same length; each must
	 * be non-empty, and the class entry must be fully qualified for Class.forName. Example: lists
	 * ending in (X, "News", 7) open X with extras name "News" and id 7 under id "i".
	 */
	public void back(Context context) {
		Intent intent = null;
		try {
			intent = new Intent(context, Class
					.forName(TabMainActivity.backNavigation
							.get(TabMainActivity.backNavigation.size() - 1)));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		intent
				.putExtra(
						"name",
						TabMainActivity.titleNavigation
								.get(TabMainActivity.titleNavigation.size() - 1));

		intent.putExtra("id", TabMainActivity.tempIds
				.get(TabMainActivity.tempIds.size() - 1));
		TabMainActivity.backNavigation
				.remove(TabMainActivity.backNavigation.size() - 1);
		TabMainActivity.titleNavigation
				.remove(TabMainActivity.titleNavigation.size() - 1);
		TabMainActivity.tempIds
				.remove(TabMainActivity.tempIds.size() - 1);
		addToMainView("i", intent);
	}
}
