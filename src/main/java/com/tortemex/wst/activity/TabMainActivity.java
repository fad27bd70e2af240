package com.tortemex.wst.activity;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortemex.wst.activity.list.IndexProgramListActivity;
import com.tortemex.wst.activity.list.MessageListActivity;
import com.tortemex.wst.activity.list.MySpaceListActivity;
import com.tortemex.wst.activity.list.SearchProgramListActivity;
import com.tortemex.wst.activity.list.TVChannelListActivity;
import com.tortemex.wst.activity.list.TrandsListActivity;
import com.tortemex.wst.util.ActivityPoolControler;
import com.tortemex.wst.util.HandlerUtil;
import com.tortemex.wst.util.NetCheckReceiver;

import java.util.ArrayList;

public class TabMainActivity extends ActivityGroup {
	private static final String TAB_HOME = "home";
	private static final String TAB_MESSAGE = "message";
	private static final String TAB_TV = "tv";
	private static final String TAB_MYSPACE = "myspace";
	private static final String TAB_ACTION = "action";

	/**
	 * backNavigation, titleNavigation and tempIds are parallel stacks: one entry each goes in per
	 * level and dispatchKeyEvent reads and pops all three together, so they must stay the same
	 * length. backNavigation holds fully qualified class names for Class.forName.
	 */
	public static ArrayList<String> backNavigation = new ArrayList<String>(); // 后退用
	public static ArrayList<String> titleNavigation = new ArrayList<String>(); // 标题顺序
	public static ArrayList<Integer> tempIds = new ArrayList<Integer>(); // 加载时的tempId数值，当返回时传回上一级

	public LinearLayout main_content_layout;
	public RelativeLayout toolbar_layout; // 标题布局
	public Button left_btn;
	public Button right_btn;
	public ImageView logo_img;
	public TextView title_txt;
	public TextView main_tab_message_srcnum_mark_txt; // 消息盒子数量标记
	public TextView main_tab_myspace_srcnum_mark_txt; // 我的欣赏数量标记

	private LinearLayout navigation_home_tab;
	private LinearLayout navigation_tv_tab;
	private LinearLayout navigation_myspace_tab;
	private LinearLayout navigation_action_tab;
	private LinearLayout navigation_message_tab;
	private LinearLayout main_tab_selected_motion_layout; // 选中标记
	private int motionX = 0; // 选中标记起点
	public String lastNavigation; // 上一次导航类型
	public String currentNavigation; // 当前导航类型

