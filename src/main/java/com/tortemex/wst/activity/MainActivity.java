package com.tortemex.wst.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.tortemex.wst.activity.list.SearchProgramListActivity;
import com.tortemex.wst.util.ActivityPoolControler;
import com.tortemex.wst.util.HandlerUtil;
import com.tortemex.wst.util.NetCheckReceiver;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;

public class MainActivity extends TabActivity  {

	private TabHost tabHost;
	private RelativeLayout toolbar_layout;
	private LinearLayout main_tab_selected_motion_layout;
	private LinearLayout navigation_home_tab,navigation_tv_tab,navigation_myspace_tab,navigation_action_tab,navigation_message_tab;
	private ImageView logo_img;
	private Button left_btn,right_btn;
	private TextView title_txt;
	public TextView main_tab_message_srcnum_mark_txt,main_tab_myspace_srcnum_mark_txt;
	private Paint paint = new Paint();
	
	private static final String TAB_HOME = "home";
	private static final String TAB_TV = "tv";
	private static final String TAB_MYSPACE = "myspace";
	private static final String TAB_ACTION = "action";
	private static final String TAB_MESSAGE = "message";
	private Intent homeIntent,tvIntent,myspaceIntent,trandsIntent,messageIntent;
	
	private int motionX = 0;
	/**
	 * Breadcrumb stacks are static because every screen change starts a new MainActivity; the
	 * lists carry the navigation path across those instances and must be reset through clearStatic
	 * when a tab root is reopened.
	 */
	public static ArrayList<String> backNavigation = new ArrayList<String>();
	/**
	 * Titles of the levels walked so far, root first; the static block seeds it with the home
	 * title, and the left button shows the entry before the last as the label of the previous
	 * level.
	 */
	public static ArrayList<String> titleNavigation = new ArrayList<String>();
	/**
	 * Ids that go with each level, pushed in initCommand and popped in back(), so returning to a
	 * level hands its id back to the screen.
	 */
	public static ArrayList<Integer> tempIds = new ArrayList<Integer>();
	public String lastNavigation;
	public String currentNavigation;
	public String parentTabName;
	/**
	 * Tab chosen last by the bottom bar; a second click on the selected tab resets to that tab's
	 * root screen.
	 */
	private String currentSelectedTabName = TAB_HOME;
	private String homeClassName = "",tvClassName = "",myspaceClassName = "",trandsClassName = "",messageClassName = "";
	
