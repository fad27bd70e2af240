/*
 * Splash screen that fades in the start image and then decides how to launch. With a network, a
 * worker thread fetches the new message and follower counts and passes them to splashHandler. The
 * handler schedules a repeating alarm, starts the push service when "comService" is "on", and
 * opens TabMainActivity with any nonzero counts. Without a network, it shows dialog 0, which
 * offers exit or the wireless settings.
 */
package com.tortemex.wst.activity;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.provider.Settings;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.tortemex.wst.net.HttpUtil;
import com.tortemex.wst.util.MD5Util;
import com.mobclick.android.MobclickAgent;

import org.json.JSONObject;

public class StartActivity extends BaseActivity {

	private Handler splashHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_layout);
		
		// 获取启动图片控件
		ImageView startImage = (ImageView) findViewById(R.id.start);
		startImage.setImageResource(R.drawable.start);

		// 实例化一个透明度渐变的对象
		AlphaAnimation fadeIn = new AlphaAnimation(0.1f, 1.0f);
		// 设置持续时间
		fadeIn.setDuration(2500);
		// 给启动图片添加上动画
		startImage.startAnimation(fadeIn);

		// 给动画添加上事件监听
		fadeIn.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation arg0) {
				// 动画结束时调用的方法
				
				if ( isJoinNet() ) {
					// Created on the main thread inside the animation callback, so handleMessage
					// runs there and can start activities.
					splashHandler = new Handler() {
						@Override
						public void handleMessage(Message m) {
							AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
							// The alarm fires the service PendingIntent now and then every 5 * 60
							// * 1000 = 300000 ms, which is five minutes, waking the device.
							am.setRepeating(AlarmManager.RTC_WAKEUP,
									System.currentTimeMillis(), 5 * 60 * 1000,
									service);

							if (serviceManager != null
									&& getShareValue("comService").equals("on")) {
								serviceManager.startService();
							}

							Intent homeIntent = new Intent(StartActivity.this,
									TabMainActivity.class);

							// Each count is forwarded only when present and not "0". A message
							// with no data, as sent on failure, opens the main screen without
							// counts.
							if (m != null) {
								if (m.getData().getString("newmsgnum") != null
										&& !m.getData().getString("newmsgnum").equals("0")) {
									homeIntent.putExtra("newmsgnum", m
											.getData().getString("newmsgnum"));
								}
								if (m.getData().getString("newfansnum") != null
										&& !m.getData().getString("newfansnum").equals("0")) {
									homeIntent.putExtra("newfansnum", m
											.getData().getString("newfansnum"));
								}
							}
							startActivity(homeIntent);
							finish();
						}
					};
					try {
						// Every path sends a message, so the main screen opens even when the
						// request or parsing fails; none once onDestroy has dropped the handler.
						new Thread(new Runnable() {
							public void run() {
								try {
									Bundle b = new Bundle();
									// If the request throws, validateLogin returns "0". That is
									// not a JSON object, so parsing lands in the catch, which
									// still sends an empty message.
									String jsonStr = validateLogin();
									JSONObject root = new JSONObject(jsonStr);
									// The code field is read as a string and parsed. Only 1
									// carries data, whose integer counts are turned back into
									// strings for the Bundle.
									if ( Integer.parseInt(root.getString("code")) == 1 ) {
										JSONObject data = root.getJSONObject("data");
										b.putString("newmsgnum", Integer
												.toString(data.getInt("newmsgnum")));
										b.putString("newfansnum", Integer
												.toString(data.getInt("newfansnum")));
										if (splashHandler != null) {
											Message m = splashHandler.obtainMessage();
											m.setData(b);
											splashHandler.sendMessage(m);
										}
									} else if (splashHandler != null) {
										Message m = splashHandler.obtainMessage();
										splashHandler.sendMessage(m);
									}
								} catch (Exception e) {
									e.printStackTrace();
									if (splashHandler != null) {
										Message m = splashHandler.obtainMessage();
										splashHandler.sendMessage(m);
									}
								}
							}
						}).start();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					showDialog(0);
				}
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationStart(Animation arg0) {
			}
		});
	}

	public String validateLogin() {
		String jsonStr = "0";
		String sid = "";
		if (this.getShareValue("sid") != null) {
			sid = this.getShareValue("sid");
		}
		String sign = "";
		// The signed text is "sid=" + sid followed by the shared key; a missing sid signs "sid="
		// alone.
		sign = MD5Util.md5("sid=" + sid + getResourceValue(R.string.commonkey));

		String url = getResourceValue(R.string.getUserNewNumUrl) + "&sid="
				+ sid + "&sign=" + sign;
		try {
			jsonStr = HttpUtil.getJSONData(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonStr;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog 0 is the no-network prompt. Its positive button kills the process. Its negative
		// button opens the wireless settings, finishes, and kills the process.
		if (id == 0) {
			return new AlertDialog.Builder(this).setTitle(getResourceValue(R.string.no_wan_alert)).setPositiveButton(
					getResourceValue(R.string.exit),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							Process.killProcess(Process.myPid());
						}
					})
					.setNegativeButton(getResourceValue(R.string.setting),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									Intent s = new Intent(
											Settings.ACTION_WIRELESS_SETTINGS);
									startActivity(s);
									finish();
									Process.killProcess(Process.myPid());
								}
							}).create();
		}
		return super.onCreateDialog(id);
	}

	/**
	 * Returns the follower count from the response's integer "data" field as a string. It returns
	 * "0" when the code is not 1 or any step throws.
	 */
	public String getNewFansNum() {
		String res = "0";
		String sid = "";
		if (this.getShareValue("sid") != null) {
			sid = this.getShareValue("sid");
		}
		String sign = "";
		// sign方法：sid+常量key 按字母排序升序后，字符串相连生成md5 小写
		sign = MD5Util.md5("sid=" + sid + getResourceValue(R.string.commonkey));

		String url = getResourceValue(R.string.getUserNewFansNumUrl) + "&sid="
				+ sid + "&sign=" + sign;
		try {
			String jsonStr = HttpUtil.getJSONData(url);

			JSONObject root = new JSONObject(jsonStr);
			if (Integer.parseInt(root.getString("code")) == 1) {
				res = Integer.toString(root.getInt("data"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared after super.onDestroy. The worker checks for null before each send, so a late
		// response does not open the main screen.
		splashHandler = null;
	}
}
