/*
 * Shows an editor for sharing or inviting to a social network and posts the text to a share
 * endpoint. onCreate turns the "type" and "who" extras into display words for the submit button
 * and prefills the editor from the "message" extra. submit runs from the button or the Enter key.
 * It builds the form (post or program id, content type, text and the stored tokens for the chosen
 * network), posts it, and reports success or failure from the response "code". It then calls back,
 * which builds an intent for the last class in TabMainActivity.backNavigation with navigation
 * extras and finishes the activity.
 */
package com.tortemex.wst.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.tortemex.wst.net.HttpUtil;
import com.tortemex.wst.util.ActivityPoolControler;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SendMessageActivity extends BaseActivity {

	private EditText content_txt;

	private Button submit_btn;

	private Button cancel_btn;
	
	/**
	 * Integer "id" extra, sent as postid only when the intent has no "sharetype" extra.
	 */
	int postid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityPoolControler.getInstance().addActivity(this);
		setContentView(R.layout.sendmessage_layout);

		String type = this.getIntent().getStringExtra("type");
		String who = this.getIntent().getStringExtra("who");
		postid = this.getIntent().getIntExtra("id", 0);

		// The raw codes become localized labels only when both extras are present. Unknown codes
		// stay as given and become part of the button text.
		if (type != null && who != null) {
			if (who.equals("Sina")) {
				who = getResourceValue(R.string.sina_weibo);
			} else if (who.equals("Tx")) {
				who = getResourceValue(R.string.tecent_weibo);
			} else if (who.equals("Rr")) {
				who = getResourceValue(R.string.renren_weibo);
			}

			if (type.equals("share")) {
				type = getResourceValue(R.string.shareTo);
			} else if (type.equals("invote")) {
				type = getResourceValue(R.string.inviteTo);
			}
		}

		content_txt = (EditText) findViewById(R.id.sendmessage_content_edittxt);
		// Without a "message" extra, the editor holds the same prompt text that an empty submit
		// shows in its alert.
		if (getIntent().getStringExtra("message") == null) {
			content_txt.setText(getResourceValue(R.string.input_content));
		} else {
			content_txt.setText(getIntent().getStringExtra("message"));
		}
		showSoftKeyboard(content_txt);
		
		submit_btn = (Button) findViewById(R.id.sendmessage_submit_btn);
		submit_btn.setText(type + who);
		submit_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hideSoftKeyboard(content_txt);
				// submit gets the raw "who" code from the intent again, because the local who was
				// replaced by its display label.
				submit(getIntent().getStringExtra("who"));
			}
		});

		cancel_btn = (Button) findViewById(R.id.sendmessage_cancel_btn);

		cancel_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hideSoftKeyboard(content_txt);
				back();
			}
		});
	}

	public void submit(String who) {
		// Empty text stops here with a prompt. Text of only spaces passes this check and is sent
		// trimmed.
		if (content_txt.getText().toString() == null
				|| content_txt.getText().toString().length() == 0) {
			alert(getResourceValue(R.string.input_content));
			return;
		}

		// The button stays disabled while the request runs on the calling thread, and is
		// re-enabled before back().
		submit_btn.setEnabled(false);
		// The network code is appended to the share URL; for example, getShareToUrl followed by
		// "Sina".
		String url = getResourceValue(R.string.getShareToUrl) + who;

		String jostr = "";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// With a "sharetype" extra, the id comes from the String "id" extra and is sent as postid
		// for "topic" or programid for "program". Any other sharetype value adds no id. Without
		// the extra, the integer postid field is used.
		if (getIntent().hasExtra("sharetype")) {
			if (getIntent().getStringExtra("sharetype").equals("topic")) {
				params.add(new BasicNameValuePair("postid", this.getIntent()
						.getStringExtra("id")));
			} else if (getIntent().getStringExtra("sharetype").equals(
					"program")) {
				params.add(new BasicNameValuePair("programid", this.getIntent()
						.getStringExtra("id")));
			}
		} else {
			params.add(new BasicNameValuePair("postid", postid+""));
		}
		
		// The type parameter falls back to "0" when there is no "contenttype" extra, the same as
		// getIntExtra's default.
		if (getIntent().hasExtra("contenttype")) {
			params.add(new BasicNameValuePair("type", Integer.toString(getIntent()
					.getIntExtra("contenttype", 0))));
		} else {
			params.add(new BasicNameValuePair("type", "0"));
		}
		
		params.add(new BasicNameValuePair("replycontent", content_txt.getText()
				.toString().trim()));
		// Stored token values are split on ";" into token and secret. For example, "abc;xyz" sends
		// last_key_oauth_token=abc and last_key_oauth_token_secret=xyz.
		if (who.equals("Sina")) {
			if (getShareValue("sina_accesstoken") != null) {
				String[] sina = getShareValue("sina_accesstoken").split(";");
				if (sina != null) {
					params.add(new BasicNameValuePair("last_key_oauth_token",
							sina[0]));
					params.add(new BasicNameValuePair(
							"last_key_oauth_token_secret", sina[1]));
				}
			}
		} else if (who.equals("Tx")) {
			if (getShareValue("qq_accesstoken") != null) {
				String[] qq = getShareValue("qq_accesstoken").split(";");
				params.add(new BasicNameValuePair("last_key_oauth_token", qq[0]));
				params.add(new BasicNameValuePair(
						"last_key_oauth_token_secret", qq[1]));
			}
		} else {
			// The stored "renren_access_token" value has each "|" replaced by its URL-encoded form
			// "%7C"; for example, "a|b" is sent as "a%7Cb".
			if (who.endsWith("Rr")) {
				if (getShareValue("renren_access_token") != null) {
					params.add(new BasicNameValuePair("access_token",
							getShareValue("renren_access_token").replace("|",
									"%7C")));
				}
			}
		}

		try {
			jostr = HttpUtil.postByParams(url, params);
			JSONObject jo = new JSONObject(jostr);
			String mark = "";

			// The alert puts the share or invite word before the outcome word. Any other type
			// value shows the outcome word alone.
			if (this.getIntent().getStringExtra("type").equals("share")) {
				mark = getResourceValue(R.string.share);
			} else if (this.getIntent().getStringExtra("type").equals("invote")) {
				mark = getResourceValue(R.string.invite);
			}

			int result = jo.getInt("code");
			// Only code 1 counts as success. If the post or the JSON parsing fails, control jumps
			// to the catch and shows a plain failure alert.
			if (result == 1) {
				alert(mark + getResourceValue(R.string.success));
			} else {
				alert(mark + getResourceValue(R.string.failed));
			}
		} catch (Exception e) {
			submit_btn.setEnabled(true);
			e.printStackTrace();
			alert(getResourceValue(R.string.failed));
		}
		// Both outcomes reach this point, so every submit that passed the empty check ends by
		// leaving the screen.
		submit_btn.setEnabled(true);
		back();
	}

	public void back() {

		Intent back = null;
		try {
			// The target class is the name at the end of TabMainActivity.backNavigation.
			back = new Intent(
					this,
					Class.forName(TabMainActivity.backNavigation
							.get(TabMainActivity.backNavigation.size() - 1)));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		back.putExtra("backmark", "sendmsgback");
		
		// For "share", the extras depend on whether currentNavigation equals the my-space label.
		// That path adds spacetype "person"; other paths pass lastNavigation and currentNavigation
		// through. "invote" points currentNavigation at the settings label.
		if (this.getIntent().getStringExtra("type").equals("share")) {
			back.putExtra("id", this.getIntent().getIntExtra("id", 0));
			if (this.getIntent().getStringExtra("currentNavigation").equals(
					getResources().getString(R.string.navigation_myspace))) {
				back.putExtra("currentNavigation", getResources()
						.getString(R.string.navigation_myspace));
				back
						.putExtra("parentTabName", this.getIntent()
								.getStringExtra("parentTabName"));
				back.putExtra("spacetype", "person");
			} else {
				back.putExtra("lastNavigation", this.getIntent()
						.getStringExtra("lastNavigation"));
				back.putExtra("currentNavigation", this.getIntent()
						.getStringExtra("currentNavigation"));
				back.putExtra("parentTabName", this.getIntent()
						.getStringExtra("parentTabName"));
			}
		} else if (getIntent().getStringExtra("type").equals("invote")) {
			back.putExtra("currentNavigation", getResources()
					.getString(R.string.navigation_setting));
			back.putExtra("parentTabName", this.getIntent().getStringExtra(
					"parentTabName"));
		}
		// finish() returns to the screen below, which the main screen still hosts.
		this.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back and Enter are handled here and return false; other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			hideSoftKeyboard(content_txt);
			back();
		} else if (keyCode == KeyEvent.KEYCODE_ENTER) {
			hideSoftKeyboard(content_txt);
			submit(getIntent().getStringExtra("who"));
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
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
		ActivityPoolControler.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
