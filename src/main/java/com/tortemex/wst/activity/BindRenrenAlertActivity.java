/*
 * Confirms a Renren binding after authorization completes in BindAccountActivity.toRenRen. OK
 * sends the stored Renren access token and user id to the bind URL, signed with commonkey. It
 * shows success or failure, then always returns to TabMainActivity. Nothing is written locally:
 * the bound state comes from renren_access_token, which is already stored.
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

public class BindRenrenAlertActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//将此Activity加入ActivityPool控制器
		ActivityPoolControler.getInstance().addActivity(this);
		
		setContentView(R.layout.bindsinaweiboalert_layout);
		TextView alert = (TextView) findViewById(R.id.bindsinaweiboalert_message_txt);
		alert.setText(getResourceValue(R.string.bind_rr));

		AlertDialog.Builder bindalert = new AlertDialog.Builder(this);
		bindalert.setTitle(getResourceValue(R.string.bind_rr_confirm));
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
						String sid = getShareValue("sid");
						// The Renren user id is read as a long and sent as the accountname.
						long userid = getLongShareValue("renren_sdk_config_prop_user_id");
						// Renren supplies no token secret, so "accessTokenSecret=" is followed
						// directly by "accountname=" in the signed text.
						String sign = MD5Util
								.md5("accessToken=" + getShareValue("renren_access_token")
										+ "accessTokenSecret=" + "accountname="
										+ userid + "sid=" + sid + "source=rr"
										+ getResourceValue(R.string.commonkey));
						String url = getResourceValue(R.string
								.getBindAccountUrl)
								+ "&sid="
								+ sid
								+ "&accessToken="
								+ getShareValue("renren_access_token")
								+ "&accessTokenSecret="
								+ "&source=rr&accountname="
								+ userid + "&sign=" + sign;
						try {
							// Every "|" in the URL, such as one inside the access token, becomes
							// %7C before the request. The signature was computed over the raw
							// values.
							if(new JSONObject(HttpUtil.getJSONData(url.replace("|", "%7C"))).getInt("code") == 1){
								alert(getResourceValue(R.string.bind_success));
							}else{
								alert(getResourceValue(R.string.bind_failed));
							}
						} catch (Exception e) {
							e.printStackTrace();
							alert(getResourceValue(R.string.bind_failed));
						}
						// Runs after success, failure and exceptions alike.
						back();
					}
				});

		bindalert.create().show();
	}

	private void back() {
		Intent back = new Intent(BindRenrenAlertActivity.this,
				TabMainActivity.class);
		// Copies currentNavigation from the incoming intent, which toRenRen's onComplete set to
		// the bind-account navigation.
		back.putExtra("currentNavigation", getIntent()
				.getStringExtra("currentNavigation"));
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
		ActivityPoolControler.getInstance().removeActivity(BindRenrenAlertActivity.this);
		super.onDestroy();
	}

}
