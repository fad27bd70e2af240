/*
 * Shows a static about screen inside the tab container: onCreate registers the activity in the
 * shared pool, sets up the parent's header (back button labelled with the newest navigation title,
 * logo and right button hidden, fixed title) and inflates the layout, and onDestroy unregisters
 * it.
 */
package com.tortemex.wst.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.tortemex.wst.util.ActivityPoolControler;
import com.mobclick.android.MobclickAgent;

public class AboutActivity extends BaseActivity {
	ImageView about_img;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityPoolControler.getInstance().addActivity(this);

		// Header widgets belong to the parent TabMainActivity, and titleNavigation must be
		// non-empty here, because get(size() - 1) on an empty list throws.
		getMainFrameView().left_btn
				.setText(TabMainActivity.titleNavigation.get(TabMainActivity.titleNavigation
						.size() - 1));
		getMainFrameView().left_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				back(AboutActivity.this);
			}
		});

		getMainFrameView().logo_img.setVisibility(View.GONE);

		getMainFrameView().title_txt.setText("关于卫士通");

		getMainFrameView().right_btn.setVisibility(View.GONE);

		setContentView(R.layout.about_layout);
		about_img = (ImageView) findViewById(R.id.about_imageview);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is handed to the embedding parent, so the parent decides the navigation.
			return getParent().onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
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

	protected void onDestroy() {
		ActivityPoolControler.getInstance().removeActivity(this);
		super.onDestroy();
	}

}
