/*
 * Gives list screens in the tab container the same preference, sharing, keyboard, network and
 * navigation helpers as BaseActivity, plus static display tables for activity types, reminder
 * choices and follow labels. It has no onCreate, so the device id, push-service flag and
 * TimerReceiver intent are not set up here. Preferences go to the file named by
 * R.string.prefs_name, and back() pops the three parallel navigation lists on TabMainActivity
 * before rendering the target through addToMainView. It also implements the item long-click
 * callback.
 */
package com.tortemex.wst.activity;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tortemex.wst.util.ActivityPoolControler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class BaseListActivity extends ListActivity implements
		AdapterView.OnItemLongClickListener {
	/**
	 * Six entries that cycle three colours twice, so indexes 0 and 3, 1 and 4, and 2 and 5 share a
	 * colour.
	 */
	protected static int[] colors = new int[] { Color.parseColor("#65df00"),
			Color.parseColor("#da8389"), Color.parseColor("#7da3d9"),
			Color.parseColor("#65df00"), Color.parseColor("#da8389"),
			Color.parseColor("#7da3d9") };

	/**
	 * Seven labels indexed by content type; contentTypes1 holds the longer label for the same
	 * index, so both arrays must keep the same order and length.
	 */
	protected static String[] contentTypes = new String[] { "发表了", "回复了", "正在看节目",
			"取消正在看", "关注了", "取消关注", "参与" };
	// 扩展
	protected static String[] contentTypes1 = new String[] { "发表话题", "回复话题",
			"正在观看", "取消正在看", "关注节目", "取消关注", "参与投票" };
	// 推送
	public static String[] pushAlertItems = { "开播前5分钟提醒我", "开播前10分钟提醒我",
			"开播前30分钟提醒我", "开播前1小时提醒我", "开播前2小时提醒我", "不提醒", "取消关注", "关闭选项" };
	/**
	 * Keys are reminder minutes matching each label (60 shows one hour, 120 two hours), 0 is the
	 * no-reminder label and -1 the plain follow label; a lookup with any other key returns null.
	 */
	public static Map<Integer, String> pushFavItems = new HashMap<Integer, String>();
	static {
		pushFavItems
				.put(5,
						"已关注（<font color='#901d22'>5分钟</font>）");
		pushFavItems
				.put(10,
						"已关注（<font color='#901d22'>10分钟</font>）");
		pushFavItems
				.put(30,
						"已关注（<font color='#901d22'>30分钟</font>）");
		pushFavItems.put(60,
				"已关注（<font color='#901d22'>1小时</font>）");
		pushFavItems.put(120,
				"已关注（<font color='#901d22'>2小时</font>）");
		pushFavItems.put(0,
				"已关注（<font color='#901d22'>不提醒</font>）");
		pushFavItems.put(-1, "关注");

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
		// Deletes every key except "username", with one commit per key; removeAllShareObject
		// clears that key too.
		Map<String, ?> dataMap = this.getShared().getAll();
		if (dataMap != null) {
			Set<String> dataSet = dataMap.keySet();
			Iterator<String> its = dataSet.iterator();
			while (its.hasNext()) {
				String key = its.next();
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

	protected void showSoftKeyboard(View v) {
		// Unlike BaseActivity, the InputMethodManager comes from this activity, and
		// toggleSoftInput flips the keyboard state rather than forcing it open.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	protected void hideSoftKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	protected void toSMS() {
		Intent tosms = new Intent(Intent.ACTION_VIEW);
		String userhome = this.getShareValue("userhome");
		if (userhome == null) {
			userhome = "";
		}
		// Fixed invitation text plus the stored "userhome", or nothing when that key is missing;
		// toSMS(String) sends the caller's text unchanged.
		tosms.putExtra("sms_body", "想知道我正在看什么电视节目吗？"
				+ "请关注我的卫视通主页吧！我的主页地址：" + userhome);
		tosms.setType("vnd.android-dir/mms-sms");
		startActivity(tosms);
	}

	protected void toSMS(String txt) {
		Intent tosms = new Intent(Intent.ACTION_VIEW);
		tosms.putExtra("sms_body", txt);
		tosms.setType("vnd.android-dir/mms-sms");
		startActivity(tosms);
	}

	protected void toMail() {
		Intent it = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		String userhome = this.getShareValue("userhome");
		if (userhome == null) {
			userhome = "";
		}
		it.putExtra(Intent.EXTRA_TEXT, "想知道我正在看什么电视节目吗？"
				+ "请关注我的卫视通主页吧！我的主页地址：" + userhome);
		it.putExtra(Intent.EXTRA_SUBJECT, "来自卫视通的邀请涵");
		startActivity(it);
	}

	protected void toMail(String txt) {
		// The bare mailto: URI leaves the recipient empty, and the subject is fixed for each
		// overload.
		Intent it = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		it.putExtra(Intent.EXTRA_TEXT, txt);
		it.putExtra(Intent.EXTRA_SUBJECT, "来自卫视通的分享信息");
		startActivity(it);
	}

	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Four fixed options; the chosen index reaches onClick as which, from 0 to 3.
		String[] items = { "发布话题", "关注", "分享", "取消" };
		new AlertDialog.Builder(this).setTitle("选项").setItems(items,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						switch (which) {
						case 0:
							break;
						case 1:
							break;
						default:
							break;
						}
					}
				}).show();
		// Returning false reports the long press as not consumed.
		return false;
	}

	protected void alert(String caption) {
		// Short duration here, where BaseActivity uses LENGTH_LONG.
		Toast alert = Toast.makeText(this, caption, Toast.LENGTH_SHORT);
		alert.setGravity(Gravity.CENTER, 0, 0);
		alert.show();
	}

	protected boolean isJoinNet() {
		boolean ret = false;
		ConnectivityManager conn = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// No ConnectivityManager or no active network both yield false.
		if (conn != null && conn.getActiveNetworkInfo() != null) {
			ret = conn.getActiveNetworkInfo().isAvailable();
		}
		return ret;
	}

	protected void exit() {
		// Pool cleanup must come before killProcess, since nothing runs after it.
		ActivityPoolControler.getInstance().clean();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public void addToTabView(String id, Intent toIntent) {
		// The parent must be an ActivityGroup whose window holds main_content_layout_new;
		// CLEAR_TOP makes LocalActivityManager recreate an activity already running under the id,
		// so it gets the new extras.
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
		// Throws ClassCastException when the parent is not a TabMainActivity, and returns null
		// when there is no parent.
		return (TabMainActivity) this.getParent();
	}

	public void log(String msg) {
		Log.e(">>>测试日志：>>>", ">>>>>>>>*************>>>>>>>>" + msg);
	}

	/**
	 * Pops the newest entry of backNavigation, titleNavigation and tempIds together; all must be
	 * non-empty, and the class entry must be fully qualified for Class.forName. Example: lists
	 * ending in (X, "News", 7) open X with extras name "News" and id 7 under the id "i", and each
	 * list shrinks by one.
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