	static{
		// Title of the home root, matching what clearStatic sets when home is reopened.
		titleNavigation.add("卫视通");
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initMainView must run before initCommand, which reads and sets the views it looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_tab_frame_layout);
        initMainView();
        initCommand();
        registerReceiver();
        // The handler is bound to the main looper so handleMessage can touch views from messages
        // posted off the UI thread.
        HandlerUtil.serviceHandler = new EventHandler(Looper.getMainLooper()); 
    }

	private void initMainView() {
		tabHost = getTabHost();
		tabHost.setClickable(false);
		toolbar_layout = (RelativeLayout)findViewById(R.id.main_tabbar_relativelayout);
		left_btn = (Button)findViewById(R.id.main_left_btn);
		right_btn = (Button)findViewById(R.id.main_right_btn);
		logo_img = (ImageView)findViewById(R.id.main_logo_img);
		title_txt = (TextView)findViewById(R.id.main_title_txt);
		main_tab_selected_motion_layout = (LinearLayout)findViewById(R.id.main_tab_selected_motion_layout);
		navigation_home_tab = (LinearLayout)findViewById(R.id.main_navigation_home_tab);
		navigation_home_tab.setOnClickListener(new OnClickOfNavigationHome());
		navigation_tv_tab = (LinearLayout)findViewById(R.id.main_navigation_tv_tab);
		navigation_tv_tab.setOnClickListener(new OnClickOfNavigationTV());
		navigation_myspace_tab = (LinearLayout)findViewById(R.id.main_navigation_myspace_tab);
		navigation_myspace_tab.setOnClickListener(new OnClickOfNavigationMyspace());
		navigation_action_tab = (LinearLayout)findViewById(R.id.main_navigation_action_tab);
		navigation_action_tab.setOnClickListener(new OnClickOfNavigationAction());
		navigation_message_tab = (LinearLayout)findViewById(R.id.main_navigation_message_tab);
		navigation_message_tab.setOnClickListener(new OnClickOfNavigationMessage());
		main_tab_message_srcnum_mark_txt = (TextView)findViewById(R.id.main_tab_message_srcnum_mark_txt);
		main_tab_myspace_srcnum_mark_txt = (TextView)findViewById(R.id.main_tab_myspace_srcnum_mark_txt);
	}
	private void initCommand() {
		// Badge counts are shown only for non-empty strings.
		if(getIntent().getStringExtra("newmsgnum") != null && getIntent().getStringExtra("newmsgnum").length() > 0){
			main_tab_message_srcnum_mark_txt.setText(getIntent().getStringExtra("newmsgnum"));
			main_tab_message_srcnum_mark_txt.setVisibility(View.VISIBLE);
		}
		if(getIntent().getStringExtra("newfansnum") != null && getIntent().getStringExtra("newfansnum").length() > 0){
			main_tab_myspace_srcnum_mark_txt.setText(getIntent().getStringExtra("newfansnum"));
			main_tab_myspace_srcnum_mark_txt.setVisibility(View.VISIBLE);
		}
		// parentTabName decides which single tab is built below; when it is absent the home tab is
		// used.
		if(getIntent().getStringExtra("parentTabName") != null && getIntent().getStringExtra("parentTabName").length() > 0){
			parentTabName = getIntent().getStringExtra("parentTabName");
		}else{
			parentTabName = getResources().getString(R.string.string_home);
		}
		// Only a non-empty lastNavigation is pushed, so callers pass "" to reach a screen without
		// adding a back step.
		if(getIntent().getStringExtra("lastNavigation") != null && getIntent().getStringExtra("lastNavigation").length() > 0){
			lastNavigation = getIntent().getStringExtra("lastNavigation");
			if(lastNavigation.length() > 0){
				backNavigation.add(lastNavigation);
			}
		}
		// currentNavigation holds the class name of the screen to host; it is passed to
		// Class.forName below, and when absent the index screen is used.
		if(getIntent().getStringExtra("currentNavigation") != null && getIntent().getStringExtra("currentNavigation").length() > 0){
			currentNavigation = getIntent().getStringExtra("currentNavigation");
		}else{
			currentNavigation = getResources().getString(R.string.navigation_index);
		}
		// A non-root screen with no name still pushes an empty title, so the title stack keeps one
		// entry per level and the pops in back() stay in step.
		if(getIntent().getStringExtra("name") != null && getIntent().getStringExtra("name").length() > 0){
			titleNavigation.add(getIntent().getStringExtra("name"));
		}else if(!(currentNavigation.equals(getResources().getString(R.string.navigation_index))
				|| currentNavigation.equals(getResources().getString(R.string.navigation_tv))
				|| currentNavigation.equals(getResources().getString(R.string.navigation_trands))
				|| currentNavigation.equals(getResources().getString(R.string.navigation_message))
				|| currentNavigation.equals(getResources().getString(R.string.navigation_myspace)))){
			titleNavigation.add("");
		}
		// The follow/fan screen always pushes its id; other screens push only when the id differs
		// from the top. Example: top 12 and incoming 12 push nothing, which stops a reload of the
		// same level from adding a duplicate.
		if(getIntent().hasExtra("id")){
			if(currentNavigation.equals(getResources().getString(R.string.navigation_attention_and_fan))){
				tempIds.add(getIntent().getIntExtra("id",0));
			}else if(tempIds.size() > 0){
				if(tempIds.get(tempIds.size() - 1) != getIntent().getIntExtra("id",0))
				tempIds.add(getIntent().getIntExtra("id",0));
			}else{
				tempIds.add(getIntent().getIntExtra("id",0));
			}
		}else if(!(currentNavigation.equals(getResources().getString(R.string.navigation_index))
				|| currentNavigation.equals(getResources().getString(R.string.navigation_tv))
				|| currentNavigation.equals(getResources().getString(R.string.navigation_trands))
				|| currentNavigation.equals(getResources().getString(R.string.navigation_message))
				|| currentNavigation.equals(getResources().getString(R.string.navigation_myspace)))){
			tempIds.add(0);
		}
		if(currentNavigation.equals(getResources().getString(R.string.navigation_index))){
			setTitleBar(getResources().getString(R.string.string_home));
		}else if(currentNavigation.equals(getResources().getString(R.string.navigation_tv))){
			setTitleBar(getResources().getString(R.string.string_tv));
		}else if(currentNavigation.equals(getResources().getString(R.string.navigation_myspace))){
			if(getIntent().hasExtra("spacetype") && getIntent().getStringExtra("spacetype") != null && getIntent().getStringExtra("spacetype").equals("everyone")){
				// The back label is the title of the previous level: the only entry when the stack
				// holds one, otherwise the entry before the current one.
				if(getIntent().getStringExtra("name") == null){
					left_btn.setText(parentTabName);
				}else if(titleNavigation.size() == 1){
					left_btn.setText(titleNavigation.get(0));
				}else{
					left_btn.setText(titleNavigation.get(titleNavigation.size() - 2));
				}
				left_btn.setGravity(Gravity.CENTER);
				String txt = left_btn.getText().toString();
				// Labels over 6 characters are cut to 6 plus "..". The button width becomes the
				// measured width of the cut text plus 50 px, so a 7-character label is drawn as 8
				// characters.
				if(txt.length() > 6){
					txt = txt.substring(0,6) + "..";
					int width = (int)paint.measureText(txt);
					left_btn.setWidth(width+50);
					left_btn.setText(txt);
				}
				left_btn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						back();
					}
				});
				if(logo_img.getVisibility() == View.VISIBLE){
					logo_img.setVisibility(View.GONE);
				}
				title_txt.setText(titleNavigation.get(titleNavigation.size() - 1));
				if(right_btn.getVisibility() == View.VISIBLE){
					right_btn.setVisibility(View.GONE);
				}
			}else{
				setTitleBar(getResources().getString(R.string.string_myspace));
			}
		}else if(currentNavigation.equals(getResources().getString(R.string.navigation_setting))){
			if(left_btn.getVisibility() == View.GONE){
				left_btn.setVisibility(View.VISIBLE);
			}
			if(getIntent().getStringExtra("name") == null){
				left_btn.setText(parentTabName);
			}else if(titleNavigation.size() == 1){
				left_btn.setText(titleNavigation.get(0));
			}else{
				left_btn.setText(titleNavigation.get(titleNavigation.size() - 2));
			}
			left_btn.setGravity(Gravity.CENTER);
			String txt = left_btn.getText().toString();
			if(txt.length() > 6){
				txt = txt.substring(0,6) + "..";
				int width = (int)paint.measureText(txt);
				left_btn.setWidth(width+50);
				left_btn.setText(txt);
			}
			left_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Logged out means both sid and userid are missing; leaving settings in that
					// state resets the stacks and goes to login instead of stepping back.
					if(getShareValue("sid") == null && getShareValue("userid") == null){
						MainActivity.clearStatic("我的主页");
						Intent intent = new Intent(MainActivity.this,LoginActivity.class);
						intent.putExtra("currentNavigation", getResources().getString(R.string.navigation_myspace));
						intent.putExtra("parentTabName", getResources().getString(R.string.string_myspace));
						intent.putExtra("spacetype","person");
						startActivity(intent);
						finish();
					}else{
						back();
					}
				}
			});
			if(logo_img.getVisibility() == View.VISIBLE){
				logo_img.setVisibility(View.GONE);
			}
			title_txt.setText(getResources().getString(R.string.string_setting));
			if(right_btn.getVisibility() == View.VISIBLE){
				right_btn.setVisibility(View.GONE);
				right_btn.setText("");
				right_btn.setOnClickListener(null);
			}
		}else if(currentNavigation.equals(getResources().getString(R.string.navigation_program_detail))){
			if(left_btn.getVisibility() == View.GONE){
				left_btn.setVisibility(View.VISIBLE);
			}
			if(getIntent().hasExtra("name") && getIntent().getStringExtra("name") != null){
				if(titleNavigation.size() == 1){
					left_btn.setText(titleNavigation.get(0));
				}else{
					left_btn.setText(titleNavigation.get(titleNavigation.size() - 2));
				}
			}else{
				left_btn.setText(parentTabName);
			}
			left_btn.setGravity(Gravity.CENTER);
			String txt = left_btn.getText().toString();
			if(txt.length() > 6){
				txt = txt.substring(0,6) + "..";
				int width = (int)paint.measureText(txt);
				// This screen adds 40 px of padding to the label width, where the other screens
				// add 50.
				left_btn.setWidth(width+40);
				left_btn.setText(txt);
			}
			left_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					back();
				}
			});
			if(logo_img.getVisibility() == View.VISIBLE){
				logo_img.setVisibility(View.GONE);
			}
			title_txt.setText(titleNavigation.get(titleNavigation.size() - 1));
			if(right_btn.getVisibility() == View.GONE){
				right_btn.setVisibility(View.VISIBLE);
			}
			right_btn.setText(getResources().getString(R.string.string_publishtopic));
			right_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(getShareValue("userid") == null && getShareValue("sid") == null){
						toLogin();
					}else{
						publishTopic();
					}
				}
			});
		}else if(currentNavigation.equals(getResources().getString(R.string.navigation_topic_detail))){
			if(left_btn.getVisibility() == View.GONE){
				left_btn.setVisibility(View.VISIBLE);
			}
			if(getIntent().getStringExtra("name") == null){
				left_btn.setText(parentTabName);
			}else if(titleNavigation.size() == 1){
				left_btn.setText(titleNavigation.get(0));
			}else{
				left_btn.setText(titleNavigation.get(titleNavigation.size() - 2));
			}
			left_btn.setGravity(Gravity.CENTER);
			String txt = left_btn.getText().toString();
			if(txt.length() > 6){
				txt = txt.substring(0,6) + "..";
				int width = (int)paint.measureText(txt);
				left_btn.setWidth(width+40);
				left_btn.setText(txt);
			}
			left_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					back();
				}
			});
			if(logo_img.getVisibility() == View.VISIBLE){
				logo_img.setVisibility(View.GONE);
			}
			title_txt.setText(titleNavigation.get(titleNavigation.size() - 1));
			if(right_btn.getVisibility() == View.GONE){
				right_btn.setVisibility(View.VISIBLE);
			}
			right_btn.setText(getResources().getString(R.string.string_replytopic));
			right_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(getShareValue("userid") == null && getShareValue("sid") == null){
						toLogin();
					}else{
						replyTopic();
					}
				}
			});
		}else if(currentNavigation.equals(getResources().getString(R.string.navigation_tv_program))){
			if(left_btn.getVisibility() == View.GONE){
				left_btn.setVisibility(View.VISIBLE);
			}
			if(getIntent().getStringExtra("name") == null){
				left_btn.setText(parentTabName);
			}else if(titleNavigation.size() == 1){
				left_btn.setText(titleNavigation.get(0));
			}else{
				left_btn.setText(titleNavigation.get(titleNavigation.size() - 2));
			}
			left_btn.setGravity(Gravity.CENTER);
			String txt = left_btn.getText().toString();
			if(txt.length() > 6){
				txt = txt.substring(0,6) + "..";
				int width = (int)paint.measureText(txt);
				left_btn.setWidth(width+50);
				left_btn.setText(txt);
			}
			left_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					back();
				}
			});
			if(logo_img.getVisibility() == View.VISIBLE){
				logo_img.setVisibility(View.GONE);
			}
			title_txt.setText(titleNavigation.get(titleNavigation.size() - 1));
			if(right_btn.getVisibility() == View.VISIBLE){
				right_btn.setVisibility(View.GONE);
			}
		}else if(currentNavigation.equals(getResources().getString(R.string.navigation_bindaccount))){
			// These screens supply their own header, so the shared toolbar is hidden.
			if(toolbar_layout.getVisibility() == View.VISIBLE){
				toolbar_layout.setVisibility(View.GONE);
			}
		}else if(currentNavigation.equals(getResources().getString(R.string.navigation_setting_modify_userinfo))){
			if(toolbar_layout.getVisibility() == View.VISIBLE){
				toolbar_layout.setVisibility(View.GONE);
			}
		}else if(currentNavigation.equals(getResources().getString(R.string.navigation_network))){
			if(toolbar_layout.getVisibility() == View.VISIBLE){
				toolbar_layout.setVisibility(View.GONE);
			}
		}else if(currentNavigation.equals(getResources().getString(R.string.navigation_recommend))){
			if(toolbar_layout.getVisibility() == View.VISIBLE){
				toolbar_layout.setVisibility(View.GONE);
			}
		}else if(currentNavigation.equals(getResources().getString(R.string.navigation_setting_modify_userpwd))){
			if(toolbar_layout.getVisibility() == View.VISIBLE){
				toolbar_layout.setVisibility(View.GONE);
			}
		}else if(currentNavigation.equals(getResources().getString(R.string.navigation_attention_and_fan))){
			if(left_btn.getVisibility() == View.GONE){
				left_btn.setVisibility(View.VISIBLE);
			}
			if(getIntent().getStringExtra("name") == null){
				left_btn.setText(parentTabName);
			}else if(titleNavigation.size() == 1){
				left_btn.setText(titleNavigation.get(0));
			}else{
				left_btn.setText(titleNavigation.get(titleNavigation.size() - 2));
			}
			left_btn.setGravity(Gravity.CENTER);
			String txt = left_btn.getText().toString();
			if(txt.length() > 6){
				txt = txt.substring(0,6) + "..";
				int width = (int)paint.measureText(txt);
				left_btn.setWidth(width+50);
				left_btn.setText(txt);
			}
			left_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					back();
				}
			});
			if(logo_img.getVisibility() == View.VISIBLE){
				logo_img.setVisibility(View.GONE);
			}
			title_txt.setText(titleNavigation.get(titleNavigation.size() - 1));
			if(right_btn.getVisibility() == View.VISIBLE){
				right_btn.setVisibility(View.GONE);
				right_btn.setText("");
				right_btn.setOnClickListener(null);
			}
		}else if(currentNavigation.equals(getResources().getString(R.string.navigation_setting_suggestion))){
			if(toolbar_layout.getVisibility() == View.VISIBLE){
				toolbar_layout.setVisibility(View.GONE);
			}	
		}else if(currentNavigation.equals(getResources().getString(R.string.navigation_setting_about))){
			if(toolbar_layout.getVisibility() == View.VISIBLE){
				toolbar_layout.setVisibility(View.GONE);
			}	
		}else if(currentNavigation.equals(getResources().getString(R.string.navigation_search))){
			if(toolbar_layout.getVisibility() == View.VISIBLE){
				toolbar_layout.setVisibility(View.GONE);
			}	
		}else if(currentNavigation.equals(getResources().getString(R.string.navigation_push_setting))){
			if(toolbar_layout.getVisibility() == View.VISIBLE){
				toolbar_layout.setVisibility(View.GONE);
			}	
		}else if(currentNavigation.equals(getResources().getString(R.string.navigation_watching_user_list))){
			if(left_btn.getVisibility() == View.GONE){
				left_btn.setVisibility(View.VISIBLE);
			}
			// This screen uses a fixed back label instead of the previous title.
			left_btn.setText("返回");
			left_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					back();
				}
			});
			if(logo_img.getVisibility() == View.VISIBLE){
				logo_img.setVisibility(View.GONE);
			}
			title_txt.setText(titleNavigation.get(titleNavigation.size() - 1));
			if(right_btn.getVisibility() == View.VISIBLE){
				right_btn.setVisibility(View.GONE);
			}
		}else if(currentNavigation.equals(getResources().getString(R.string.navigation_trands))){
			if(left_btn.getVisibility() == View.VISIBLE){
				left_btn.setVisibility(View.GONE);
			}
			if(logo_img.getVisibility() == View.VISIBLE){
				logo_img.setVisibility(View.GONE);
			}
			title_txt.setText(getResources().getString(R.string.string_trands));
			if(right_btn.getVisibility() == View.VISIBLE){
				right_btn.setVisibility(View.GONE);
			}
		}else if(currentNavigation.equals(getResources().getString(R.string.navigation_message))){
			if(left_btn.getVisibility() == View.VISIBLE){
				left_btn.setVisibility(View.GONE);
			}
			if(logo_img.getVisibility() == View.VISIBLE){
				logo_img.setVisibility(View.GONE);
			}
			title_txt.setText(getResources().getString(R.string.string_message));
			if(right_btn.getVisibility() == View.VISIBLE){
				right_btn.setVisibility(View.GONE);
			}
		}
		// Only the tab that matches parentTabName is added and given the selected background; its
		// content is the class named by currentNavigation, and the other *ClassName fields are
		// only assigned here.
		try{
			if(parentTabName.equals(getResources().getString(R.string.string_home))){
				homeClassName = currentNavigation;
				tvClassName = getResources().getString(R.string.navigation_tv);
				myspaceClassName = getResources().getString(R.string.navigation_myspace);
				trandsClassName = getResources().getString(R.string.navigation_trands);
				messageClassName = getResources().getString(R.string.navigation_message);
				// A class name that does not resolve throws; the catch below only logs it, so the
				// tab host stays empty.
				homeIntent = new Intent(this,Class.forName(homeClassName));
				homeIntent.putExtra("parentTabName", getResources().getString(R.string.string_home));
				if(getIntent().hasExtra("myfavofindex")){
					homeIntent.putExtra("myfavofindex", "myfav");
				}
				if(getIntent().hasExtra("keyword")){
					homeIntent.putExtra("keyword", getIntent().getStringExtra("keyword"));
				}
				// id is forwarded only when non-zero, while programid is always forwarded with 0
				// as its default.
				if(getIntent().getIntExtra("id",0) != 0){
					homeIntent.putExtra("id",getIntent().getIntExtra("id",0));
				}
				homeIntent.putExtra("programid", getIntent().getIntExtra("programid", 0));
				if(getIntent().hasExtra("reply")){
					homeIntent.putExtra("reply", "finish");
				}
				if(getIntent().hasExtra("spacetype")){
					homeIntent.putExtra("spacetype", getIntent().getStringExtra("spacetype"));
				}
				if(getIntent().hasExtra("programname")){
					homeIntent.putExtra("programname", getIntent().getStringExtra("programname"));
				}
				tabHost.addTab(tabHost.newTabSpec(TAB_HOME).setIndicator(TAB_HOME).setContent(homeIntent));
				navigation_home_tab.setBackgroundResource(R.drawable.tabbar_chk_bg);
			}else if(parentTabName.equals(getResources().getString(R.string.string_tv))){
				homeClassName = getResources().getString(R.string.navigation_index);
				tvClassName = currentNavigation;
				myspaceClassName = getResources().getString(R.string.navigation_myspace);
				trandsClassName = getResources().getString(R.string.navigation_trands);
				messageClassName = getResources().getString(R.string.navigation_message);
				tvIntent = new Intent(this,Class.forName(tvClassName));
				tvIntent.putExtra("parentTabName", getResources().getString(R.string.string_tv));
				if(getIntent().getIntExtra("id",0) != 0){
					tvIntent.putExtra("id",getIntent().getIntExtra("id",0));
				}
				if(getIntent().hasExtra("reply")){
					tvIntent.putExtra("reply", "finish");
				}
				if(getIntent().hasExtra("spacetype")){
					tvIntent.putExtra("spacetype", "everyone");
				}
				if(getIntent().hasExtra("programname")){
					tvIntent.putExtra("programname", getIntent().getStringExtra("programname"));
				}
				tabHost.addTab(tabHost.newTabSpec(TAB_TV).setIndicator(TAB_TV).setContent(tvIntent));
				navigation_tv_tab.setBackgroundResource(R.drawable.tabbar_chk_bg);
			}else if(parentTabName.equals(getResources().getString(R.string.string_myspace))){
				homeClassName = getResources().getString(R.string.navigation_index);
				tvClassName = getResources().getString(R.string.navigation_tv);
				myspaceClassName = currentNavigation;
				trandsClassName = getResources().getString(R.string.navigation_trands);
				messageClassName = getResources().getString(R.string.navigation_message);
				myspaceIntent = new Intent(this,Class.forName(myspaceClassName));
				myspaceIntent.putExtra("parentTabName", getResources().getString(R.string.string_myspace));
				// With no id given, my space falls back to the stored userid, or 0 when none is
				// stored. A stored value that is not numeric makes parseInt throw, and the catch
				// then leaves no tab.
				if(getIntent().getIntExtra("id",0) == 0){
					if(getShareValue("userid") == null){
						myspaceIntent.putExtra("id",0);
					}else{
						myspaceIntent.putExtra("id",Integer.parseInt(getShareValue("userid")));
					}
				}else{
					myspaceIntent.putExtra("id",getIntent().getIntExtra("id",0));
				}
				myspaceIntent.putExtra("programid", getIntent().getIntExtra("programid", 0));
				// spacetype defaults to "person" when the caller gives none.
				if(!getIntent().hasExtra("spacetype")){
					myspaceIntent.putExtra("spacetype", "person");
				}else{
					myspaceIntent.putExtra("spacetype", getIntent().getStringExtra("spacetype"));
				}
				if(getIntent().hasExtra("reply")){
					myspaceIntent.putExtra("reply", "finish");
				}
				if(getIntent().hasExtra("programname")){
					myspaceIntent.putExtra("programname", getIntent().getStringExtra("programname"));
				}
				if(getIntent().hasExtra("type")){
					myspaceIntent.putExtra("type", getIntent().getIntExtra("type", 0));
				}
				if(getIntent().hasExtra("modifytype")){
					myspaceIntent.putExtra("modifytype", getIntent().getIntExtra("modifytype", 0));
				}
				tabHost.addTab(tabHost.newTabSpec(TAB_MYSPACE).setIndicator(TAB_MYSPACE).setContent(myspaceIntent));
				navigation_myspace_tab.setBackgroundResource(R.drawable.tabbar_chk_bg);
			}else if(parentTabName.equals(getResources().getString(R.string.string_trands))){
				homeClassName = getResources().getString(R.string.navigation_index);
				tvClassName = getResources().getString(R.string.navigation_tv);
				myspaceClassName = getResources().getString(R.string.navigation_myspace);
				trandsClassName = currentNavigation;
				messageClassName = getResources().getString(R.string.navigation_message);
				trandsIntent = new Intent(this,Class.forName(trandsClassName));
				trandsIntent.putExtra("parentTabName", getResources().getString(R.string.string_trands));
				// When programid is absent, id stands in for it.
				trandsIntent.putExtra("id", getIntent().getIntExtra("id", 0));
				if(getIntent().hasExtra("programid")){
					trandsIntent.putExtra("programid", getIntent().getIntExtra("programid", 0));
				}else{
					trandsIntent.putExtra("programid", getIntent().getIntExtra("id", 0));
				}
				trandsIntent.putExtra("programname", getIntent().getStringExtra("programname"));
				if(getIntent().hasExtra("reply")){
					trandsIntent.putExtra("reply", "finish");
				}
				if(getIntent().hasExtra("type")){
					trandsIntent.putExtra("type", getIntent().getIntExtra("type", 0));
				}
				if(getIntent().hasExtra("spacetype")){
					trandsIntent.putExtra("spacetype", getIntent().getStringExtra("spacetype"));
				}
				tabHost.addTab(tabHost.newTabSpec(TAB_ACTION).setIndicator(TAB_ACTION).setContent(trandsIntent));
				navigation_action_tab.setBackgroundResource(R.drawable.tabbar_chk_bg);
			}else if(parentTabName.equals(getResources().getString(R.string.string_message))){
				homeClassName = getResources().getString(R.string.navigation_index);
				tvClassName = getResources().getString(R.string.navigation_tv);
				myspaceClassName = getResources().getString(R.string.navigation_myspace);
				trandsClassName = getResources().getString(R.string.navigation_message);
				messageClassName = currentNavigation;
				messageIntent = new Intent(this,Class.forName(messageClassName));
				messageIntent.putExtra("parentTabName", getResources().getString(R.string.string_message));
				messageIntent.putExtra("id", getIntent().getIntExtra("id", 0));
				if(getIntent().hasExtra("programid")){
					messageIntent.putExtra("programid", getIntent().getIntExtra("programid", 0));
				}else{
					messageIntent.putExtra("programid", getIntent().getIntExtra("id", 0));
				}
				messageIntent.putExtra("programname", getIntent().getStringExtra("programname"));
				if(getIntent().hasExtra("replyid")){
					messageIntent.putExtra("reply", "finish");
				}
				if(getIntent().hasExtra("type")){
					messageIntent.putExtra("type", getIntent().getIntExtra("type", 0));
				}
				if(getIntent().hasExtra("spacetype")){
					messageIntent.putExtra("spacetype", getIntent().getStringExtra("spacetype"));
				}
				tabHost.addTab(tabHost.newTabSpec(TAB_MESSAGE).setIndicator(TAB_MESSAGE).setContent(messageIntent));
				navigation_message_tab.setBackgroundResource(R.drawable.tabbar_chk_bg);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Slides the selection marker horizontally to toX over 200 ms. motionX remembers the last end
	 * point so the next slide starts from it.
	 */
	public void motion(int toX){
		// On first show the start point is set to the target, so the marker appears in place
		// instead of sliding in from 0.
		if(main_tab_selected_motion_layout.getVisibility() == View.GONE){
			main_tab_selected_motion_layout.setVisibility(View.VISIBLE);
			motionX = toX;
		}
		TranslateAnimation animation = new TranslateAnimation(motionX, toX, 0, 0);
		animation.setDuration(200);
		animation.setFillAfter(true);//动画执行完毕后，View是否停在动画结束的位置上
		main_tab_selected_motion_layout.startAnimation(animation);
		// The animation only moves the drawing; fillAfter keeps it at the end point, and motionX
		// records that offset for the next call.
		motionX = toX;
	}
	private class OnClickOfNavigationHome implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// A repeated click clears the stacks and, unless the root screen is already showing,
			// restarts on it and closes this instance.
			if(currentSelectedTabName.equals(TAB_HOME)){
				MainActivity.clearStatic("卫视通");
				setTitleBar(getResources().getString(R.string.string_home));
				if(!currentNavigation.equals(getResources().getString(R.string.navigation_index))){
					Intent ii = new Intent(MainActivity.this,MainActivity.class);
					ii.putExtra("currentNavigation", getResources().getString(R.string.navigation_index));
					ii.putExtra("parentTabName", getResources().getString(R.string.string_home));
					ActivityPoolControler.getInstance().clean();
					startActivity(ii);
					finish();
				}
			}else{
				// Another tab was selected: when this instance hosts a different parent tab it
				// restarts on home; otherwise it only switches the visible tab.
				if(!parentTabName.equals(getResources().getString(R.string.string_home))){
					MainActivity.clearStatic("卫视通");
					setTitleBar(getResources().getString(R.string.string_home));
					if(!currentNavigation.equals(getResources().getString(R.string.navigation_index))){
						Intent ii = new Intent(MainActivity.this,MainActivity.class);
						ii.putExtra("currentNavigation", getResources().getString(R.string.navigation_index));
						ii.putExtra("parentTabName", getResources().getString(R.string.string_home));
						ActivityPoolControler.getInstance().clean();
						startActivity(ii);
						finish();
					}
				}else{
					tabHost.setCurrentTabByTag(TAB_HOME);
				}
				currentSelectedTabName = TAB_HOME;
			}
		}
		
	}
	private class OnClickOfNavigationTV implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			if(currentSelectedTabName.equals(TAB_TV)){
				MainActivity.clearStatic("电视台");
				setTitleBar(getResources().getString(R.string.string_tv));
				if(!currentNavigation.equals(getResources().getString(R.string.navigation_tv))){
					Intent ii = new Intent(MainActivity.this,MainActivity.class);
					// An empty lastNavigation keeps initCommand from pushing a back step onto the
					// fresh stack.
					ii.putExtra("lastNavigation","");
					lastNavigation = null;
					ii.putExtra("currentNavigation", getResources().getString(R.string.navigation_tv));
					ii.putExtra("parentTabName", getResources().getString(R.string.string_tv));
					ActivityPoolControler.getInstance().clean();
					startActivity(ii);
					finish();
				}
			}else{
				currentSelectedTabName = TAB_TV;
			}
			if(!parentTabName.equals(getResources().getString(R.string.string_tv))){
				MainActivity.clearStatic("电视台");
				setTitleBar(getResources().getString(R.string.string_tv));
				if(!currentNavigation.equals(getResources().getString(R.string.navigation_tv))){
					Intent ii = new Intent(MainActivity.this,MainActivity.class);
					ii.putExtra("lastNavigation","");
					lastNavigation = null;
					ii.putExtra("currentNavigation", getResources().getString(R.string.navigation_tv));
					ii.putExtra("parentTabName", getResources().getString(R.string.string_tv));
					ActivityPoolControler.getInstance().clean();
					startActivity(ii);
					finish();
				}
			}else{
				tabHost.setCurrentTabByTag(TAB_TV);
			}
		}
		
	}
	private class OnClickOfNavigationMyspace implements View.OnClickListener{

		@Override
		public void onClick(View v) {	
			// A repeated click always restarts on the user's own space, even when it is already
			// showing.
			if(currentSelectedTabName.equals(TAB_MYSPACE)){
				MainActivity.clearStatic("我的主页");
				setTitleBar(getResources().getString(R.string.string_myspace));
				Intent ii = new Intent(MainActivity.this,MainActivity.class);
				ii.putExtra("currentNavigation", getResources().getString(R.string.navigation_myspace));
				ii.putExtra("parentTabName", getResources().getString(R.string.string_myspace));
				ii.putExtra("spacetype", "person");
				ActivityPoolControler.getInstance().clean();
				startActivity(ii);
				finish();
			}else{
				currentSelectedTabName = TAB_MYSPACE;
			}
			// Logged out, with neither sid nor userid stored: stacks are reset and login opens
			// with my space as the destination.
			if(getShareValue("sid") == null && getShareValue("userid") == null){
				MainActivity.clearStatic("我的主页");
				Intent intent = new Intent(MainActivity.this,LoginActivity.class);
				intent.putExtra("currentNavigation", getResources().getString(R.string.navigation_myspace));
				intent.putExtra("parentTabName", getResources().getString(R.string.string_myspace));
				intent.putExtra("spacetype","person");
				startActivity(intent);
				finish();
			}else if(!parentTabName.equals(getResources().getString(R.string.string_myspace))){
				MainActivity.clearStatic("我的主页");
				setTitleBar(getResources().getString(R.string.string_myspace));
				Intent ii = new Intent(MainActivity.this,MainActivity.class);
				ii.putExtra("currentNavigation", getResources().getString(R.string.navigation_myspace));
				ii.putExtra("parentTabName", getResources().getString(R.string.string_myspace));
				ii.putExtra("spacetype", "person");
				ActivityPoolControler.getInstance().clean();
				startActivity(ii);
				finish();
			}else{
				tabHost.setCurrentTabByTag(TAB_MYSPACE);
			}
		}
		
	}
	private class OnClickOfNavigationAction implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			if(currentSelectedTabName.equals(TAB_ACTION)){
				MainActivity.clearStatic("动态");
				setTitleBar(getResources().getString(R.string.string_trands));
				if(!currentNavigation.equals(getResources().getString(R.string.navigation_trands))){
					Intent ii = new Intent(MainActivity.this,MainActivity.class);
					ii.putExtra("currentNavigation", getResources().getString(R.string.navigation_trands));
					ii.putExtra("parentTabName", getResources().getString(R.string.string_trands));
					ActivityPoolControler.getInstance().clean();
					startActivity(ii);
					finish();
				}
			}else{
				currentSelectedTabName = TAB_ACTION;
			}
			if(!parentTabName.equals(getResources().getString(R.string.string_trands))){
				MainActivity.clearStatic("动态");
				setTitleBar(getResources().getString(R.string.string_trands));
				if(!currentNavigation.equals(getResources().getString(R.string.navigation_trands))){
					Intent ii = new Intent(MainActivity.this,MainActivity.class);
					ii.putExtra("currentNavigation", getResources().getString(R.string.navigation_trands));
					ii.putExtra("parentTabName", getResources().getString(R.string.string_trands));
					ActivityPoolControler.getInstance().clean();
					startActivity(ii);
					finish();
				}
			}else{
				tabHost.setCurrentTabByTag(TAB_ACTION);
			}
		}
		
	}
	private class OnClickOfNavigationMessage implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Opening messages hides the unread badge.
			if(main_tab_message_srcnum_mark_txt.getVisibility() == View.VISIBLE){
				main_tab_message_srcnum_mark_txt.setVisibility(View.GONE);
			}
			if(currentSelectedTabName.equals(TAB_MESSAGE)){
				MainActivity.clearStatic("消息");
				setTitleBar(getResources().getString(R.string.string_message));
				if(!currentNavigation.equals(getResources().getString(R.string.navigation_message))){
					Intent ii = new Intent(MainActivity.this,MainActivity.class);
					ii.putExtra("currentNavigation", getResources().getString(R.string.navigation_message));
					ii.putExtra("parentTabName", getResources().getString(R.string.string_message));
					ActivityPoolControler.getInstance().clean();
					startActivity(ii);
					finish();
				}
			}else{
				currentSelectedTabName = TAB_MESSAGE;
			}
			// Messages also require a login; this login intent carries no spacetype, unlike the
			// my-space one.
			if(getShareValue("sid") == null && getShareValue("userid") == null){
				MainActivity.clearStatic("消息");
				Intent intent = new Intent(MainActivity.this,LoginActivity.class);
				intent.putExtra("currentNavigation", getResources().getString(R.string.navigation_message));
				intent.putExtra("parentTabName", getResources().getString(R.string.string_message));
				startActivity(intent);
				finish();
			}else if(!parentTabName.equals(getResources().getString(R.string.string_message))){
				MainActivity.clearStatic("消息");
				setTitleBar(getResources().getString(R.string.string_message));
				if(!currentNavigation.equals(getResources().getString(R.string.navigation_message))){
					Intent ii = new Intent(MainActivity.this,MainActivity.class);
					ii.putExtra("currentNavigation", getResources().getString(R.string.navigation_message));
					ii.putExtra("parentTabName", getResources().getString(R.string.string_message));
					ActivityPoolControler.getInstance().clean();
					startActivity(ii);
					finish();
				}
			}else{
				tabHost.setCurrentTabByTag(TAB_MESSAGE);
			}
		}
		
	}
	
	private void search(){
		Intent si = new Intent(this,SearchProgramListActivity.class);
		si.putExtra("parentTabName", getResources().getString(R.string.string_home));
		si.putExtra("currentNavigation", getResources().getString(R.string.navigation_index));
		startActivity(si);
	}
	
	/**
	 * Carries the caller's navigation extras so the publish screen can return to the same place;
	 * channelid is copied only when present.
	 */
	private void publishTopic(){
		Intent pti = new Intent(this,PublishTopicActivity.class);
		pti.putExtra("currentNavigation", getIntent().getStringExtra("currentNavigation"));
		pti.putExtra("parentTabName", getIntent().getStringExtra("parentTabName"));
		if(getIntent().hasExtra("channelid")){
			pti.putExtra("channelid", getIntent().getIntExtra("channelid", 0));
		}
		startActivity(pti);
	}
	
	/**
	 * Reply opens for the current topic id; replyUserId defaults to 0 when absent.
	 */
	private void replyTopic(){
		Intent rti = new Intent(this,ReplyTopicActivity.class);
		rti.putExtra("currentNavigation", getIntent().getStringExtra("currentNavigation"));
		rti.putExtra("parentTabName", getIntent().getStringExtra("parentTabName"));
		rti.putExtra("id", getIntent().getIntExtra("id", 0));
		rti.putExtra("replyUserName", getIntent().getStringExtra("replyUserName"));
		rti.putExtra("replyUserId", getIntent().getIntExtra("replyUserId", 0));
		rti.putExtra("isUserOwn", true);
		startActivity(rti);
	}
	
	/**
	 * Rebuilds the previous level by starting a new MainActivity from the static stacks and closes
	 * this one; each pop here is matched by a push the new instance makes in initCommand.
	 */
	private void back(){
		Intent backIntent = new Intent(MainActivity.this,MainActivity.class);
		backIntent.putExtra("parentTabName", parentTabName);
		// Pops the current title and passes the new top as "name"; the new instance pushes that
		// name again, so it is popped here too. Example: [home, A, B] loses B, passes A, loses A,
		// and the new instance restores [home, A].
		if(titleNavigation.size() > 1){
			titleNavigation.remove(titleNavigation.size() - 1);
			backIntent.putExtra("name", titleNavigation.get(titleNavigation.size() - 1));
		}
		// With a single entry no name is passed and the last title is removed, leaving the list
		// empty.
		if(titleNavigation.size() > 0){
			titleNavigation.remove(titleNavigation.size() - 1);
		}
		// Previous screen class from the stack; when the stack is empty lastNavigation is used,
		// and if that is null initCommand falls back to the index screen.
		if(backNavigation.size() > 0){
			backIntent.putExtra("currentNavigation", backNavigation.get(backNavigation.size() - 1));
			backNavigation.remove(backNavigation.size() - 1);
		}else{
			backIntent.putExtra("currentNavigation", lastNavigation);
		}
		// The top id belongs to the screen being left unless "backmark" is set or it is the only
		// entry. The next id is passed and popped because initCommand pushes it again. Example:
		// [5, 9] drops 9, passes 5 and drops 5, then the new instance pushes 5.
		if(tempIds.size() > 0){
			if(getIntent().hasExtra("backmark") || tempIds.size() == 1){
				
			}else{
				tempIds.remove(tempIds.size() - 1);
			}
			if(tempIds.size() > 0){
				backIntent.putExtra("id", tempIds.get(tempIds.size() - 1));
				tempIds.remove(tempIds.size() - 1);
			}
		}
		log(getIntent().getStringExtra("spacetype"));
		// spacetype and the content list choice are carried back so the my-space screen reopens in
		// the same mode.
		if(getIntent().hasExtra("spacetype")){
			backIntent.putExtra("spacetype", getIntent().getStringExtra("spacetype"));
			if(getIntent().hasExtra("myspacecontentlist")){
				backIntent.putExtra("myspacecontentlist", getIntent().getStringExtra("myspacecontentlist"));
			}
		}
		startActivity(backIntent);
		finish();
	}
	
	/**
	 * Configures the toolbar for a tab root: home shows the logo and a search button, my space
	 * shows a settings button, and any other title hides both buttons and the logo.
	 */
	public void setTitleBar(String setTitle){
		if(setTitle.equals(getResources().getString(R.string.string_home))){
			if(left_btn.getVisibility() == View.VISIBLE){
				left_btn.setVisibility(View.GONE);
			}
			// Text and background are set only when the button was hidden; the click listener is
			// replaced on every call.
			if(right_btn.getVisibility() == View.GONE){
				right_btn.setText("");
				right_btn.setVisibility(View.VISIBLE);
				right_btn.setBackgroundResource(R.drawable.search);
			}
			if(logo_img.getVisibility() == View.GONE){
				logo_img.setVisibility(View.VISIBLE);
			}
			title_txt.setText(setTitle);
			right_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					search();
				}
			});
		}else if(setTitle.equals(getResources().getString(R.string.string_myspace))){
			if(left_btn.getVisibility() == View.VISIBLE){
				left_btn.setVisibility(View.GONE);
			}
			if(logo_img.getVisibility() == View.VISIBLE){
				logo_img.setVisibility(View.GONE);
			}
			title_txt.setText(setTitle);
			if(right_btn.getVisibility() == View.GONE){
				right_btn.setVisibility(View.VISIBLE);
				right_btn.setText(getResources().getString(R.string.string_setting));
			}
			right_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Settings is opened with my space as lastNavigation, so back() from settings
					// returns to my space.
					Intent fi = new Intent(MainActivity.this,MainActivity.class);
					fi.putExtra("lastNavigation", getResources().getString(R.string.navigation_myspace));
					fi.putExtra("currentNavigation", getResources().getString(R.string.navigation_setting));
					fi.putExtra("parentTabName", getResources().getString(R.string.string_myspace));
					fi.putExtra("spacetype", getIntent().getStringExtra("spacetype"));
					fi.putExtra("id", getIntent().getIntExtra("id", 0));
					startActivity(fi);
					finish();
				}
			});
		}else{
			if(left_btn.getVisibility() == View.VISIBLE){
				left_btn.setVisibility(View.GONE);
			}
			if(right_btn.getVisibility() == View.VISIBLE){
				right_btn.setVisibility(View.GONE);
			}
			if(logo_img.getVisibility() == View.VISIBLE){
				logo_img.setVisibility(View.GONE);
			}
			title_txt.setText(setTitle);
		}
	}
	
	/**
	 * Passes the current position to login so it can come back to this screen afterwards.
	 */
	private void toLogin(){
		Intent login = new Intent(this,LoginActivity.class);
		login.putExtra("name", getIntent().getStringExtra("name"));
		login.putExtra("parentTabName", getIntent().getStringExtra("parentTabName"));
		login.putExtra("id", getIntent().getIntExtra("id", 0));
		login.putExtra("lastNavigation", getIntent().getStringExtra("lastNavigation"));
		login.putExtra("currentNavigation", getIntent().getStringExtra("currentNavigation"));
		startActivity(login);
	}
	
	/**
	 * Returns null when the key is not stored; callers treat a null sid and userid as logged out.
	 */
	private String getShareValue(String name){
		String value = null;
		SharedPreferences userInfo = getSharedPreferences(getResources().getString(R.string.prefs_name), MODE_PRIVATE);
		if(userInfo != null){
			value = userInfo.getString(name, null);
		}
		return value;
	}
	
	/**
	 * Clears all three stacks and reseeds the title stack with the tab's name, so the title stack
	 * is never empty after a reset.
	 */
	public static void clearStatic(String tabName){
		if(backNavigation.size() > 0){
			backNavigation.clear();
		}
		if(titleNavigation.size() > 0){
			titleNavigation.clear();
		}
		titleNavigation.add(tabName);
		if(tempIds.size() > 0){
			tempIds.clear();
		}
	}
	
	
	public void log(String msg){
		Log.e(">>>Main界面日志：>>>", ">>>>>>>>"+msg);
	}
	/**
	 * Shows the unread-message count posted through HandlerUtil.serviceHandler; a count of "0"
	 * leaves the badge unchanged.
	 */
	public class EventHandler extends Handler{
		public EventHandler (Looper looper){
			super(looper);
		}
		public EventHandler (){
			
		}
		@Override
		public void handleMessage(Message msg) {
			if(msg.getData() != null && !msg.getData().getString("newmsgnum").equals("0")){
				main_tab_message_srcnum_mark_txt.setText(msg.getData().getString("newmsgnum"));
				main_tab_message_srcnum_mark_txt.setVisibility(View.VISIBLE);
			}
			super.handleMessage(msg);
		}
	}
	private NetCheckReceiver netCheckReceiver;
	@Override
	protected void onDestroy(){
	    // Undoes the registration made in onCreate; the null check covers a receiver that was
	    // never created.
	    unregisterReceiver();
	    super.onDestroy();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Analytics pause and resume calls are paired with the activity lifecycle.
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected Dialog onCreateDialog(int id){
		Dialog dialog = null;
		// Dialog 0 confirms exit: the positive button cleans the activity pool and then kills the
		// process. The negative button only dismisses the dialog.
		if(id == 0){
			String mesg = getResources().getString(R.string.string_isexit);
			String exit = getResources().getString(R.string.string_exit);
			String cancle = getResources().getString(R.string.string_cancle);
			dialog = new AlertDialog.Builder(this).setTitle(mesg).setPositiveButton(exit, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialogInterface, int whichButton) {
					ActivityPoolControler.getInstance().clean();
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			}).setNegativeButton(cancle, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialogInterface, int whichButton) {
					
				}
			}).create();
		}else{
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
	private void registerReceiver(){
		// Receives network connectivity changes for as long as this activity is alive.
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		netCheckReceiver = new NetCheckReceiver();
		registerReceiver(netCheckReceiver, filter);
	}
	private void unregisterReceiver(){
		if(netCheckReceiver != null){
			unregisterReceiver(netCheckReceiver);
		}
	}
}
