/*
 * Lets a user ask the server for their password by email address. A background thread sends the
 * address and a signature to a server URL, stores the raw reply in requestResult and then posts an
 * empty message to handler. On the UI thread, handler dismisses the spinner, parses the JSON and
 * either shows the server's text and opens TabMainActivity, or shows a failure alert. The email
 * field shows a grey placeholder while empty. Leaving returns to LoginActivity and carries the
 * myfavofindex marker along.
 */
package com.tortemex.wst.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tortemex.wst.net.HttpUtil;
import com.tortemex.wst.util.ActivityPoolControler;
import com.tortemex.wst.util.MD5Util;
import com.mobclick.android.MobclickAgent;

import org.json.JSONObject;

public class FetchPasswordActivity extends BaseActivity{
   
    ProgressDialog progressDialog ; 
    Button back_login_btn ;
    Button submit_btn ;
    EditText email_edit_txt ;
    TextView alertinfo_txt ;
    String requestResult;
    Handler handler ;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeActivity in onDestroy, so the pool holds this activity only while it
        // exists.
        ActivityPoolControler.getInstance().addActivity(FetchPasswordActivity.this);
        setContentView(R.layout.fetchpassword_layout); 
        
        //构造等待框
        progressDialog = new ProgressDialog(this ) ;
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage( getResourceValue(R.string.wait)) ;
        
        back_login_btn = (Button)findViewById(R.id.fetchpassword_login_btn) ; 
        back_login_btn.setOnClickListener(new View.OnClickListener() {
             public void onClick(View v) {
                hideSoftKeyboard(email_edit_txt);
                backLogin() ;
            }
        }); 
    
        submit_btn = (Button)findViewById(R.id.fetchpassword_submit_btn) ;
        submit_btn.setOnClickListener(new View.OnClickListener() {
             public void onClick(View v) {
            	 hideSoftKeyboard(email_edit_txt);
                 submit() ;
            }
        });
        
        alertinfo_txt = (TextView)findViewById(R.id.fetchpassword_alertinformation_txt) ;
        alertinfo_txt.setText(getResourceValue(R.string.fetch_password_alert)) ;
        
        
        //点击下面的邮箱时，如果里面是默认字样，自动清空
        email_edit_txt = (EditText)findViewById(R.id.fetchpassword_input_email_edittxt) ; 
        // Returning false lets the EditText still handle the touch normally (focus, cursor). Only
        // the placeholder text or an empty field is cleared and switched to black.
        email_edit_txt.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					if(email_edit_txt.getText().toString().equals(getResourceValue(R.string.input_your_email)) ||
							email_edit_txt.getText().toString().length()==0){
						email_edit_txt.setTextColor(Color.BLACK) ;
						email_edit_txt.setText("");
					}
					return false;
				}
		});
        // Runs on both gaining and losing focus: an empty field gets the placeholder back in grey,
        // which submit then treats as no input.
        email_edit_txt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if(email_edit_txt.getText().toString().equals("") ||
						email_edit_txt.getText().toString().length()==0){
					email_edit_txt.setTextColor(Color.parseColor("#CCCCCC")) ;
					email_edit_txt.setText(getResourceValue(R.string.input_your_email));
				}
			}
		});
        showSoftKeyboard(email_edit_txt);
        
        // Created in onCreate on the UI thread, so handleMessage runs there even though submit's
        // worker thread sends the message. With code 1 the server's data string is shown; any
        // other code shows the generic request_failed text instead of the server's. When
        // requestResult is null only the spinner and button are reset.
        handler = new Handler() {
			public void handleMessage(Message msg) { 
				progressDialog.dismiss() ;
				try{
					if(requestResult != null){
						JSONObject j = new JSONObject(requestResult) ;
						String back = getResourceValue(R.string.request_failed);
						if(j.getInt("code") == 1){
							back = j.getString("data") ;
							alert(back);
							TabMainActivity.clearStatic() ;
    						Intent i = new Intent(FetchPasswordActivity.this,TabMainActivity.class);	  
    						startActivity(i); 
    						finish() ;
						}else{
							alert(back);
						}
					}
				}catch(Exception e){
					submit_btn.setEnabled(true);
					e.printStackTrace();
				}
				submit_btn.setEnabled(true);
            }
		};    
		
    }
    
    /**
     * 提交信息，获取密码
     */
    private void submit(){     	
    	
    	// The placeholder text counts as empty, so an untouched field shows the placeholder itself
    	// as the alert.
    	if(email_edit_txt.getText().toString().equals(getResourceValue(R.string.input_your_email)) ||
    			email_edit_txt.getText().toString().equals("") ||
				email_edit_txt.getText().toString().length()==0){
    		alert(getResourceValue(R.string.input_your_email));
    	}else{
    		// Disabled so a second tap cannot start a parallel request; handler or the catch below
    		// turns it back on.
    		submit_btn.setEnabled(false);
    		new Thread(){
        		@Override
            	public void run() { 
    				String mail = email_edit_txt.getText().toString() ; 
    				String md5 = MD5Util.md5("email="+mail+getResourceValue(R.string.commonkey)) ;
    				try {
    					requestResult = HttpUtil.getJSONData((getResourceValue(R.string.getPasswordUrl)+
    							"&email="+mail+
    							"&sign="+md5));
    				}catch(Exception e){ 
    					// views belong to the UI thread
    					runOnUiThread(new Runnable() {
    						public void run() {
    							submit_btn.setEnabled(true);
    						}
    					});
    					e.printStackTrace() ;
    				}
    				// Sent after both success and failure, so the spinner is dismissed in every
    				// case.
    				Message msg = handler.obtainMessage() ;
					handler.sendMessage(msg) ;
            	}
        	}.start() ;
        	// Shown right after the thread starts; only handler dismisses it.
        	progressDialog.show() ;
    	} 
    }
    
    /**
     * 返回登录页面
     */
    private void backLogin(){
        // The myfavofindex extra is rewritten as "myfav" whenever it is present, whatever its
        // value.
        Intent fi = new Intent(FetchPasswordActivity.this, LoginActivity.class);  
        if(this.getIntent().hasExtra("myfavofindex")){
			fi.putExtra("myfavofindex","myfav") ;
		}
        startActivity(fi);
        finish() ;
    }
    
    //页面onKeyDown事件实现
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
	    boolean result ;
	    // Back key returns to the login screen instead of just finishing, and returning true
	    // consumes the key.
	    if(keyCode == KeyEvent.KEYCODE_BACK) {
	        hideSoftKeyboard(email_edit_txt);
	    	backLogin();
	    	result = true;
	    }else {
	        result = super.onKeyDown(keyCode, event);
	    } 
	    return result ;
    } 
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// MobclickAgent gets matching onResume/onPause calls for each visible period.
    	MobclickAgent.onResume(this);
    }
    public void onPause() { 
    	super.onPause();
    	MobclickAgent.onPause(this); 
    } 
    @Override
    protected void onDestroy() {
    	ActivityPoolControler.getInstance().removeActivity(FetchPasswordActivity.this);
    	super.onDestroy();
    }
     
}
