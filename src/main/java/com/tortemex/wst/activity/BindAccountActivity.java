/*
 * Lets the user bind or unbind Sina, QQ and Renren accounts from one screen. Each button's label
 * is the binding state: settingButtonStatus sets it from stored tokens in onCreate and again in
 * every onResume. A click on an unbound service starts that service's authorization (toSina, toQQ,
 * toRenRen), and the bind activities finish the job. A click on a bound service calls cancel,
 * which sends the server request on a worker thread while progressDialog spins. The handler then
 * clears the local token and resets the label on the main thread.
 */
package com.tortemex.wst.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.tortemex.wst.net.HttpUtil;
import com.tortemex.wst.util.ActivityPoolControler;
import com.tortemex.wst.util.MD5Util;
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

/**
 * 绑定帐号
 */
public class BindAccountActivity extends BaseActivity {
	/**
	 * Shown by cancel while the unbind request is in flight and dismissed by handler when the
	 * reply message arrives.
	 */
	private ProgressDialog progressDialog;	 
	/**
	 * 绑定说明
	 */
	private TextView information_txt;
	/**
	 * 新浪绑定按钮
	 */
	private Button bind_sina_btn;
	/**
	 * 腾讯微博绑定按钮
	 */
	private Button bind_qq_btn;
	/**
	 * 人人网绑定按钮
	 */
	private Button bind_renren_btn;
	/**
	 * 人人授权
	 */
	private Renren renren;

	/**
	 * Created in onCreate, so it is bound to the main thread's looper. It receives cancel results
	 * and also runs the Renren error toast on that thread.
	 */
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//将此Activity加入ActivityPool控制器
		ActivityPoolControler.getInstance().addActivity(this);
		setContentView(R.layout.bindweibo_layout);

