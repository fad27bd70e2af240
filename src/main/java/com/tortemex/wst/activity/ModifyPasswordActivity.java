/*
 * Screen for changing the account password. Three input fields show grey hint text until used, and
 * the top bar's right button runs submit(), which checks the entries locally before doing any
 * network work. A background thread then posts the change with an MD5 sign built from the entries,
 * the stored sid and a resource key, and on success it also calls the logout URL. The thread
 * leaves the reply in requestResult and messages the handler. The handler closes the progress
 * dialog and shows the outcome; on code 1 it also removes the stored sid and userid and goes back.
 */
package com.tortemex.wst.activity;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.tortemex.wst.net.HttpUtil;
import com.tortemex.wst.util.ActivityPoolControler;
import com.tortemex.wst.util.MD5Util;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ModifyPasswordActivity extends BaseActivity {
	/**
	 * Each field holds either real input or its own hint string in grey; the code treats a field
	 * whose text equals its hint the same as an empty one.
	 */
	EditText oldpassword_edit_txt,newpassword_edit_txt,validate_newpassword_edit_txt;
	ProgressDialog progressDialog;
	Handler handler;
	/**
	 * requestResult is written by the submit thread and read by the handler. sid starts empty and
	 * stays empty when no stored sid exists, so an empty string is then both sent and signed.
	 */
	String requestResult,sid="";
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityPoolControler.getInstance().addActivity(this);
		setContentView(R.layout.modify_password_layout);
		if(getShareValue("sid") != null)
			sid = getShareValue("sid");
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getResourceValue(R.string.wait));
		// topBar设置
		getMainFrameView().left_btn.setVisibility(View.VISIBLE);
		// The left button shows the last entry of TabMainActivity.titleNavigation, so that list
		// must be non-empty when this screen opens.
		getMainFrameView().left_btn.setText(TabMainActivity.titleNavigation.get(TabMainActivity.titleNavigation.size()-1));
		getMainFrameView().left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftKeyboard(validate_newpassword_edit_txt);
				back(ModifyPasswordActivity.this);
			}
		});
		getMainFrameView().logo_img.setVisibility(View.GONE);
		getMainFrameView().title_txt.setText(getResources().getString(R.string.string_editpwd));
		getMainFrameView().right_btn.setVisibility(View.VISIBLE);
		
		getMainFrameView().right_btn.setBackgroundResource(R.drawable.button);
		getMainFrameView().right_btn.setText("提交");
		getMainFrameView().right_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftKeyboard(validate_newpassword_edit_txt);
				submit();
			}
		});
		
		oldpassword_edit_txt = (EditText)findViewById(R.id.modifypassword_oldpassword_edittxt);
		// All three touch listeners follow one pattern. The touched field, if empty or showing its
		// hint, is cleared, turned black and switched to password input. Each other empty field
		// gets its grey hint back in plain-text input so the hint stays readable. The listeners
		// refer to fields assigned later in onCreate, which works because they only run on a touch
		// after onCreate has returned.
		oldpassword_edit_txt.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (oldpassword_edit_txt.getText().toString()
						.equals(getResourceValue(R.string.old_password))
						|| oldpassword_edit_txt.getText().toString().length() == 0) {
					oldpassword_edit_txt.setTextColor(Color.BLACK);
					oldpassword_edit_txt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					oldpassword_edit_txt.setText("");
				}

				if (newpassword_edit_txt.getText().toString().length() == 0) {
					newpassword_edit_txt.setTextColor(Color.parseColor("#CCCCCC"));
					newpassword_edit_txt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_NORMAL);
					newpassword_edit_txt.setText(getResourceValue(R.string.new_password));
				}
				
				if (validate_newpassword_edit_txt.getText().toString().length() == 0) {
					validate_newpassword_edit_txt.setTextColor(Color.parseColor("#CCCCCC"));
					validate_newpassword_edit_txt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_NORMAL);
					validate_newpassword_edit_txt.setText(getResourceValue(R.string.new_password_confirm));
				}
				
				
				// Returning false leaves the touch unconsumed, so the EditText still takes focus
				// and places the cursor.
				return false;
			}
		});
		showSoftKeyboard(oldpassword_edit_txt);
		
		newpassword_edit_txt = (EditText)findViewById(R.id.modifypassword_newpassword_edittxt);
		newpassword_edit_txt.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (newpassword_edit_txt.getText().toString()
						.equals(getResourceValue(R.string.new_password))
						|| newpassword_edit_txt.getText().toString().length() == 0) {
					newpassword_edit_txt.setTextColor(Color.BLACK);
					newpassword_edit_txt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					newpassword_edit_txt.setText("");
				}

				if (oldpassword_edit_txt.getText().toString().length() == 0) {
					oldpassword_edit_txt.setTextColor(Color.parseColor("#CCCCCC"));
					oldpassword_edit_txt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_NORMAL);
					oldpassword_edit_txt.setText(getResourceValue(R.string.old_password));
				}
				
				if (validate_newpassword_edit_txt.getText().toString().length()==0) {
					validate_newpassword_edit_txt.setTextColor(Color.parseColor("#CCCCCC"));
					validate_newpassword_edit_txt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_NORMAL);
					validate_newpassword_edit_txt.setText(getResourceValue(R.string.new_password_confirm));
				}
				
				return false;
			}
		});
		
		validate_newpassword_edit_txt = (EditText)findViewById(R.id.modifypassword_validatepassword_edittxt);
		validate_newpassword_edit_txt.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (validate_newpassword_edit_txt.getText().toString()
						.equals(getResourceValue(R.string.new_password_confirm))
						|| validate_newpassword_edit_txt.getText().toString().length()==0){
					validate_newpassword_edit_txt.setTextColor(Color.BLACK);
					validate_newpassword_edit_txt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					validate_newpassword_edit_txt.setText("");
				}

				if (oldpassword_edit_txt.getText().toString().length() == 0) {
					oldpassword_edit_txt.setTextColor(Color.parseColor("#CCCCCC"));
					oldpassword_edit_txt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_NORMAL);
					oldpassword_edit_txt.setText(getResourceValue(R.string.old_password));
				}
				
				if (newpassword_edit_txt.getText().toString().length() == 0) {
					newpassword_edit_txt.setTextColor(Color.parseColor("#CCCCCC"));
					newpassword_edit_txt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_NORMAL);
					newpassword_edit_txt.setText(getResourceValue(R.string.new_password));
				}
				
				
				return false;
			}
		});
		
		
		// The handler is created on the main thread, so handleMessage runs there and may touch the
		// dialog and views.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// The dialog is dismissed before parsing, so it closes even when the JSON below
				// throws.
				progressDialog.dismiss();
				try {
					if (requestResult != null) {
						JSONObject j = new JSONObject(requestResult);
						String s = getResourceValue(R.string.modify_failed);
						// Only code 1 counts as success: the server's data string is shown, and
						// removing sid and userid ends the stored session. Any other code, or a
						// null requestResult, shows the generic failure text.
						if (j.getInt("code") == 1) {
							s = j.getString("data");
							removeShareValue("sid");
							removeShareValue("userid");
							alert(s);
							back(ModifyPasswordActivity.this);
						} else {
							alert(s);
						}
					} else {
						alert(getResourceValue(R.string.modify_failed));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};
	}
	public void submit() {
		// Fields are checked in the order old, new, confirm; each is rejected when empty or still
		// holding its hint, and only the first missing entry is reported.
		if(oldpassword_edit_txt.getText().toString().equals(getResourceValue(R.string.old_password)) || oldpassword_edit_txt.getText().toString().equals("") || oldpassword_edit_txt.getText().toString().length() == 0){
			oldpassword_edit_txt.setFocusable(true);
			alert(getResourceValue(R.string.input_old_password_alert));
			return;
		}
		
		if(newpassword_edit_txt.getText().toString().equals(getResourceValue(R.string.new_password)) || newpassword_edit_txt.getText().toString().equals("") || newpassword_edit_txt.getText().toString().length() == 0){
			newpassword_edit_txt.setFocusable(true);
			alert(getResourceValue(R.string.input_new_password_alert));
			return;
		}
		if(validate_newpassword_edit_txt.getText().toString().equals(getResourceValue(R.string.new_password_confirm))|| validate_newpassword_edit_txt.getText().toString().equals("") || validate_newpassword_edit_txt.getText().toString().length() == 0){
			validate_newpassword_edit_txt.setFocusable(true);
			alert(getResourceValue(R.string.input_password_confirm_alert));
			return;
		}
		
		// A mismatch clears only the confirm field, keeping the new password for the next try.
		if (!validate_newpassword_edit_txt.getText().toString().equals(newpassword_edit_txt.getText().toString())) {
			validate_newpassword_edit_txt.setText("");
			validate_newpassword_edit_txt.setFocusable(true);
			alert(getResourceValue(R.string.modify_password_error));
			return;
		}
		// Length is checked after equality, so both sides are the same string here: for example
		// "abcde" (length 5) is rejected and "abcdef" passes.
		if(newpassword_edit_txt.getText().toString().length() < 6 || validate_newpassword_edit_txt.getText().toString().length() < 6){
			alert(getResourceValue(R.string.modify_password_error1));
			return;
		}

		new Thread() {
			@Override
			public void run() {
				try {
					String oldpwd, newpwd;
					oldpwd =oldpassword_edit_txt.getText().toString();
					// The new password is read from the confirm field, which equals the new field
					// after submit's checks.
					newpwd= validate_newpassword_edit_txt.getText().toString();
					// The sign input joins the fields in the order newpassword, oldpassword, sid,
					// then the resource key. With new "abcdef", old "123456" and sid "s1", the
					// hashed text is newpassword=abcdefoldpassword=123456sid=s1 followed by the
					// key.
					String sign=MD5Util.md5("newpassword="+newpwd+"oldpassword="+oldpwd+"sid="+sid+getResourceValue(R.string.commonkey));
					// the passwords go in a POST form, never in the URL
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("oldpassword", oldpwd));
					params.add(new BasicNameValuePair("newpassword", newpwd));
					params.add(new BasicNameValuePair("sign", sign));
					params.add(new BasicNameValuePair("sid", sid));

					String result = HttpUtil.postByParams(getResourceValue(R.string.getModifyPasswordUrl), params);

					// code is read as a string and parsed, so a non-numeric code throws into the
					// catch and this attempt sets no requestResult.
					JSONObject rootJasonObject = new JSONObject(result);

					// on success, log out so the user signs in again with the new password
					if (Integer.parseInt(rootJasonObject.getString("code")) == 1) {
						// the change's own reply stands when the logout fails
						requestResult = result;
						String logout = HttpUtil.getJSONData(getResourceValue(R.string.getLogoutUrl)+ "&sid=" + sid+ "&devicetoken="
								);
						// requestResult becomes the logout reply only when that reply also has
						// code 1, and the handler then shows the logout reply's data string.
						if (new JSONObject(logout).getInt("code") == 1) {
							requestResult = logout;
						}
					}

					// The message is sent after requestResult is assigned, so the handler reads
					// this attempt's value.
					Message msg = handler.obtainMessage();
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					// the handler closes the dialog and tells the outcome
					handler.sendMessage(handler.obtainMessage());
				}
			}
		}.start();

		// The spinner shows while the thread runs, and the handler dismisses it on either the
		// success or the catch path.
		progressDialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is passed to the parent activity hosting this screen instead of being handled here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return getParent().onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}
	 @Override
	 protected void onResume() {
		 super.onResume();
		 // The analytics agent is told of resume and pause in matching pairs.
		 MobclickAgent.onResume(this);
	 }
	 @Override
     public void onPause() {
         super.onPause();
         MobclickAgent.onPause(this);
     }
	 
	 @Override
		protected void onDestroy() {
			// Removing from ActivityPoolControler balances the addActivity call in onCreate.
			ActivityPoolControler.getInstance().removeActivity(this);
			super.onDestroy();
		}

}
