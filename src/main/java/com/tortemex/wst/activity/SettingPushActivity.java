/*
 * Screen that switches the reminder push service on or off and opens its notification settings.
 * The toggle starts from the "comService" shared value. Changing the toggle starts or stops
 * serviceManager and flips that value between "on" and "off". StartActivity also reads that value
 * at launch.
 */
package com.tortemex.wst.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.tortemex.wst.util.ActivityPoolControler;
import com.mobclick.android.MobclickAgent;

import org.androidpn.client.ServiceManager;

public class SettingPushActivity extends BaseActivity {
	private ToggleButton pushcombtn;
	private Button settingbtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityPoolControler.getInstance().addActivity(this);
		
		getMainFrameView().left_btn.setText(TabMainActivity.titleNavigation
				.get(TabMainActivity.titleNavigation.size() - 1));
		getMainFrameView().left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back(SettingPushActivity.this);
			}
		});
		getMainFrameView().logo_img.setVisibility(View.GONE);
		getMainFrameView().title_txt.setText("节目开播前提醒");
		getMainFrameView().right_btn.setVisibility(View.GONE);

		setContentView(R.layout.push_command_layout);

		pushcombtn = (ToggleButton) findViewById(R.id.push_command_com_btn);
		// "comService" must already hold a value here; only "on" checks the box.
		if (this.getShareValue("comService").equals("on")) {
			pushcombtn.setChecked(true);
		} else {
			pushcombtn.setChecked(false);
		}
		pushcombtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
				// Setting the same state again does not fire this listener, because CompoundButton
				// notifies only on a change.
				pushcombtn.setChecked(isChecked);
				if (isChecked) {
					// The stored value guards each transition. The service call, the stored flip
					// and the alert happen only when the stored state differs from the new toggle
					// state.
					if (getShareValue("comService").equals("off")) {
						serviceManager.startService();
						setShareValue("comService", "on");
						alert(getResourceValue(R.string.open_remind_success));
					}
				} else {
					if (getShareValue("comService").equals("on")) {
						serviceManager.stopService();
						setShareValue("comService", "off");
						alert(getResourceValue(R.string.close_remind_success));
					}
				}
			}
		});
		
		settingbtn = (Button) findViewById(R.id.push_command_setting_btn);
		settingbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Hands off to the push client's own notification settings screen.
				ServiceManager.viewNotificationSettings(SettingPushActivity.this);
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes to the hosting parent activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return getParent().onKeyDown(keyCode, event);
		} else {
			return super.onKeyDown(keyCode, event);
		}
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