	private String currentSelectedTabName = TAB_HOME;
	public String parentTabName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_main_layout);

		initMainView();
		initShowHomeView(); // 显示首页

		// 启动页传入的未读消息、新粉丝数量
		showCount(main_tab_message_srcnum_mark_txt, getIntent().getStringExtra("newmsgnum"));
		showCount(main_tab_myspace_srcnum_mark_txt, getIntent().getStringExtra("newfansnum"));
		// TimerService 每5分钟查询的未读消息数量
		HandlerUtil.serviceHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				showCount(main_tab_message_srcnum_mark_txt, msg.getData().getString("newmsgnum"));
			}
		};
		netCheckReceiver = new NetCheckReceiver();
		registerReceiver(netCheckReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	private NetCheckReceiver netCheckReceiver;

	@Override
	protected void onDestroy() {
		unregisterReceiver(netCheckReceiver);
		super.onDestroy();
	}

	/** 数量标记：非空且不为"0"时显示 **/
	private void showCount(TextView mark, String num) {
		if (num != null && num.length() > 0 && !num.equals("0")) {
			mark.setText(num);
			mark.setVisibility(View.VISIBLE);
		}
	}

	/** 初始化主页面布局 **/
	private void initMainView() {
		toolbar_layout = (RelativeLayout) findViewById(R.id.main_tabbar_relativelayout_new);
		left_btn = (Button) findViewById(R.id.main_left_btn_new);
		right_btn = (Button) findViewById(R.id.main_right_btn_new);
		logo_img = (ImageView) findViewById(R.id.main_logo_img_new);
		title_txt = (TextView) findViewById(R.id.main_title_txt_new);

		this.main_content_layout = (LinearLayout) findViewById(R.id.main_content_layout_new);

		// 选中标记图标
		this.main_tab_selected_motion_layout = (LinearLayout) findViewById(R.id.main_tab_selected_motion_layout_new);

		// 导航栏
		// 首页
		this.navigation_home_tab = (LinearLayout) findViewById(R.id.main_navigation_home_tab_new);
		this.navigation_home_tab.setOnClickListener(new OnClickOfNavigationHome());

		// 电视
		this.navigation_tv_tab = (LinearLayout) findViewById(R.id.main_navigation_tv_tab_new);
		this.navigation_tv_tab.setOnClickListener(new OnClickOfNavigationTV());

		// 我的欣赏
		this.navigation_myspace_tab = (LinearLayout) findViewById(R.id.main_navigation_myspace_tab_new);
		this.navigation_myspace_tab.setOnClickListener(new OnClickOfNavigationMyspace());

		// 热点
		this.navigation_action_tab = (LinearLayout) findViewById(R.id.main_navigation_action_tab_new);
		this.navigation_action_tab.setOnClickListener(new OnClickOfNavigationAction());

		// 消息盒子
		this.navigation_message_tab = (LinearLayout) findViewById(R.id.main_navigation_message_tab_new);
		this.navigation_message_tab.setOnClickListener(new OnClickOfNavigationMessage());

		// During onCreate the views are not laid out yet, so getLeft() returns 0 and the marker
		// starts at the far left.
		motion(navigation_home_tab.getLeft()); // 选中首页栏目

		// 消息、欣赏未读标示
		this.main_tab_message_srcnum_mark_txt = (TextView) findViewById(R.id.main_tab_message_srcnum_mark_txt_new);
		this.main_tab_myspace_srcnum_mark_txt = (TextView) findViewById(R.id.main_tab_myspace_srcnum_mark_txt_new);
	}

	/** 初始化首页Activity **/
	private void initShowHomeView() {
		if (right_btn.getVisibility() == View.GONE) {
			right_btn.setVisibility(View.VISIBLE);
		}
		right_btn.setText("");
		right_btn.setBackgroundResource(R.drawable.search);
		// This is the only click listener this class sets on right_btn.
		right_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent si = new Intent(TabMainActivity.this, SearchProgramListActivity.class);
				startActivity(si);
			}
		});
		Intent homeIntent = new Intent(this, IndexProgramListActivity.class);
		addShowView(TAB_HOME, homeIntent);
	}

	/**
	 * 创建Activity中的Layout
	 */
	public void addShowView(String id, Intent toIntent) {
		this.main_content_layout.removeAllViews();

		// The content area holds one embedded window at a time; the previous one is removed before
		// the new activity's window is added.
		View showView = this.getLocalActivityManager().startActivity(id, toIntent).getDecorView();
		this.main_content_layout.addView(showView);
	}

	/**
	 * 获取存在sharedPreferences中的值
	 */
	private String getShareValue(String key) {
		// Returns null when the key was never saved, which the tab handlers read as not logged in.
		SharedPreferences userData = this.getSharedPreferences(getResources().getString(R.string.prefs_name), Context.MODE_PRIVATE);
		String value = null;
		if (userData != null) {
			value = userData.getString(key, null);
		}

		return value;
	}

	/** 清空导航列表 **/
	public static void clearStatic() {
		// Every tab click calls this, so switching tabs or reselecting the current one drops all
		// back history.
		if (backNavigation.size() > 0) {
			backNavigation.clear();
		}
		if (titleNavigation.size() > 0) {
			titleNavigation.clear();
		}
		if (tempIds.size() > 0) {
			tempIds.clear();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean retValue;
		// Only ACTION_DOWN of the back key is consumed here; the matching ACTION_UP and every
		// other key go to the default dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// 处理返回 操作
			if (backNavigation.size() != 0) {
				// 后退
				Intent i = null;
				// The top of each stack describes the previous screen: its class, its title as
				// "name" and its tempId as "id". All three tops are popped before that screen
				// replaces the content under the id "i".
				try {
					i = new Intent(getApplicationContext(), Class.forName(backNavigation.get(backNavigation.size() - 1)));
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
				i.putExtra("name", titleNavigation.get(titleNavigation.size() - 1));
				i.putExtra("id", tempIds.get(tempIds.size() - 1));

				// 导航list删除末尾项
				backNavigation.remove(backNavigation.size() - 1);
				titleNavigation.remove(titleNavigation.size() - 1);
				tempIds.remove(tempIds.size() - 1);

				addShowView("i", i);
			} else if (backNavigation.size() == 0) {
				// With no history left, back asks whether to quit; confirming clears the activity
				// pool and kills the process, and cancelling just closes the dialog.
				String isexit = getResources().getString(R.string.string_isexit);
				String exit = getResources().getString(R.string.string_exit);
				String cancle = getResources().getString(R.string.string_cancle);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(isexit);
				builder.setPositiveButton(exit, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						ActivityPoolControler.getInstance().clean();
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				});
				builder.setNegativeButton(cancle, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				builder.create().show();
			}

			retValue = true;
		} else {
			retValue = super.dispatchKeyEvent(event);
		}
		return retValue;

	}

	/**
	 * 选中标记移动动画
	 */
	private void motion(int toX) {
		// On the first call the hidden marker is shown at the target directly, so the animation
		// runs from toX to toX and does not slide.
		if (main_tab_selected_motion_layout.getVisibility() == View.GONE) {
			main_tab_selected_motion_layout.setVisibility(View.VISIBLE);
			motionX = toX;
		}

		// 创建一个TranslateAnimation对象，该类控制View对象从一个位置移动到另外一个位置。
		TranslateAnimation move = new TranslateAnimation(motionX, toX, 0, 0);
		move.setDuration(200);
		// Offsets are relative to the marker's laid-out position; fill-after keeps it at toX once
		// the 200 ms slide ends, and motionX records toX as the start of the next move.
		move.setFillAfter(true);
		main_tab_selected_motion_layout.startAnimation(move);
		motionX = toX;
	}

	/**
	 * 底部tab透明动画
	 */
	private void alpha(LinearLayout ll) {
		// 透明动画
		AlphaAnimation aa = new AlphaAnimation(0.5f, 1.0f);
		// Fades the tab from half to full opacity over 500 ms.
		aa.setDuration(500);
		ll.startAnimation(aa);
	}

	/**
	 * 页面跳转，“热点”
	 */
	private class OnClickOfNavigationAction implements View.OnClickListener {

		/**
		 * Tabs are compared by reference, so currentSelectedTabName must only ever hold the TAB_
		 * constants. Reselecting the current tab fades it in as a refresh cue instead of moving
		 * the marker.
		 */
		public void onClick(View v) {
			// 清空堆栈
			clearStatic();

			// 判断此tab是否已被选中
			if (currentSelectedTabName == TAB_ACTION) {
				// 当前页面刷新
				alpha(navigation_action_tab);
			} else {
				// 动画移动标记到此tab标签
				motion(navigation_action_tab.getLeft());
				currentSelectedTabName = TAB_ACTION;
			}

			if (logo_img.getVisibility() == View.VISIBLE) {
				logo_img.setVisibility(View.GONE);
			}
			title_txt.setText(getResources().getString(R.string.string_trands));
			if (left_btn.getVisibility() == View.VISIBLE) {
				left_btn.setVisibility(View.GONE);
			}
			if (right_btn.getVisibility() == View.VISIBLE) {
				right_btn.setVisibility(View.GONE);
			}

			Intent actionIntent = new Intent(TabMainActivity.this, TrandsListActivity.class);
			addShowView(TAB_ACTION, actionIntent);
		}
	}

	/**
	 * 页面跳转,"首页"
	 */
	private class OnClickOfNavigationHome implements View.OnClickListener {

		public void onClick(View v) {
			clearStatic();

			if (currentSelectedTabName == TAB_HOME) { // 判断此tab是否已被选中
				// 当前页面刷新
				alpha(navigation_home_tab);
			} else {
				motion(navigation_home_tab.getLeft());
				currentSelectedTabName = TAB_HOME;
			}

			if (logo_img.getVisibility() == View.GONE) {
				logo_img.setVisibility(View.VISIBLE);
			}
			title_txt.setText(getResources().getString(R.string.string_home));
			if (left_btn.getVisibility() == View.VISIBLE) {
				left_btn.setVisibility(View.GONE);
			}
			if (right_btn.getVisibility() == View.GONE) {
				right_btn.setVisibility(View.VISIBLE);
			}
			right_btn.setText("");
			right_btn.setBackgroundResource(R.drawable.search);

			Intent homeIntent = new Intent(TabMainActivity.this, IndexProgramListActivity.class);

			addShowView(TAB_HOME, homeIntent);
		}
	}

	/**
	 * 页面跳转，“消息盒子”
	 */
	private class OnClickOfNavigationMessage implements View.OnClickListener {

		public void onClick(View v) {
			clearStatic();
			if (currentSelectedTabName == TAB_MESSAGE) { // 判断此tab是否已被选中
				// 当前页面刷新
				alpha(navigation_message_tab);
			} else {
				motion(navigation_message_tab.getLeft());
				currentSelectedTabName = TAB_MESSAGE;
			}
			if (logo_img.getVisibility() == View.VISIBLE) {
				logo_img.setVisibility(View.GONE);
			}
			title_txt.setText(getResources().getString(R.string.string_message));
			if (left_btn.getVisibility() == View.VISIBLE) {
				left_btn.setVisibility(View.GONE);
			}
			if (right_btn.getVisibility() == View.VISIBLE) {
				right_btn.setVisibility(View.GONE);
			}
			if (main_tab_message_srcnum_mark_txt.getVisibility() == View.VISIBLE) { // 隐藏未读消息标记
				main_tab_message_srcnum_mark_txt.setVisibility(View.GONE);
			}
			// Both sid and userid must be saved. Otherwise LoginActivity opens and the content
			// area keeps the previous screen, though the title and marker have already switched to
			// this tab.
			if (getShareValue("sid") == null || getShareValue("userid") == null) {
				Intent i = new Intent(TabMainActivity.this, LoginActivity.class);
				startActivity(i);
			} else {
				Intent messageIntent = new Intent(TabMainActivity.this, MessageListActivity.class);
				addShowView(TAB_MESSAGE, messageIntent);
			}
		}
	}

	/**
	 * 页面跳转,“电视”
	 */
	private class OnClickOfNavigationTV implements View.OnClickListener {

		public void onClick(View v) {
			clearStatic();
			if (currentSelectedTabName == TAB_TV) {
				alpha(navigation_tv_tab);
			} else {
				motion(navigation_tv_tab.getLeft()); // 动态移动选中标记
				currentSelectedTabName = TAB_TV;
			}
			if (logo_img.getVisibility() == View.VISIBLE) {
				logo_img.setVisibility(View.GONE);
			}
			title_txt.setText(getResources().getString(R.string.string_tv));
			if (left_btn.getVisibility() == View.VISIBLE) {
				left_btn.setVisibility(View.GONE);
			}
			if (right_btn.getVisibility() == View.VISIBLE) {
				right_btn.setVisibility(View.GONE);
			}

			Intent tvIntent = new Intent(TabMainActivity.this, TVChannelListActivity.class);
			addShowView(TAB_TV, tvIntent);
		}
	}

	/**
	 * 页面跳转,"我的欣赏"
	 */
	private class OnClickOfNavigationMyspace implements View.OnClickListener {

		public void onClick(View v) {
			clearStatic();
			if (currentSelectedTabName == TAB_MYSPACE) { // 判断此tab是否已被选中
				// 当前页面刷新
				alpha(navigation_myspace_tab);
			} else {
				motion(navigation_myspace_tab.getLeft()); // 动态移动选中标记
				currentSelectedTabName = TAB_MYSPACE;
			}
			if (logo_img.getVisibility() == View.VISIBLE) {
				logo_img.setVisibility(View.GONE);
			}
			title_txt.setText(getResources().getString(R.string.string_myspace));
			if (left_btn.getVisibility() == View.VISIBLE) {
				left_btn.setVisibility(View.GONE);
			}

			if (right_btn.getVisibility() == View.GONE) {
				right_btn.setVisibility(View.VISIBLE);
			}
			right_btn.setBackgroundResource(R.drawable.button);
			right_btn.setText(getResources().getString(R.string.string_setting));
			// Same login rule as the message tab: without both sid and userid, only LoginActivity
			// is opened.
			if (getShareValue("sid") == null || getShareValue("userid") == null) {
				Intent i = new Intent(TabMainActivity.this, LoginActivity.class);
				startActivity(i);
			} else {
				Intent myspaceIntent = new Intent(TabMainActivity.this, MySpaceListActivity.class);
				addShowView(TAB_MYSPACE, myspaceIntent);
			}
		}
	}

	/**
	 * 保存数据
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
