/*
 * Runs a settings menu screen that sits inside a tab host. onCreate wires each row to a click
 * handler, and most rows go through submit(), which checks the network and the stored session id,
 * pushes this screen onto TabMainActivity's static navigation lists, then either logs out or hands
 * the matching screen to addToMainView. The invite row instead offers Sina, Tencent and Renren
 * weibo or the mail and SMS helpers. The weibo paths authorise through OAuth first and save tokens
 * in shared values as token;secret, so later invitations go straight to SendMessageActivity;
 * Sina's authorisation returns through onResume. Logout calls the server and, on success, clears
 * the stored user values and TabMainActivity's static state and relabels the row.
 */
package com.tortemex.wst.activity.list;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortemex.wst.activity.AboutActivity;
import com.tortemex.wst.activity.BaseActivity;
import com.tortemex.wst.activity.BaseListActivity;
import com.tortemex.wst.activity.BindAccountActivity;
import com.tortemex.wst.activity.LoginActivity;
import com.tortemex.wst.activity.ModifyPasswordActivity;
import com.tortemex.wst.activity.ModifyUserInfoActivity;
import com.tortemex.wst.activity.R;
import com.tortemex.wst.activity.RecommendActivity;
import com.tortemex.wst.activity.SendMessageActivity;
import com.tortemex.wst.activity.SettingPushActivity;
import com.tortemex.wst.activity.SuggestionActivity;
import com.tortemex.wst.activity.TabMainActivity;
import com.tortemex.wst.net.HttpUtil;
import com.tortemex.wst.util.ActivityPoolControler;
import com.tortemex.wst.util.weibo.renren.Renren;
import com.tortemex.wst.util.weibo.renren.RenrenAuthError;
import com.tortemex.wst.util.weibo.renren.RenrenAuthListener;
import com.tortemex.wst.util.weibo.sina.RequestToken;
import com.tortemex.wst.util.weibo.sina.Weibo;
import com.tortemex.wst.util.weibo.sina.WeiboException;
import com.mobclick.android.MobclickAgent;
import com.tencent.weibo.beans.OAuth;
import com.tencent.weibo.utils.Configuration;
import com.tencent.weibo.utils.OAuthClient;
import com.tencent.weibo.utils.Utils;

import org.json.JSONObject;

public class SettingListActivity extends BaseListActivity {
	private LinearLayout invote_friends;
	private LinearLayout account_bind;
	private LinearLayout push_notify;
	private LinearLayout edit_userinfo;
	private LinearLayout modify_password;
	private LinearLayout recommend;
	private LinearLayout logout;
	private LinearLayout suggestion;
	private LinearLayout aboutapp;
	/**
	 * The text of this label doubles as the login state: the logout row and submit() compare it
	 * with the log in and log out strings instead of rereading the session.
	 */
	private TextView login_logout_txt;
	/**
	 * Replaced by a new client on every Renren invitation.
	 */
	private Renren renren;
	/**
	 * Created in onCreate on the main thread, so Runnables posted from Renren callbacks run there.
	 */
	private Handler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Registered with the activity pool here and removed again in onDestroy.
		ActivityPoolControler.getInstance().addActivity(this);
		