		//设置标题
		getMainFrameView().left_btn.setVisibility(View.VISIBLE);
		// Labels the back button with the last entry of TabMainActivity.titleNavigation. An empty
		// list would make size() - 1 equal -1, and get would throw.
		getMainFrameView().left_btn.setText(TabMainActivity.titleNavigation.get(TabMainActivity.titleNavigation
				.size() - 1));
		getMainFrameView().left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back(BindAccountActivity.this);
			}
		});
		getMainFrameView().logo_img.setVisibility(View.GONE);
		getMainFrameView().title_txt.setText("绑定账号");
		getMainFrameView().right_btn.setVisibility(View.GONE);
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getResourceValue(R.string.wait));
		
		information_txt = (TextView) findViewById(R.id.bind_weibo_information_txt);
		information_txt.setText(getResourceValue(R.string.bind_alert));
		
		//新浪
		bind_sina_btn = (Button) findViewById(R.id.bind_weibo_sina_bind_btn);
		//腾讯
		bind_qq_btn = (Button) findViewById(R.id.bind_weibo_qq_bind_btn);
		//人人
		bind_renren_btn = (Button) findViewById(R.id.bind_renren_btn);
		// Sets the first labels. The click listeners below read these labels at click time to
		// decide between binding and cancelling.
		settingButtonStatus();
		bind_sina_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			
				// A label equal to R.string.unbind means settingButtonStatus found no stored
				// token, so the click binds. Any other label means a token exists, so the click
				// cancels.
				if (bind_sina_btn.getText().equals(
						getResourceValue(R.string.unbind))) {
					toSina();
				} else {
					// The strings "sina", "rr" and "qq" are sent to the server as the source.
					// handleMessage also matches them to decide which local token to clear.
					cancel("sina");
				}
			}
		});
		
		bind_renren_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			
				if (bind_renren_btn.getText().equals(
						getResourceValue(R.string.unbind))) {
					toRenRen();
				} else {
					cancel("rr");
				}
			}
		});
		
		bind_qq_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			
				if (bind_qq_btn.getText().equals(
						getResourceValue(R.string.unbind))) {
					toQQ();
				} else {
					cancel("qq");
				}
				
			}
		});
        
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Dismissed before any parsing, so the spinner closes on every outcome, including
				// the exception path below.
				progressDialog.dismiss();
				Bundle b = msg.getData();
				try{
				if(b != null){				
				// If the HTTP call in cancel threw, "response" is absent and JSONObject throws, so
				// the catch reports failure. Only code 1 counts as success.
				if(new JSONObject(b.getString("response")).getInt("code") == 1){
					if(b.getString("source").equals("sina")){
						removeShareValue("sina_accesstoken");
						bind_sina_btn.setText(getResourceValue(
								R.string.unbind));
					}else if(b.getString("source").equals("qq")){
						removeShareValue("qq_accesstoken");
						bind_qq_btn.setText(getResourceValue(
								R.string.unbind));
					}else if(b.getString("source").equals("rr")){
						// Renren keeps several session entries, and each is removed so that
						// renren_access_token no longer marks the account as bound.
						SharedPreferences share = getSharedPreferences(
								"wst.tortemex.com", MODE_PRIVATE);
						SharedPreferences.Editor editor = share.edit();
						editor.remove("renren_access_token");
						editor.remove("renren_sdk_config_prop_create_time");
						editor.remove("renren_sdk_config_prop_session_key");
						editor.remove("renren_sdk_config_prop_session_secret");
						editor.remove("renren_sdk_config_prop_expire_secends");
						editor.remove("renren_sdk_config_prop_user_id");
						editor.commit();
						bind_renren_btn.setText(getResourceValue(
								R.string.unbind));
					}
					alert(getResourceValue(R.string.cancel_bind)+getResourceValue(R.string.success));
				}else{
					alert(getResourceValue(R.string.cancel_bind)+getResourceValue(R.string.failed));
				}
				}
				}catch(Exception e){
					e.printStackTrace();
					alert(getResourceValue(R.string.cancel_bind)+getResourceValue(R.string.failed));
				}
			}
		};
		
	}

	private void toSina() {
		Weibo wb = Weibo.getInstance();
		try {
			
			RequestToken requestToken = wb.getRequestToken(this, null);
			// Opens the authorization page with the request token. The verifier that comes back is
			// handled in BindSinaWeiboAlertActivity.
			Uri uri = Uri.parse(Weibo.URL_AUTHENTICATION + "?display=wap2.0&"
					+ "oauth_token=" + requestToken.getToken()
					+ "&from=weishitong");

			startActivity(new Intent(Intent.ACTION_VIEW, uri));
		} catch (WeiboException e) {
			e.printStackTrace();
		}
	}

	private void toQQ() {
		try {
			// The QQ library reads Configuration.wifiIp. The IP arrives as an int from WifiInfo,
			// and Utils.intToIp turns it into a string.
			WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			int ipAdd = wifiInfo.getIpAddress();
			Configuration.wifiIp = Utils.intToIp(ipAdd);

			OAuth oauth = new OAuth("weishitong://QQWeiboAuthActivity");
			OAuthClient oclient = new OAuthClient();
			oauth = oclient.requestToken(oauth);
			// A status of 1 from requestToken is treated as failure, and nothing is stored.
			if (oauth.getStatus() == 1) {
				alert(getResourceValue(R.string.author_failed));
				return;
			}

			String token = oauth.getOauth_token();
			final String authorization_url = "http://open.t.qq.com/cgi-bin/authorize?oauth_token=" + token;
			// Kept apart until the user authorizes: BindQQWeiboAlertActivity stores it as qq_accesstoken once bound
			setShareValue("qq_requesttoken", token + ";"
					+ oauth.getOauth_token_secret());
			Uri uri = Uri.parse(authorization_url);
			startActivity(new Intent(Intent.ACTION_VIEW, uri));

		} catch (Exception e) {
			e.printStackTrace();
			alert(getResourceValue(R.string.author_failed));
		}
	}
	
	/**
	 * Signs the request as md5 of the parameters joined without separators, plus commonkey. For
	 * example, sid "abc" and source "qq" sign "sid=abcsource=qq" followed by the key.
	 */
	private void cancel(final String source){
		new Thread(){
			public void run(){
				String sid = getShareValue("sid");
				String sign = MD5Util
				.md5("sid=" + sid + "source=" + source + getResourceValue(R.string.commonkey));
				String url = getResourceValue(R.string.getCancelBindAccountUrl)+"&sid=" + sid +"&source=" + source + "&sign=" + sign;
			
				// The bundle is sent even when the request fails. In that case only "source" is
				// set, and handleMessage falls into its failure path.
				Message m = handler.obtainMessage();
				Bundle b = new Bundle();
		
				try {
					b.putString("source", source);
					b.putString("response", HttpUtil.getJSONData(url));					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				m.setData(b);
				handler.sendMessage(m);
			}
		}.start();
		
		// Runs on the UI thread right after the worker starts. It stays up until handleMessage
		// dismisses it.
		progressDialog.show();
	}
	
	/**
	 * A null stored value selects the R.string.unbind label, and any stored value selects
	 * R.string.cancel_bind. The three services use separate keys.
	 */
	private void settingButtonStatus(){
		if (getShareValue("sina_accesstoken") == null) {
			bind_sina_btn.setText(getResourceValue(R.string.unbind));
		} else {
			bind_sina_btn.setText(getResourceValue(R.string.cancel_bind));
		}

		if (getShareValue("qq_accesstoken") == null) {
			bind_qq_btn.setText(getResourceValue(R.string.unbind));
		} else {
			bind_qq_btn.setText(getResourceValue(R.string.cancel_bind));
		}
		if (getShareValue("renren_access_token") == null) {
			bind_renren_btn.setText(getResourceValue(R.string.unbind));
		} else {
			bind_renren_btn.setText(getResourceValue(R.string.cancel_bind));
		}
	}
	
	private void toRenRen(){
		// A new Renren instance is built on each bind click and kept in the renren field.
		renren = new Renren("YOUR_RENREN_API_KEY",
				"YOUR_RENREN_SECRET", "YOUR_RENREN_APP_ID", this);
		RenrenAuthListener listener = new RenrenAuthListener() {

			@Override
			public void onComplete(Bundle values) {
				// Sends currentNavigation here because BindRenrenAlertActivity.back reads that
				// extra from its intent to return to this screen.
				Intent i = new Intent(BindAccountActivity.this,
						BindRenrenAlertActivity.class);
				i.putExtra("currentNavigation", getResources().getString(
						R.string.navigation_bindaccount));
				i.putExtra("parentTabName", getIntent()
						.getStringExtra("parentTabName"));
				startActivity(i);
			}

			@Override
			public void onRenrenAuthError(RenrenAuthError renrenAuthError) {
				// Posting through handler makes the toast run on the main thread, whatever thread
				// delivers the callback.
				handler.post(new Runnable(){
					public void run(){
						Toast.makeText(
								BindAccountActivity.this,
								getResourceValue(R.string.author_failed),
								Toast.LENGTH_SHORT).show();
					}
				});
			}

			// Both cancel callbacks do nothing, so the button keeps its R.string.unbind label and
			// the user can try again.
			@Override
			public void onCancelLogin() {
			}

			@Override
			public void onCancelAuth(Bundle values) {

			}
		};

		renren.authorize(this, listener);
	}

	/**
	 * 监听Back键按下事件，交由父Activity处理
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Relies on running inside a parent activity: getParent must return the host that handles
		// back navigation.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return getParent().onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		// Refreshes the labels each time the screen returns, for example after a bind activity
		// stored qq_accesstoken or sina_accesstoken.
		settingButtonStatus();
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		//将此Activity在ActivityPool控制中移除
		ActivityPoolControler.getInstance().removeActivity(BindAccountActivity.this);
		super.onDestroy();
	}
}
