/*
 * Lets the user write a reply to a topic and posts it in the background. onCreate reads the topic
 * id, the replied-to user's name and id, and the isUserOwn flag from the intent, and the session
 * id from shared values. It then either prefills the editor with a coloured "@name :" prefix or
 * shows a hint. The title bar's right button checks the text and calls toReply. toReply posts a
 * signed form from a worker thread, stores the response in requestResult and messages handler. The
 * handler returns to the previous screen only if a response arrived.
 */
package com.tortemex.wst.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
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

public class ReplyTopicActivity extends BaseActivity {

	private String sid;

	/**
	 * Written by the worker thread in toReply and read by handler on the main thread. It stays
	 * null when the post throws, and then the screen stays open.
	 */
	private String requestResult;

	private Handler handler;

	private int topicId;
	
	private String topicUserName;
	
	private int topicUserId;
	
	private EditText reply_topic_content_txt;
	
	/**
	 * Set from the "isUserOwn" extra. True replies to the topic itself at getReplyTopicUrl without
	 * a userid parameter. False replies to a user at doReplyAtTopicUrl and prefills the "@"
	 * prefix.
	 */
	private boolean isUserOwn = false;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityPoolControler.getInstance().addActivity(this);
		
		// The back button is labelled with the last entry of TabMainActivity.titleNavigation, so
		// that list must be non-empty when this screen opens.
		getMainFrameView().left_btn.setText(TabMainActivity.titleNavigation
				.get(TabMainActivity.titleNavigation.size() - 1));
		getMainFrameView().left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back(ReplyTopicActivity.this);
			}
		});
		getMainFrameView().logo_img.setVisibility(View.GONE);
		getMainFrameView().title_txt.setText(getResources().getString(R.string.string_replytopic));
		getMainFrameView().right_btn.setVisibility(View.VISIBLE);
		getMainFrameView().right_btn.setText(getResources().getString(R.string.string_okey));
		getMainFrameView().right_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Submits only when the text is non-empty and differs from the prefilled "回复@" plus
				// the topic user's name and " :"; otherwise it asks for content.
				if (!reply_topic_content_txt.getText().toString().equals(getResourceValue(R.string.reply) + "@" + topicUserName + " :")&&reply_topic_content_txt.getText().toString().length() != 0) {
					toReply();
				} else {
					alert(getResourceValue(R.string.input_content));
				}
			}
		});
		
		setContentView(R.layout.reply_topic_layout);
		// Missing extras give a topic id of 0, a user id of 0 and an isUserOwn of false.
		topicId = getIntent().getIntExtra("id", 0);
		topicUserName = getIntent().getStringExtra("replyUserName");
		topicUserId = getIntent().getIntExtra("replyUserId", 0);
		isUserOwn = getIntent().getBooleanExtra("isUserOwn", false);
		sid = getShareValue("sid");

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					if (requestResult != null) {
						back(ReplyTopicActivity.this);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		
		reply_topic_content_txt = (EditText) this.findViewById(R.id.reply_topic_content_txt);
		if ( isUserOwn ) {
			reply_topic_content_txt.setHint(getResourceValue(R.string.input_content_limit));
		} else {
			// The prefix is rendered grey. The cursor goes to the length of the same text rendered
			// from markup, which is just after "@name :", so typing continues behind the prefix.
			reply_topic_content_txt.setText(Html.fromHtml("<font color='#c9c9c9'>"+getResourceValue(R.string.reply)+"@"+topicUserName+" :</font>"));
			reply_topic_content_txt.setSelection(Html.fromHtml("<font color='#901d22'>"+getResourceValue(R.string.reply)+"@"+topicUserName+" :</font>").length());
		}
	}

	private void toReply() {
		new Thread() {
			@Override
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				
				String url = "";
				String content = "";
				if ( isUserOwn ) {
					content = reply_topic_content_txt.getText().toString().trim();
					url = getResourceValue(R.string.getReplyTopicUrl);
				} else {
					content = reply_topic_content_txt.getText().toString().trim();
					url = getResourceValue(R.string.doReplyAtTopicUrl);
					params.add(new BasicNameValuePair("userid", topicUserId+""));
				}
				
				// Content, postid and sid pairs are joined with no separator, followed by the
				// shared key, and then MD5-hashed. For example, content "hi", topicId 7 and sid
				// "s" give "content=hipostid=7sid=s" plus the key. The userid parameter is not
				// signed, and the server must rebuild this exact order.
				String signStr = "content=" + content + "postid="
						+ topicId + "sid=" + sid
						+ getResourceValue(R.string.commonkey);

				String sign = MD5Util.md5(signStr);
				params.add(new BasicNameValuePair("sign", sign));

				params.add(new BasicNameValuePair("postid", Integer.toString(topicId)));

				params.add(new BasicNameValuePair("content",content));
				params.add(new BasicNameValuePair("sid", sid));
				try {
					requestResult = HttpUtil.postByParams(url, params);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The message is sent even when the post failed, so the handler always runs; it
				// only closes the screen when requestResult is non-null.
				Message msg = handler.obtainMessage();
				handler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 1 reloads sid from shared values, so the next reply signs with the
		// refreshed session.
		if (resultCode == 1) {
			sid = getShareValue("sid");
		}
	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is handed to the parent activity hosting this screen, which decides the
		// navigation.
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
