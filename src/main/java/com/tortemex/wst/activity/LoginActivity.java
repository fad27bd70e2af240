/*
 * Logs a user in and returns to TabMainActivity. The account field is prefilled from the stored
 * "email" value. Pressing Enter in it moves focus to the password field, and Enter in the password
 * field starts login(). login() validates both fields, then a background thread posts the form,
 * parses the JSON reply and, on code 1, copies profile fields into shared values and a User
 * object. It then sends a result string in a Bundle to loginHandler, which decides by string
 * equality whether to go back as logged in. The register and fetch-password links forward the
 * myfavofindex marker; back() restores the last channel name and id from TabMainActivity's static
 * lists.
 */
package com.tortemex.wst.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.tortemex.wst.entity.User;
import com.tortemex.wst.net.HttpUtil;
import com.tortemex.wst.util.ActivityPoolControler;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity{
	
    private Button cancle_btn ;
    private Button login_btn ; 
    private EditText loginName_editTxt , loginPWD_editTxt ;
    private LinearLayout registe_btn ;
    private LinearLayout fetchPWD_btn ; 
    private Handler loginHandler ;
    private User user ; 
    private ProgressDialog progressDialog ; 
    
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
	    ActivityPoolControler.getInstance().addActivity(LoginActivity.this);
	    setContentView(R.layout.login_layout); 
	     
	    //构造等待框
        progressDialog = new ProgressDialog(this ) ;
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage( getResourceValue(R.string.wait)) ;
	     
	    loginName_editTxt = (EditText)findViewById(R.id.login_loginname_edittxt) ; 
	    loginPWD_editTxt = (EditText)findViewById(R.id.login_loginpwd_edittxt) ; 
	     
	    // The stored email is applied here only when non-empty, and again below whenever it is
	    // non-null.
	    String email = getShareValue("email") ;
	    if(email!=null && email.length()>0){
	    	loginName_editTxt.setText(email) ;
	    }
	    loginName_editTxt.setOnKeyListener(new View.OnKeyListener() {
			
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if(keyCode == KeyEvent.KEYCODE_ENTER){
						loginPWD_editTxt.requestFocus();
					}
					return false;
				}
			}) ;
	    loginPWD_editTxt.setOnKeyListener(new View.OnKeyListener() {
				
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// The ACTION_DOWN check makes one Enter press (down plus up) start a single
					// login; the account field's listener has no such check and requests focus on
					// both events.
					if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN){
						login();
					}
					return false;
				}
			}) ;
	    
	    
        // With a remembered account, the password field selects all on focus, so typing replaces
        // any old text.
        if(getShareValue("email")!=null){
	    	loginName_editTxt.setText(getShareValue("email")) ;
	    	loginName_editTxt.setTextColor(Color.BLACK) ;
	    	loginPWD_editTxt.setSelectAllOnFocus(true) ;
	    }else{
	    	loginName_editTxt.setTextColor(Color.BLACK) ;
	    	loginName_editTxt.setFocusable(true) ;
	    } 
	    
		login_btn = (Button)findViewById(R.id.login_login_btn) ; 
		login_btn.setOnClickListener(new View.OnClickListener() {
				 
				@Override
				public void onClick(View arg0) {
    	    		login() ;
				}
		});
		 
		cancle_btn = (Button)findViewById(R.id.login_cancle_btn) ; 
	    
	    cancle_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					back("cancle") ; 
				}
		});
	    		    
	    registe_btn = (LinearLayout)findViewById(R.id.login_free_registe_ll) ; 
	    registe_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// setClass returns this activity's own Intent, so its extras travel to
					// RegisteActivity and putExtra writes into that same Intent.
					Intent ri = getIntent().setClass(LoginActivity.this, RegisteActivity.class) ;
					if(getIntent().hasExtra("myfavofindex")){
						ri.putExtra("myfavofindex","myfav") ;
					}
					startActivity(ri);  
				}
		}); 
	    fetchPWD_btn = (LinearLayout)findViewById(R.id.login_fetch_password_ll) ; 
	    fetchPWD_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent fi = new Intent(LoginActivity.this, FetchPasswordActivity.class); 
					if(getIntent().hasExtra("myfavofindex")){
						fi.putExtra("myfavofindex","myfav") ;
					}
					startActivity(fi);  
				}
		}); 
	    
	    // Success is detected by comparing the alerted text with the login_in_ok resource; the
	    // other two result strings only show the alert and keep this screen open.
	    loginHandler = new Handler() {
				public void handleMessage(Message msg) { 
					progressDialog.dismiss() ;
					if(msg.getData()!=null){ 
						alert(msg.getData().getString("loginresult")) ;
						//登录成功，返回之前界面
						if(msg.getData().getString("loginresult").equals(getResourceValue(R.string.login_in_ok))){
							back("logined") ;
						}
	    			}else{
	    				alert(getResourceValue(R.string.login_in_failed)) ;
	    			}
	            }
		};
	} 
	
	/**
	 * 进行登录操作
	 */
	private void login(){ 
		// Placeholder texts for account and password count as empty, and the account is checked
		// first.
		if(loginName_editTxt.getText().toString()==null || loginName_editTxt.getText().
				toString().equals(getResourceValue(R.string.email_or_account)) ||
				loginName_editTxt.getText().toString().length()==0){
			alert(getResourceValue(R.string.input_account)) ;
		}else if(loginPWD_editTxt.getText().toString()==null || loginPWD_editTxt.getText().
				toString().equals(getResourceValue(R.string.password)) ||
				loginPWD_editTxt.getText().toString().length()==0){
			alert(getResourceValue(R.string.input_password)) ;
		}else{
			new Thread() {
	            @Override
	        	public void run() {
	            	// sent as an encoded POST form, so the password stays out of the URL
	            	List<NameValuePair> params = new ArrayList<NameValuePair>();
	            	params.add(new BasicNameValuePair("username", loginName_editTxt.getText().toString().trim()));
	            	params.add(new BasicNameValuePair("password", loginPWD_editTxt.getText().toString().trim()));
	            	// The device token comes from the "deviceid" shared value.
	            	params.add(new BasicNameValuePair("devicetoken", getShareValue("deviceid")));
	            	params.add(new BasicNameValuePair("platform", "android"));
	            	 
        			Message msg = loginHandler.obtainMessage() ;
	        		Bundle b = new Bundle() ;  
        			try {
    					JSONObject root = new JSONObject(HttpUtil.postByParams(getResourceValue(R.string.getLoginUrl), params));
    					// code is read as text and then parsed, so a non-numeric code throws and
    					// ends in login_in_failed.
    					int status = Integer.parseInt(root.getString("code")) ;
    					if(status==1){
    						JSONObject data = root.getJSONObject("data") ;
    						// user is assigned on the worker thread, not the UI thread.
    						user = new User() ; 
    						//昵称
    						setShareValue("username", data.getString("username")) ;
    						user.setNickName(data.getString("username")) ;
    						//登录的标识，账号与邮箱都行
    						setShareValue("email",loginName_editTxt.getText().toString().trim()) ;
    						setShareValue("sid",data.getString("sid")) ;
    						setShareValue("userid",data.getString("userid")) ;
    						user.setUserId(Integer.parseInt(data.getString("userid"))) ; 
    						// A sex value of 0 stores the female string and any other number
    						// stores the male one; the User keeps the raw number.
    						if(Integer.parseInt(data.getString("sex"))==0){ 
    							setShareValue("sex",getResourceValue(R.string.female)) ;
    						}else{ 
    							setShareValue("sex",getResourceValue(R.string.man)) ;
    						}
    						user.setSex(Integer.parseInt(data.getString("sex"))) ;
    						setShareValue("province",data.getString("province")) ;
    						user.setProvince(data.getString("province")) ;
    						setShareValue("city",data.getString("city")) ;
    						user.setCity(data.getString("city")) ; 
    						// The server's email goes only into User, not into shared values.
    						user.setEmail(data.getString("email")) ; 
    						setShareValue("userhome",data.getString("userhome")) ;
    						user.setUserWebHome(data.getString("userhome")); 
    						setShareValue("replymsgnum",data.getString("replymsgnum")) ;
    						user.setReplyMsgNum(Integer.parseInt(data.getString("replymsgnum"))) ;
    						setShareValue("atmsgnum",data.getString("atmsgnum")) ;
    						user.setAtMsgNum(Integer.parseInt(data.getString("atmsgnum"))) ;
    						// userpic is optional; without it the shared value and image URL are
    						// left as they were.
    						if(data.has("userpic")){
    							setShareValue("userpic",data.getString("userpic")) ;
        						user.setUserImageUrl(data.getString("userpic")); 
    						}
    						// Three outcomes reach the handler: login_in_ok, login_failed_alert
    						// when code is not 1, and login_in_failed on any exception.
    						b.putString("loginresult",getResourceValue(R.string.login_in_ok)) ; 
    					}else{
    						b.putString("loginresult",getResourceValue(R.string.login_failed_alert)) ; 
    					}
        			}catch (Exception e) {
        				e.printStackTrace();  
        				b.putString("loginresult",getResourceValue(R.string.login_in_failed)) ;
        			}    
        			msg.setData(b) ;
    				loginHandler.sendMessage(msg) ;    
	            }
	        }.start() ;
	        progressDialog.show() ;
		} 
	}
	
	/**
	 * 返回登录前的页面进行下一步操作
	 * @param is_login
	 */
	public void back(String is_login){
		Intent i = new Intent(this,TabMainActivity.class);
		// The last element of each static list is the most recent page; an empty list adds no
		// extra.
		if(TabMainActivity.titleNavigation.size()>0){
			i.putExtra("name",TabMainActivity.titleNavigation.get(TabMainActivity.titleNavigation.size()-1));
		 }
		//之前的频道id
		if(TabMainActivity.tempIds.size()>0){
			i.putExtra("id", TabMainActivity.tempIds.get(TabMainActivity.tempIds.size()-1));
		}
		// myfavofindex is forwarded only when it equals "myfav" and is_login is "logined", so
		// cancelling drops it.
		if(this.getIntent().hasExtra("myfavofindex")){  
	    	if(this.getIntent().getStringExtra("myfavofindex").equals("myfav") &&
	    			is_login.equals("logined")){
	    		i.putExtra("myfavofindex", this.getIntent().getStringExtra("myfavofindex")) ;
	    	}
	    }  
		startActivity(i); 
	   	finish() ; 
	}
	
	//页面onKeyDown事件实现
	    public boolean onKeyDown(int keyCode, KeyEvent event) {  
	        boolean result ;
	        // Back acts exactly like the cancel button.
	        if(keyCode == KeyEvent.KEYCODE_BACK) {
	            back("cancle") ;
	            result = true; 
	        }else {
	            result = super.onKeyDown(keyCode, event);
	        } 
	        return result ;
	    } 
	    @Override
	    protected void onResume() {
	    	super.onResume();
	    	MobclickAgent.onResume(this);
	    }
	    public void onPause() {  
	    	super.onPause();
	    	MobclickAgent.onPause(this); 
	    } 
	    @Override
	    protected void onDestroy() {
	    	ActivityPoolControler.getInstance().removeActivity(LoginActivity.this);
	    	super.onDestroy();
	    }
}
