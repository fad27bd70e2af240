/*
 * Finishes a QQ binding after the browser authorization started by BindAccountActivity.toQQ. A
 * confirm dialog opens on create. OK sends the stored request token and secret, signed, to the
 * bind URL. When the server replies with code 1, the same "token;secret" string is saved as
 * qq_accesstoken. Cancel and the completed request both return to TabMainActivity on the
 * bind-account navigation.
 */
package com.tortemex.wst.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.tortemex.wst.net.HttpUtil;
import com.tortemex.wst.util.ActivityPoolControler;
import com.tortemex.wst.util.MD5Util;
import com.mobclick.android.MobclickAgent;

import org.json.JSONObject;

public class BindQQWeiboAlertActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//将此Activity加入ActivityPool控制器
		ActivityPoolControler.getInstance().addActivity(this);
		
		setContentView(R.layout.bindqqweiboalert_layout);
		TextView alert = (TextView) findViewById(R.id.bindqqweiboalert_message_txt);
		alert.setText(getResourceValue(R.string.bind_tx));

		AlertDialog.Builder bindalert = new AlertDialog.Builder(this);
		bindalert.setTitle(getResourceValue(R.string.bind_tx_confirm));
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
						try {

							String accountName = "";

							String sid = getShareValue("sid");
							// Expects the "token;secret" string written by toQQ. If no value is
							// stored, split throws on null, and the outer catch only logs, so
							// back() is not reached.
							String token = getShareValue("qq_requesttoken");
							String[] tokens = token.split(";");
							// The account name is empty, so the signed text holds "accountname="
							// with nothing after it. The pairs appear in the same order as in the
							// query below.
							String sign = MD5Util
									.md5("accessToken=" + tokens[0] + "accessTokenSecret=" + tokens[1] + 
											"accountname=" + accountName+ "sid=" + sid + "source=tx"
											+ getResourceValue(R.string.commonkey));
							String url = getResourceValue(R.string.getBindAccountUrl)
									+ "&sid=" + sid + "&accessToken=" + tokens[0] +
									"&accessTokenSecret=" + tokens[1] + "&source=tx&accountname=" + accountName +
									"&sign=" + sign;
							try {
								// The request runs inside the click handler. Only code 1 saves the
								// token, so a failed attempt leaves the button showing
								// R.string.unbind.
								if(new JSONObject(HttpUtil.getJSONData(url)).getInt("code") == 1){
									setShareValue("qq_accesstoken", token);
									alert(getResourceValue(R.string.bind_success));
								}else{
									alert(getResourceValue(R.string.bind_failed));
								}

							} catch (Exception e) {
								e.printStackTrace();
								alert(getResourceValue(R.string.bind_failed));
							}
							// Reached after both success and failure, since the inner catch
							// handles request and parse errors.
							back();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

		bindalert.create().show();
	}

	private void back() {
		Intent back = new Intent(BindQQWeiboAlertActivity.this,
				TabMainActivity.class);
		// Both extras route TabMainActivity back to the bind-account screen under the caller's
		// parent tab.
		back.putExtra("currentNavigation",
				getResourceValue(R.string.navigation_bindaccount));
		back.putExtra("parentTabName", getIntent()
				.getStringExtra("parentTabName"));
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
		ActivityPoolControler.getInstance().removeActivity(BindQQWeiboAlertActivity.this);
		super.onDestroy();
	}
}
