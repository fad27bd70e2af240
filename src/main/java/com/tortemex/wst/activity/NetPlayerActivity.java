/*
 * Shows web content in a WebView. The URL comes from the intent's url extra and loads with
 * JavaScript and zoom turned on. Links whose path ends in 3gp, mp4 or m4v are handed to an
 * external video viewer, while other links load in the same view. The back button and the back key
 * both finish the activity.
 */
package com.tortemex.wst.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.tortemex.wst.util.ActivityPoolControler;
import com.mobclick.android.MobclickAgent;

public class NetPlayerActivity extends BaseActivity{
	private String playUrl;
	private Button back_btn;
	private WebView recommendView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityPoolControler.getInstance().addActivity(this);
		setContentView(R.layout.recommend_layout);
		playUrl = getIntent().getStringExtra("url");
		back_btn = (Button)findViewById(R.id.push_command_back_btn);
		back_btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				finish();
			}
			
		});
		recommendView = (WebView)findViewById(R.id.recommend_soft);
		WebSettings ws = recommendView.getSettings();
		ws.setBuiltInZoomControls(true);
		ws.setJavaScriptEnabled(true);
		ws.setSupportZoom(true); 
		recommendView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		// mWebViewClient is a field initializer, so it is already set when onCreate runs.
		recommendView.setWebViewClient(mWebViewClient);
		recommendView.loadUrl(playUrl);
	}
	private final WebViewClient mWebViewClient = new WebViewClient(){
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		}
		// Returning true stops the WebView's own load, so non-media URLs are then loaded
		// explicitly into this view.
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (isMedia(url)) {
				Intent it = new Intent(Intent.ACTION_VIEW);
    			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				it.setDataAndType(Uri.parse(url),"video/*");
    			startActivity(it);
			} else{
				view.loadUrl(url);
			}
			return true;
		}
		// Repeats the media check for loads that do not go through shouldOverrideUrlLoading, such
		// as the first loadUrl, so a direct media URL also opens externally.
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if(isMedia(url)){
				
				Intent it = new Intent(Intent.ACTION_VIEW);
    			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				it.setDataAndType(Uri.parse(url),"video/*");
    			startActivity(it);
			}
		}
		public void onPageFinished(WebView view, String url) {
			Log.d("url2", url);
		}
	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	protected boolean isMedia(String path) {
		if (path != null) {
			String media = path.substring(path.lastIndexOf(".") + 1, path.length());
			if (media.equals("3gp") || media.equals("mp4") || media.equals("m4v")) {
				return true;
			}
		}
		return false;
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
