/*
 * Completes a Sina binding when the browser authorization returns to this activity with a callback
 * URI. On OK, it adds the oauth_verifier to the shared Weibo instance and generates the access
 * token. It then asks Sina for the account id and sends token, secret and id to the bind URL,
 * signed with commonkey. A reply with code 1 stores "token;secret" as sina_accesstoken, which
 * BindAccountActivity reads to label its button. Every outcome ends in back().
 */
package com.tortemex.wst.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.tortemex.wst.net.HttpUtil;
import com.tortemex.wst.util.ActivityPoolControler;
import com.tortemex.wst.util.MD5Util;
import com.tortemex.wst.util.weibo.sina.Weibo;
import com.tortemex.wst.util.weibo.sina.WeiboParameters;
import com.mobclick.android.MobclickAgent;

import org.json.JSONObject;

public class BindSinaWeiboAlertActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//将此Activity加入ActivityPool控制器
		ActivityPoolControler.getInstance().addActivity(this);
		
		setContentView(R.layout.bindsinaweiboalert_layout);

		TextView alert = (TextView) findViewById(R.id.bindsinaweiboalert_message_txt);
		alert.setText(getResourceValue(R.string.bind_sina));

		AlertDialog.Builder bindalert = new AlertDialog.Builder(this);
		bindalert.setTitle(getResourceValue(R.string.bind_sina_confirm));
		bindalert.setNegativeButton(getResourceValue(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						back();
					}
				});

		bindalert.setPositiveButton(getResourceValue(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						final Weibo wb = Weibo.getInstance();
						try {
							// The callback URI arrives as the intent data. If it is null,
							// getQueryParameter throws, and the outer catch reports failure.
							Uri uri = getIntent().getData();

							String verifier = uri
									.getQueryParameter("oauth_verifier");

							// The verifier is added only when present; generateAccessToken is
							// still attempted without it.
							if (verifier != null) {
								wb.addOauthverifier(verifier);
							}
							// No request token is passed here. The call relies on the Weibo
							// instance from getInstance still holding state from toSina.
							wb.generateAccessToken(
									BindSinaWeiboAlertActivity.this, null);
							// Calls the verify-credentials endpoint with the new token, and reads
							// its "id" field as the account name sent to the server.
							String userIdUrl = "http://api.t.sina.com.cn/account/verify_credentials.json";
							WeiboParameters params = new WeiboParameters();
							params.add("source", Weibo.APP_KEY);
							String retStr = wb.request(
									BindSinaWeiboAlertActivity.this,
									userIdUrl, params, "GET",
									wb.getAccessToken());

							String accountName = new JSONObject(retStr)
									.getString("id");
							String sid = getShareValue("sid");
							// Concatenates the pairs in the same order as the query, with
							// commonkey appended, and hashes that string with md5.
							String sign = MD5Util
									.md5("accessToken=" + wb.getAccessToken().getToken()
											+ "accessTokenSecret=" + wb.getAccessToken().getSecret()
											+ "accountname=" + accountName+ "sid=" + sid + "source=sina"
											+ getResourceValue(R.string.commonkey));
							String url = getResourceValue(R.string.getBindAccountUrl)
									+ "&sid=" + sid + "&accessToken=" + wb.getAccessToken().getToken() +
									"&accessTokenSecret=" + wb.getAccessToken().getSecret() + "&source=sina&accountname=" + accountName +
									"&sign=" + sign;
							try {
								if(new JSONObject(HttpUtil.getJSONData(url)).getInt("code") == 1){
									// Uses the same "token;secret" format as the QQ token. The
									// value is saved only after the server confirms the binding.
									setShareValue("sina_accesstoken", wb.getAccessToken().getToken() + ";" + wb.getAccessToken().getSecret());
									alert(getResourceValue(R.string.bind_success));
								}else{
									alert(getResourceValue(R.string.bind_failed));
								}

							} catch (Exception e) {
								e.printStackTrace();
								alert(getResourceValue(R.string.bind_failed));
							}
						} catch (Exception e) {
							e.printStackTrace();
							alert(getResourceValue(R.string.bind_failed));
						}

						// Outside both try blocks, so navigation back happens whether binding
						// succeeded or not.
						back();
					}
				});

		bindalert.create().show();
	}

	private void back() {
		Intent back = new Intent(BindSinaWeiboAlertActivity.this,
				TabMainActivity.class);
		back.putExtra("currentNavigation",
				getResourceValue(R.string.navigation_bindaccount));
		// Both extras are fixed resources rather than read from the incoming intent, whose data is
		// the callback URI.
		back.putExtra("parentTabName",
				getResourceValue(R.string.string_myspace));
		startActivity(back);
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
		//将此Activity在ActivityPool控制中移除
		ActivityPoolControler.getInstance().removeActivity(BindSinaWeiboAlertActivity.this);
		super.onDestroy();
	}
}
