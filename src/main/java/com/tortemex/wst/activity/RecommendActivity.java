/*
 * Displays a remote recommendations page inside the app frame. onCreate sets up the shared title
 * bar, inflates the layout, wires two back buttons and loads the URL from the getRecommendUrl
 * string resource into a JavaScript-enabled WebView. The back key is passed to the parent
 * activity. The instance is registered with ActivityPoolControler for its lifetime.
 */
package com.tortemex.wst.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.tortemex.wst.util.ActivityPoolControler;
import com.mobclick.android.MobclickAgent;

/**
 * 精品推荐: shows the recommend page of getRecommendUrl in a WebView (opened from Settings).
 */
public class RecommendActivity extends BaseActivity {

	private Button back_btn;

	private WebView recommendView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and removed in onDestroy. The left button label set below reads the last
		// entry of titleNavigation, so that list must not be empty when this screen opens.
		ActivityPoolControler.getInstance().addActivity(this);

		// 导航: the left button returns to the screen on top of titleNavigation (Settings).
		getMainFrameView().left_btn
				.setText(TabMainActivity.titleNavigation.get(TabMainActivity.titleNavigation
						.size() - 1));
		getMainFrameView().left_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				back(RecommendActivity.this);
			}
		});
		getMainFrameView().logo_img.setVisibility(View.GONE);
		getMainFrameView().title_txt.setText("精品推荐");
		getMainFrameView().right_btn.setVisibility(View.GONE);

		setContentView(R.layout.recommend_layout);
		((TextView) findViewById(R.id.recommend_title_txt)).setText("精品推荐");
		// This button and the title bar's left button both call the same back(...) helper.
		back_btn = (Button) findViewById(R.id.push_command_back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				back(RecommendActivity.this);
			}
		});
		recommendView = (WebView) findViewById(R.id.recommend_soft);
		WebSettings ws = recommendView.getSettings();
		ws.setBuiltInZoomControls(true);
		// JavaScript is on, and the loaded page can be zoomed by pinch or by the built-in
		// controls.
		ws.setJavaScriptEnabled(true);
		ws.setSupportZoom(true);
		// Links open inside the WebView.
		recommendView.setWebViewClient(new WebViewClient());
		recommendView.loadUrl(getResourceValue(R.string.getRecommendUrl));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key goes to the hosting parent activity.
			return getParent().onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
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
