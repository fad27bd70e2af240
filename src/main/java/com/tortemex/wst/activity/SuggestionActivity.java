package com.tortemex.wst.activity;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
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
 * 意见反馈
 */
public class SuggestionActivity extends BaseActivity {

	String requestResult;

	EditText mind_edit_txt;
	TextView alertinfo_txt;
	Handler handler;
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityPoolControler.getInstance().addActivity(this);

		getMainFrameView().left_btn.setVisibility(View.VISIBLE);
		// The back button shows the newest entry of TabMainActivity.titleNavigation, so that list
		// must be non-empty here; with an empty list the index is -1 and get() throws.
		getMainFrameView().left_btn.setText(TabMainActivity.titleNavigation.get(TabMainActivity.titleNavigation.size() - 1));
		getMainFrameView().left_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSoftKeyboard(mind_edit_txt);
				back(SuggestionActivity.this);
			}
		});
		getMainFrameView().logo_img.setVisibility(View.GONE);
		getMainFrameView().title_txt.setText(getResources().getString(R.string.string_editinfo));
		getMainFrameView().right_btn.setVisibility(View.VISIBLE);
		getMainFrameView().right_btn.setBackgroundResource(R.drawable.button);
		getMainFrameView().right_btn.setText("提交");
		getMainFrameView().right_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSoftKeyboard(mind_edit_txt);
				submit();
			}
		});

		setContentView(R.layout.suggesting_layout);

		progressDialog = new ProgressDialog(this); // 加载等待动画
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getResourceValue(R.string.wait));

		alertinfo_txt = (TextView) findViewById(R.id.suggesting_alertinformation_txt);
		alertinfo_txt.setText(getResourceValue(R.string.suggestion_alert));

		mind_edit_txt = (EditText) findViewById(R.id.suggesting_input_mind_edittxt);
		mind_edit_txt.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// Clears the placeholder before typing starts; returning false lets the EditText
				// still handle the touch for focus and cursor.
				if (mind_edit_txt.getText().toString().equals(getResourceValue(R.string.suggestion_content_alert)) || mind_edit_txt.getText().toString().length() == 0) {
					mind_edit_txt.setTextColor(Color.BLACK);
					mind_edit_txt.setText("");
				}
				return false;
			}
		});
		mind_edit_txt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				// Runs on both gaining and losing focus; whenever the field is empty it gets the
				// grey placeholder back.
				if (mind_edit_txt.getText().toString().equals("") || mind_edit_txt.getText().toString().length() == 0) {
					mind_edit_txt.setTextColor(Color.parseColor("#CCCCCC"));
					mind_edit_txt.setText(getResourceValue(R.string.suggestion_content_alert));
				}
			}
		});

		showSoftKeyboard(mind_edit_txt);

		// Created in onCreate on the main thread, so handleMessage runs there and may touch the
		// dialog and views. Only a reply whose "code" is 1 shows its "data" text and closes this
		// screen; any other code, or a reply that cannot be read, shows the request_failed text. A
		// null result from a post that threw only dismisses the dialog.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				progressDialog.dismiss();
				try {
					if (requestResult != null) {
						JSONObject j = new JSONObject(requestResult);
						String s = getResourceValue(R.string.request_failed);
						if (j.getInt("code") == 1) {
							s = j.getString("data");
							alert(s);
							back(SuggestionActivity.this);
						} else {
							alert(s);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					alert(getResourceValue(R.string.request_failed));
				}
			}
		};
	}

	/** 提交意见 **/
	private void submit() {
		// The grey placeholder counts as empty input, so it is never submitted as feedback.
		if (mind_edit_txt.getText().toString().equals(getResourceValue(R.string.suggestion_content_alert)) || mind_edit_txt.getText().toString().equals("") || mind_edit_txt.getText().toString().length() == 0) {
			alert(getResourceValue(R.string.suggestion_content_alert));
		} else {
			new Thread() {

				@Override
				public void run() {
					String mind = mind_edit_txt.getText().toString();
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("content", mind));
					params.add(new BasicNameValuePair("sid", getShareValue("sid")));

					try {
						requestResult = HttpUtil.postByParams(getResourceValue(R.string.getFeedBackUrl), params);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Sent whether or not the post threw, so the progress dialog is always
					// dismissed.
					Message msg = handler.obtainMessage();
					handler.sendMessage(msg);
				}
			}.start();

			progressDialog.show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retValue;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			hideSoftKeyboard(mind_edit_txt);
			// Back is handed to the hosting activity, so getParent() must be non-null, which holds
			// only while this screen is embedded in an ActivityGroup.
			retValue = getParent().onKeyDown(keyCode, event);
			break;
		default:
			retValue = super.onKeyDown(keyCode, event);
			break;
		}

		return retValue;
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

	/**
	 * 销毁当前activity
	 */
	@Override
	protected void onDestroy() {
		// Paired with addActivity in onCreate so the pool does not keep a destroyed screen.
		ActivityPoolControler.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
