/*
 * Registration screen. Checks username, email and password locally, then posts them as form fields
 * with the stored device id and the platform name on a worker thread. A main-thread handler parses
 * the JSON reply. When the code is 1 it saves the session and profile fields as shared values and
 * opens TabMainActivity; otherwise it shows the server's "data" text. The back key and the back
 * button return to LoginActivity and carry the navigation extras; tapping the login row only
 * finishes this screen.
 */
package com.tortemex.wst.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortemex.wst.net.HttpUtil;
import com.tortemex.wst.util.ActivityPoolControler;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
* <p>Function: 用户注册页面</p>
*/
public class RegisteActivity extends BaseActivity {
	Button back_login_btn,registe_btn;
	EditText username_edit_txt,email_edit_txt,password_edit_txt;
	LinearLayout login_ll;
	TextView login_txt;
	ProgressDialog progressDialog;
	Handler handler;
	/**
	 * Filled by the worker thread and read by the handler after the message arrives.
	 */
	String requestResult;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityPoolControler.getInstance().addActivity(this);
		setContentView(R.layout.userregiste_layout);
		progressDialog = new ProgressDialog(RegisteActivity.this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getResourceValue(R.string.wait));
		
		login_txt = (TextView) findViewById(R.id.login);
		login_ll = (LinearLayout)findViewById(R.id.login_ll);
		login_ll.setOnClickListener(new LinearLayout.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});	
		//"返回登陆页面"
		back_login_btn = (Button)findViewById(R.id.registe_login_btn);
		back_login_btn.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				hideSoftKeyboard(login_txt);
				backLogin();
			}
		});
		//"注册“
		registe_btn = (Button)findViewById(R.id.registe_submit_btn);		
		registe_btn.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				hideSoftKeyboard(login_txt);
				registe();
			}
		});
		
		//用户名
		username_edit_txt = (EditText)findViewById(R.id.registe_username_edittxt);
		// Opens the keyboard on the username field as soon as the screen is built.
		showSoftKeyboard(username_edit_txt);
		
		//邮箱
		email_edit_txt = (EditText)findViewById(R.id.registe_email_edittxt);
		//密码
		password_edit_txt = (EditText)findViewById(R.id.registe_password_edittxt);
		username_edit_txt.setNextFocusDownId(R.id.registe_email_edittxt);
		email_edit_txt.setNextFocusDownId(R.id.registe_password_edittxt);
		//软键盘输入跳转
		username_edit_txt.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// 判断键盘输入事件
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					email_edit_txt.requestFocus();
				}
				// Returning false leaves the key for the field's normal handling; the listener
				// only moves focus on Enter.
				return false;
			}
		});
		email_edit_txt.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// 判断键盘输入事件
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					password_edit_txt.requestFocus();
				}
				return false;
			}
		});
		password_edit_txt.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// 判断键盘输入事件
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					// Enter in the password field submits the form directly, once per press.
					hideSoftKeyboard(login_txt);
					registe();
				}
				return false;
			}
		});
		
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				progressDialog.dismiss();
				try {
					// With no reply the handler only closes the dialog and enables the button
					// again.
					if(requestResult != null){
						JSONObject j;
						j = new JSONObject(requestResult);					
						// The "data" value is read before the code is checked, because it supplies
						// the alert text in both branches.
						String back = j.getString("data");
						int code = j.getInt("code");	
						if(code == 1){
							JSONObject data = j.getJSONObject("data");
							setShareValue("sid",data.getString("sid"));
							setShareValue("userid",data.getString("userid"));
							setShareValue("province",data.getString("province"));
							setShareValue("city", data.getString("city"));
							// The server sends sex as a number string: "0" stores the female label
							// and any other number the male label. A non-number throws and lands
							// in the catch.
							setShareValue("sex",getResourceValue(Integer.parseInt(data.getString("sex"))==0 ? R.string.female : R.string.man));
							setShareValue("usernickname", data.getString("username"));
							setShareValue("email", data.getString("email"));
							alert(back+","+getResourceValue(R.string.improve_perso_info));
							Intent index = new Intent(RegisteActivity.this,TabMainActivity.class);
							startActivity(index);
							finish(); 
						}
						else{
							alert(back);
						}
					}					
				} catch (Exception e) {
					registe_btn.setEnabled(true);
					e.printStackTrace();
				}
				// Runs after every outcome, so the register button is always enabled again once a
				// reply or an error message arrives.
				registe_btn.setEnabled(true);
			}
		};
	}
	
	private void registe(){
		// Checks run in order and stop at the first failure with an alert, sending nothing: a
		// field fails when it is empty or equal to its placeholder text, then the username must
		// measure at least 4 and the password at least 6.
		if(username_edit_txt.getText().toString().equals(getResourceValue(R.string.account_limit)) 
				|| username_edit_txt.getText().toString().equals("") 
				|| username_edit_txt.getText().toString().length() == 0){
			username_edit_txt.setFocusable(true);
			alert(getResourceValue(R.string.input_account_alert));
		}
		else if(email_edit_txt.getText().toString().equals("me@mail.example") 
				|| email_edit_txt.getText().toString().equals("") 
				|| email_edit_txt.getText().toString().length() == 0){
			email_edit_txt.setFocusable(true);
			alert(getResourceValue(R.string.input_email_alert));
		}
		else if(password_edit_txt.getText().toString().equals(getResourceValue(R.string.password_limit)) 
				|| password_edit_txt.getText().toString().equals("") 
				|| password_edit_txt.getText().toString().length() == 0){
			password_edit_txt.setFocusable(true);
			alert(getResourceValue(R.string.input_password_alert));
		}
		else if(textLength(username_edit_txt.getText().toString()) < 4){
			alert(getResourceValue(R.string.account_limit));
		}
		else if(textLength(password_edit_txt.getText().toString()) < 6){
			alert(getResourceValue(R.string.password_limit));
		}
		else{
			// Disabled before the thread starts so repeated taps cannot send several registrations
			// at once.
			registe_btn.setEnabled(false);
			new Thread() {
				@Override
				public void run() {
					    List <NameValuePair> params = new ArrayList<NameValuePair>();
				    	try {
							params.add(new BasicNameValuePair("username",username_edit_txt.getText().toString().trim()));
							params.add(new BasicNameValuePair("password",password_edit_txt.getText().toString().trim()));
							params.add(new BasicNameValuePair("email",email_edit_txt.getText().toString().trim()));
			                // Sent with the value saved under "deviceid" in shared values.
			                params.add(new BasicNameValuePair("devicetoken", getShareValue("deviceid")));
			                params.add(new BasicNameValuePair("platform","android"));
							requestResult = HttpUtil.postByParams(getResourceValue(R.string.getRegisteUrl),params);
							Message msg = handler.obtainMessage();
							handler.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
							// the handler still closes the dialog and enables the button again
							handler.sendMessage(handler.obtainMessage());
						}	
				}
			}.start();
			progressDialog.show();
		}
	}
	
	//返回登录页面调用
	private void backLogin(){
		// Reuses the incoming intent, pointed at LoginActivity, so its extras go along. The three
		// navigation extras are set again, and "myfavofindex" is replaced by "myfav" when present.
		Intent ri = getIntent().setClass(RegisteActivity.this,LoginActivity.class);
		ri.putExtra("lastNavigation", getIntent().getStringExtra("lastNavigation"));
		ri.putExtra("currentNavigation", getIntent().getStringExtra("currentNavigation"));
		ri.putExtra("parentTabName", getIntent().getStringExtra("parentTabName"));
		if(getIntent().hasExtra("myfavofindex")){
			ri.putExtra("myfavofindex", "myfav");
		}
		startActivity(ri);
		finish();
	}
	
	//点击返回回退到登录页面，退出注册页面
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Back consumes the key and goes to the login screen, just as the back button does.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			hideSoftKeyboard(login_txt);
			backLogin();
			return true;
		}
		return super.onKeyDown(keyCode, event);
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
		// Removes this activity from the pool it joined in onCreate.
		ActivityPoolControler.getInstance().removeActivity(this);
		super.onDestroy();
	}
	
    /**
	 * 计算在手机上显示的长度,汉，2位   数字，字母1位
	 */
	public static int textLength(String value) {
		int valueLength = 0;
		String chinese = "[\u4e00-\u9fa5]";
		for (int i = 0; i < value.length(); i++) {
			String temp = value.substring(i, i + 1);
			if (temp.matches(chinese)) {
				valueLength += 2;
			} else {
				valueLength += 1;
			}
		}
		return valueLength;
	}
}