		// The header belongs to the base frame: the left button goes back to the personal space,
		// while the logo and right button are hidden.
		getMainFrameView().left_btn.setVisibility(View.VISIBLE);
		getMainFrameView().left_btn.setText(getResourceValue(R.string.string_myspace));
		getMainFrameView().left_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SettingListActivity.this.back(SettingListActivity.this);
			}
		});
		
		getMainFrameView().logo_img.setVisibility(View.GONE);
		getMainFrameView().title_txt.setText(getResourceValue(R.string.string_setting));
		getMainFrameView().right_btn.setVisibility(View.GONE);
		setContentView(R.layout.setting_layout);
		
		handler = new Handler();
		
		login_logout_txt = (TextView)findViewById(R.id.setting_login_logout_textview);
		// The label reads log in only when both sid and userid are missing; either one alone is
		// enough to show log out, and logout() later switches it back.
		if(getShareValue("sid")==null&&getShareValue("userid")==null){
			login_logout_txt.setText(getResourceValue(R.string.log_in));
		}
		else
			login_logout_txt.setText(getResourceValue(R.string.log_out));
		
		invote_friends = (LinearLayout)findViewById(R.id.setting_invotefriends_ll);
		invote_friends.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Without a connection the invite list is not offered and dialog 1, the offline
				// prompt, is shown instead.
				if(isJoinNet())
					invote();
				else{
					showDialog(1);
				}
			}
			
		});
		
		account_bind = (LinearLayout)findViewById(R.id.setting_accountbind_ll);
		account_bind.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				submit("bindaccount");
			}
			
		});
		
		push_notify = (LinearLayout)findViewById(R.id.setting_pushnotify_ll);
		push_notify.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				submit("compush");
			}
			
		});
		
		edit_userinfo = (LinearLayout)findViewById(R.id.setting_edituserinfo_ll);
		edit_userinfo.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				submit("edituserinfo");
			}
			
		});
		
		modify_password = (LinearLayout)findViewById(R.id.setting_modifypassword_ll);
		modify_password.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				submit("modifypassword");
			}
			
		});
		
		recommend = (LinearLayout)findViewById(R.id.setting_recommend_ll);
		recommend.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				submit("recommend");
			}
			
		});
		
		logout = (LinearLayout)findViewById(R.id.setting_logout_ll);
		logout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// When the label reads log in, the login screen opens with no confirmation.
				// Otherwise the user must confirm, and only the OK button reaches
				// submit("logout"); cancel does nothing.
				if(login_logout_txt.getText().equals(getResourceValue(R.string.log_in))){
					Intent i = new Intent(SettingListActivity.this, LoginActivity.class);
					startActivity(i);
				}
				else{
					new AlertDialog.Builder(SettingListActivity.this).setTitle(getResourceValue(R.string.log_out))
					.setMessage(getResourceValue(R.string.logout_aleert))
					.setPositiveButton(getResourceValue(R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							submit("logout");
						}
					}).setNegativeButton(getResourceValue(R.string.cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {	
						}
					}).show();
				}

			}
			
		});
		
		suggestion = (LinearLayout)findViewById(R.id.setting_suggestion_ll);
		suggestion.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				submit("suggestion");
			}
			
		});
		
		aboutapp = (LinearLayout)findViewById(R.id.setting_aboutapp_ll);
		aboutapp.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				submit("about");
			}
			
		});
	}
	
	public void submit(String type){
		if(isJoinNet()){
			String sid = getShareValue("sid");
			// These three entries are pushed before the session check, so they are added even when
			// the login screen is opened instead of the requested one.
			TabMainActivity.backNavigation.add(SettingListActivity.class.getName());
			TabMainActivity.titleNavigation.add(getResourceValue(R.string.string_setting));
			TabMainActivity.tempIds.add(0);
			Intent i = new Intent();
			
			// An empty sid counts as logged out, the same as a missing one.
			if((sid==null||sid.length()==0)){
				i.setClass(SettingListActivity.this, LoginActivity.class);
				startActivity(i);
			}
			else{
				// Logout runs only while the label still reads log out, so a stale "logout"
				// request after the label has switched falls into the screen branch.
				if(type.equals("logout")&&login_logout_txt.getText().equals(getResourceValue(R.string.log_out))) //执行注销用户
				{
					logout(sid);
				}
				else{
					if(type.equals("bindaccount"))
						i.setClass(this, BindAccountActivity.class);
					else if(type.equals("compush"))
						i.setClass(this, SettingPushActivity.class);
					else if(type.equals("edituserinfo"))
						i.setClass(this, ModifyUserInfoActivity.class);
					else if(type.equals("modifypassword")){
						i.setClass(this,ModifyPasswordActivity.class );
						i.putExtra("modifytype", 101);
					}
					else if(type.equals("suggestion"))
						i.setClass(this, SuggestionActivity.class);
					else if(type.equals("about"))
						i.setClass(this, AboutActivity.class);
					else if(type.equals("recommend"))
						i.setClass(this, RecommendActivity.class);

					// Screens are handed to addToMainView under the key "i" instead of being
					// started directly, unlike the login screen above.
					addToMainView("i", i);
				}
			}

		}
		else{
			showDialog(1);
		}
		
	}
	
	/*
	 * 邀请好友分享功能
	 */
	public void invote(){
		String sid = getShareValue("sid");
		if(isJoinNet()){
			if(sid == null || sid.length() == 0){
				Intent i = new Intent(this, LoginActivity.class);
				startActivity(i);
			}
			else{
				// The switch below relies on the order of the shareItemNames array: positions 0 to
				// 4 map to the five targets, and any other index does nothing.
				final CharSequence strings[] = getResources().getStringArray(R.array.shareItemNames);     
		        AlertDialog.Builder builder = new AlertDialog.Builder(this);  
		        builder.setTitle(getResourceValue(R.string.invite_friends));  
		        builder.setItems(strings, new DialogInterface.OnClickListener() {  
		        	public void onClick(DialogInterface dialog, int which) {    
			        switch(which){
			        case 0:
			        	toWeibo(0); //新浪微博
			        	break;
			        case 1:
			        	toWeibo(1);//腾讯微博
			        	break;
			        case 2:
			        	toWeibo(2);//人人网
			        	break;
			        case 3:
			        	toMail();//发送邮件
			        	break;
			        case 4:
			        	toSMS();//发送短信
			        	break;
			        }
		        }  
		    });  
		    builder.show();
			}
		}
		else{
			showDialog(0);
		}
	}
	
	private void toWeibo(int who){
		switch(who){
		case 0:
			// Only the presence of a stored token is checked, not whether it still works, so once
			// saved the authorisation step is skipped.
			if(getShareValue("sina_accesstoken")==null)
				toSina();
			else
				toSendMessage("Sina");
			break;
		case 1:
			if(getShareValue("qq_accesstoken")==null)
				toQQ();
			else 
				toSendMessage("Tx");
			break;
		case 2:
			// Renren keeps no stored token in this class, so every Renren invitation goes through
			// authorize again.
			toRenRen("Rr");
			break;
		}
	}
	
	private void toSina(){
		Weibo sina_weibo = Weibo.getInstance();
		RequestToken requestToken;
		try {
			// The request token is bound to the invite callback URL. The browser then opens the
			// authorisation page, and the result comes back through onResume; a WeiboException is
			// only printed, with no message to the user.
			requestToken = sina_weibo.getRequestToken(SettingListActivity.this, Weibo.INVOTE_CALL_BACK_URL);
			Uri uri = Uri.parse(Weibo.URL_AUTHENTICATION + "?display=wap2.0&oauth_token=" + requestToken.getToken()+"&from=weishitong");
			Intent to = new Intent(Intent.ACTION_VIEW,uri);
			startActivity(to);
		} catch (WeiboException e) {
			e.printStackTrace();
		}
	}
	
	private void toQQ(){
		try{
			// The current Wi-Fi address, converted from its int form by Utils.intToIp, is written
			// into the Tencent library's Configuration before the token request.
			WifiManager wifiManager = (WifiManager)getSystemService(WIFI_SERVICE);  
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();  
			int ipAddress = wifiInfo.getIpAddress();  
			Configuration.wifiIp = Utils.intToIp(ipAddress); 
			
			// Callback URI that the Tencent authorisation page returns to.
			OAuth oauth = new OAuth("invotewst://InvoteToQQWeiboActivity");
			OAuthClient qq_weibo = new OAuthClient();
			oauth = qq_weibo.requestToken( oauth);
			// The token is stored and the browser opened only when the status is not 1. Once
			// stored, toWeibo() skips this step on later invitations.
			if(oauth.getStatus() != 1){
				String oauth_token = oauth.getOauth_token();
				setShareValue("qq_accesstoken", oauth_token+";"+oauth.getOauth_token_secret());
				String url = "http://open.t.qq.com/cgi-bin/authorize?oauth_token=" + oauth_token;
				Uri uri = Uri.parse(url);
				startActivity(new Intent(Intent.ACTION_VIEW,uri));
			}			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void toRenRen(final String who){
		// A fresh client is built for each invitation and kept in the renren field.
		renren = new Renren("YOUR_RENREN_API_KEY",
				"YOUR_RENREN_SECRET", "YOUR_RENREN_APP_ID",this); 
		RenrenAuthListener listener = new RenrenAuthListener() {
			// This is called when the authorization completed.
			@Override
			public void onComplete(Bundle values) {
				// On success the compose screen opens with the same who value, "Rr".
				toSendMessage(who);
			}

			// This is called when an error has happened.
			@Override
			public void onRenrenAuthError(RenrenAuthError error) {
				// The toast is posted through the handler so that it is shown on the main thread,
				// whatever thread reports the error.
				handler.post(new Runnable(){
					@Override
					public void run() {
						Toast.makeText(SettingListActivity.this, getResourceValue(R.string.author_failed), Toast.LENGTH_SHORT).show();;
					}
				});
			}

			// This is called when the user canceled the login. 
			@Override
			public void onCancelLogin() {
			}

			// This is called when the user canceled the authorization dialog. 
			@Override
			public void onCancelAuth(Bundle values) {
			}
		};

		renren.authorize(SettingListActivity.this, listener);
	}
	
	private void toSendMessage(String who){
		Intent to = new Intent(SettingListActivity.this, SendMessageActivity.class);
		to.putExtra("type", "invote");
		to.putExtra("who", who);
		// The invite text is the push_message string followed by the stored userhome value.
		to.putExtra("message", getResourceValue(R.string.push_message)+getShareValue("userhome"));
		to.putExtra("currentNavigation", getResources().getString(R.string.navigation_setting));
		// parentTabName is passed on unchanged from the intent that opened this screen.
		to.putExtra("parentTabName", getIntent().getStringExtra("parentTabName"));
		startActivity(to);
	}
	
	public void logout(String sid){
		try{
			getResourceValue(R.string.no_response);
            // Example: with a logout URL resource U, sid S and device id D, the request goes to
            // U&sid=S&devicetoken=D&platform=android, so the resource must already contain a query
            // string.
            String url = getResourceValue(R.string.getLogoutUrl)+"&sid="+sid+"&devicetoken="+getShareValue("deviceid")+"&platform=android";

            // The request runs on the caller's thread; when it comes from the confirmation button,
            // that is the main thread.
            String jsonStr = HttpUtil.getJSONData(url);
            JSONObject obj = new JSONObject(jsonStr);
            String response;
            // Only a code of 1 counts as success; any other value keeps the session and reports
            // failure.
            if(obj.getInt("code")==1){
            	//成功退出
            	response = getResourceValue(R.string.log_out_ok);
                // Eight stored values are removed, including deviceid, which the request above has
                // just sent.
                removeShareValue("sid");
                removeShareValue("userid");
                removeShareValue("sex");
                removeShareValue("city");
                removeShareValue("province");
                removeShareValue("userpic");
                removeShareValue("userhome");
                removeShareValue("deviceid");

                // The background service is stopped only when the flag reads on, and the flag is
                // set to off so that later checks see it as stopped.
                if("on".equals(getShareValue("comService"))){
                	BaseActivity.serviceManager.stopService();
                	setShareValue("comService", "off");
                }  
                login_logout_txt.setText(getResourceValue(R.string.log_in));
                // Static tab and navigation state is reset so that the next user starts fresh.
                TabMainActivity.clearStatic();
            }
            else{
            	//退出失败
            	response = getResourceValue(R.string.log_out_failed);
            }
            
			// Any exception from the request or the JSON parsing, including a missing code field,
			// is printed and shown as no response.
			alert(response);
		}
		catch(Exception e){
			e.printStackTrace();
			alert(getResourceValue(R.string.no_response));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
	    if(keyCode == KeyEvent.KEYCODE_BACK){
	        // Back is handed to the parent activity, the tab host, which handles navigation for
	        // the embedded screens.
	        return getParent().onKeyDown(keyCode, event);
	    }else{
	        return super.onKeyDown(keyCode, event);
	    }
	}
	
	@Override
	protected void onResume() {
		Uri uri = this.getIntent().getData();
		// The Sina authorisation page returns here through the intent data, which is taken up once.
		// The verifier is exchanged for an access token, which is stored as token;secret before the
		// compose screen opens; a failed exchange stores nothing and shows the authorisation failure.
		if(uri != null && uri.getHost().equals("InvoteToSinaWeiboActivity")){
			this.getIntent().setData(null);
			Weibo wb = Weibo.getInstance(); 
			String oauth_verifier = uri.getQueryParameter("oauth_verifier");
			wb.addOauthverifier(oauth_verifier);
			try {
				wb.generateAccessToken(this, null);
				setShareValue("sina_accesstoken", wb.getAccessToken().getToken()+";"+wb.getAccessToken().getSecret());
				toSendMessage("Sina");
			} catch (WeiboException e1) {
				e1.printStackTrace();
				alert(getResourceValue(R.string.author_failed));
			}
		}
		// The base onResume runs only after any Sina callback has been handled.
		super.onResume();
		// The analytics session is resumed here and paused in onPause, so the two calls stay
		// paired.
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy(){
		// Removes the entry added in onCreate before the base teardown.
		ActivityPoolControler.getInstance().removeActivity(this);
		super.onDestroy();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Only id 1 is built here: an offline prompt whose buttons exit the app or open the
		// wireless settings. Other ids go to the base class.
		if(id == 1){
			return new AlertDialog.Builder(this)
					   .setTitle(getResourceValue(R.string.no_wan_alert)) 
					   .setPositiveButton(getResourceValue(R.string.exit),
							   new DialogInterface.OnClickListener() {
						   public void onClick(DialogInterface dialog, int whichButton) {
							    // Killing this process ends the whole app, not just this screen.
							    int pid = android.os.Process.myPid();
							    android.os.Process.killProcess(pid);
						   }
					   }) 
					   .setNegativeButton(getResourceValue(R.string.setting),
							   new DialogInterface.OnClickListener() {
						   public void onClick(DialogInterface dialog, int whichButton) {
							   Intent s = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
							   startActivity(s);
						   } 
					   })
					   .create();
		}
		return super.onCreateDialog(id);
	}
}
