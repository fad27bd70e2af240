/*
 * Lets the user enter the options of a vote for a topic and posts them to the server, which
 * returns a vote id. The option fields are EditTexts inside one RelativeLayout: three come from
 * the layout, and each further row is built at runtime with ids derived from its row number. On
 * finish, every non-empty field is put into a JSON body next to the subject and type, and the body
 * is posted on a worker thread. The main-thread handler then reads the reply and, when the code is
 * 1, returns the id to the caller with RESULT_OK. The static voteItems list is refilled on each
 * submit and read back in edit mode to rebuild the rows.
 */
package com.tortemex.wst.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.tortemex.wst.net.HttpUtil;
import com.tortemex.wst.util.ActivityPoolControler;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Function: 添加投票</p>
 */
public class PublishTopicAddVoteActivity extends BaseActivity {
	private Intent myIntent;	//获取父类Activity启动时传递的参数
	private Button addVoteItem_btn,finishVote_btn,cancleVote_btn;	//"添加选项","确定","取消"按钮
	private JSONObject jData;	//用于存储传递给服务器的数据
	private String httpResult;	//用于获取服务器返回的结果
	private RelativeLayout relativeLayout;	//relativelayout
	/**
	 * Number of option rows on screen; addItems raises it before building a row, so it is also the
	 * row number that the new view ids and label are made from.
	 */
	private int itemCount = 3;	//投票选项默认初始为3
	/**
	 * Sized once at 3 and only ever holds the three fields from the layout; rows added later are
	 * found by scanning the layout's children instead.
	 */
	private EditText[] items_edittxt = new EditText[itemCount];
	/**
	 * Static, so its contents outlive this activity and are what initEditVoteItems reads when the
	 * screen is opened again with votetype "edit".
	 */
	public static List<String> voteItems = new ArrayList<String>();	//用于存储编辑状态下的投票选项
	private Handler handler;
	private ProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityPoolControler.getInstance().addActivity(this);
		setContentView(R.layout.publish_topic_addvote_layout);
		progressDialog = new ProgressDialog(PublishTopicAddVoteActivity.this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getResourceValue(R.string.request_vote));
		//通过myIntent获取父类传递过来的参数
		myIntent = this.getIntent();
		items_edittxt[0] = (EditText) findViewById(R.id.publish_topic_addvote_item1_edittxt);
		items_edittxt[1] = (EditText) findViewById(R.id.publish_topic_addvote_item2_edittxt);
		items_edittxt[2] = (EditText) findViewById(R.id.publish_topic_addvote_item3_edittxt);
		// Created in onCreate on the main thread, so handleMessage runs there and may touch the
		// dialog, button and result safely after the worker posts.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				progressDialog.dismiss();
				JSONObject j_root;
				try {
					// A null reply shows nothing; the dialog is already gone and the button is
					// enabled again below.
					if(httpResult != null){
						j_root = new JSONObject(httpResult);
						int code = j_root.getInt("code");
						if(code == 1){
							// On success "data" is read as an int vote id and handed back through
							// the same intent that started this screen.
							int voteId = j_root.getInt("data");
							myIntent.putExtra("voteid", voteId);
							setResult(RESULT_OK, myIntent);
							finish();
						}
						else {
							alert(getResourceValue(R.string.request_failed));
						}
					}
				} catch (Exception e) {						
					finishVote_btn.setEnabled(true);
					e.printStackTrace();
				}
				// Reached after every outcome, including parse errors, so the finish button never
				// stays disabled once a reply arrives.
				finishVote_btn.setEnabled(true);
			}
		};
		// Built once; each submit puts "items" again, which replaces the previous array instead of
		// adding a second one.
		jData = new JSONObject();
		try {
			//获取发布话题页面的主题
			jData.put("subject", myIntent.getStringExtra("subject"));
			//type为0
			jData.put("type", 0);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		relativeLayout = (RelativeLayout)findViewById(R.id.publish_topic_addvote_item_rl);
		//"添加选项"
		addVoteItem_btn = (Button)findViewById(R.id.publish_topic_addvote_additem_btn);
		addVoteItem_btn.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				addItems();
			}
		});
		//“完成”按钮
		finishVote_btn = (Button)findViewById(R.id.publish_topic_addvote_finish_btn);
		finishVote_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Walks every child of the layout and keeps only EditTexts, so the label TextViews
				// between fields are skipped.
				int cc = relativeLayout.getChildCount();
				JSONArray items = new JSONArray();
				// Cleared so the list mirrors only this submit's non-empty options.
				if(voteItems.size() > 0){
					voteItems.clear();
				}
				for(int i = 0; i < cc; i++){
					if(relativeLayout.getChildAt(i) instanceof EditText){
						EditText editText = (EditText) relativeLayout.getChildAt(i);
						String content = editText.getText().toString();
						if(content != null && content.length() > 0){
							items.put(content);
							voteItems.add(content);
						}
						else if(i < 2){
							alert(getResourceValue(R.string.vote_limit));
							return;
						}
					}
				}
				try {
					// Disabled before the request starts so a second tap cannot send the vote
					// twice while waiting.
					finishVote_btn.setEnabled(false);
					jData.put("items",items);
					new Thread(){
						@Override
						public void run() {
							// httpResult is written here, before the message is sent, so the
							// handler reads the finished reply.
							httpResult = HttpUtil.post(getResources().getString(R.string.getVoteIdUrl), jData.toString());
							Message msg = handler.obtainMessage();
							handler.sendMessage(msg);
						}
					}.start();
					progressDialog.show();
				} catch (Exception e) {
					finishVote_btn.setEnabled(true);
					e.printStackTrace();
				}
			}
		});
		//"取消"
		cancleVote_btn = (Button)findViewById(R.id.publish_topic_addvote_cancle_btn);
		cancleVote_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// result状态为RESULT_CANCELED
				setResult(RESULT_CANCELED, myIntent);
				finish();
			}
		});
		//如果存在votetype属性且为edit，则表示是在编辑状态下初始化已有的投票选项
		if(myIntent.hasExtra("votetype") && myIntent.getStringExtra("votetype").equals("edit")){
			initEditVoteItems();
		}
	}

	/**
	 * <p>Function: 基于编辑状态时，初始化已有的投票选项</p>
	 */
	private void initEditVoteItems(){
		// Restores saved options: the first three fill the layout fields and the rest get new
		// rows, e.g. five saved options fill fields 1–3, call editItems(3) and editItems(4), and
		// leave itemCount at 5 so the next added row is number 6.
		itemCount = voteItems.size();
		if(itemCount > 0){
			for(int i = 0; i < itemCount; i++){   
				//默认3个投票选项
			    if(i < 3)
			    	items_edittxt[i].setText(voteItems.get(i));
			   else
				   editItems(i, voteItems.get(i));
			}
		}
		//布局中固定有3个选项
		if(itemCount < 3){
			// Kept at no less than 3 because the layout always has three rows, so addItems starts
			// numbering at 4.
			itemCount = 3;
		}
	}
	
	/**
	 * <p>Function: 动态添加更多投票选项</p>
	 */
	private void addItems(){
		itemCount ++;
		//1.投票1...txt
		TextView textView = new TextView(this);
		textView.setTextColor(Color.BLACK);
		// Ids are made by joining digits to a prefix: row 4 gets label id 100004 and field id
		// 200004. Later rows look these ids up by the same formula.
		textView.setId(Integer.parseInt("10000" + itemCount));
		textView.setText(getResourceValue(R.string.options)+itemCount);
		//2.投票1..edit
		EditText editText = new EditText(this);
        editText.setId(Integer.parseInt("20000" + itemCount));
        editText.setTextSize(12);
        editText.setWidth(270);
        editText.setHeight(60);
        //3.参数
        LayoutParams txt_rl = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        LayoutParams edittxt_rl = new LayoutParams(270,60);
		// Row 4 is placed under the third label from the layout; every later row is placed under
		// the label of the row before it, found by the same id formula.
		if(itemCount == 4){
			txt_rl.addRule(RelativeLayout.BELOW,R.id.publish_topic_addvote_item3_txt);
			txt_rl.addRule(RelativeLayout.ALIGN_LEFT,R.id.publish_topic_addvote_item3_txt);
	        txt_rl.topMargin = 30;//间距
	        // The field lines up with its own label's top and with the field of the row above on
	        // the left.
	        edittxt_rl.addRule(RelativeLayout.ALIGN_TOP,textView.getId());
	        edittxt_rl.addRule(RelativeLayout.ALIGN_LEFT,R.id.publish_topic_addvote_item3_edittxt);
		}
		else{
			txt_rl.addRule(RelativeLayout.BELOW,Integer.parseInt("10000" + (itemCount - 1)));
			txt_rl.addRule(RelativeLayout.ALIGN_LEFT,Integer.parseInt("10000" + (itemCount - 1)));
	        txt_rl.topMargin = 30;//间距
	        edittxt_rl.addRule(RelativeLayout.ALIGN_TOP,Integer.parseInt("10000" + itemCount));
	        edittxt_rl.addRule(RelativeLayout.ALIGN_LEFT,Integer.parseInt("20000" + (itemCount - 1)));
		}
        relativeLayout.addView(textView,txt_rl);
        relativeLayout.addView(editText,edittxt_rl);
	}
	
	/**
	 * <p>Function: 动态编辑投票选项</p>
	 */
	private void editItems(int index,String content){
		//1.投票1...txt
		TextView textView = new TextView(this);
		textView.setTextColor(Color.BLACK);
		// Same id scheme as addItems, with the row number given as index + 1, so rows made here
		// and rows added later can anchor to each other.
		textView.setId(Integer.parseInt("10000" + (index + 1)));
		textView.setText(getResourceValue(R.string.options)+(index + 1));
		//2.投票1..edit
		EditText editText = new EditText(this);
        editText.setId(Integer.parseInt("20000" + (index + 1)));
        editText.setTextSize(12);
        editText.setWidth(270);
        editText.setHeight(60);
        editText.setText(content);
        //3.参数
        LayoutParams txt_rl = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        LayoutParams edittxt_rl = new LayoutParams(270,60);
		// Index 3 is the fourth row, the first one not in the layout, so it anchors to the
		// layout's third label and field.
		if(index == 3){
			txt_rl.addRule(RelativeLayout.BELOW,R.id.publish_topic_addvote_item3_txt);
			txt_rl.addRule(RelativeLayout.ALIGN_LEFT,R.id.publish_topic_addvote_item3_txt);
	        txt_rl.topMargin = 30;//间距
	        edittxt_rl.addRule(RelativeLayout.ALIGN_TOP,textView.getId());
	        edittxt_rl.addRule(RelativeLayout.ALIGN_LEFT,R.id.publish_topic_addvote_item3_edittxt);
		}
		else{
			txt_rl.addRule(RelativeLayout.BELOW,Integer.parseInt("10000" + index));
			txt_rl.addRule(RelativeLayout.ALIGN_LEFT,Integer.parseInt("10000" + index));
	        txt_rl.topMargin = 30;//间距
	        edittxt_rl.addRule(RelativeLayout.ALIGN_TOP,Integer.parseInt("10000" + (index + 1)));
	        edittxt_rl.addRule(RelativeLayout.ALIGN_LEFT,Integer.parseInt("20000" + index));
		}
        relativeLayout.addView(textView,txt_rl);
        relativeLayout.addView(editText,edittxt_rl);
	}
	
	/**
	 * 点击back键时取消投票并关闭页面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Back is handled like the cancel button: the caller gets RESULT_CANCELED and the key is
		// consumed.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			setResult(RESULT_CANCELED, myIntent);
			finish();
			return true;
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
		// Takes this activity out of the pool it joined in onCreate.
		ActivityPoolControler.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
