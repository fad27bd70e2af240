/*
 * Shows a paged list of the user's messages under two tabs, chosen by the static type flag (1 or
 * 0). Each load runs a GetTaskThread on a one-thread executor. That task advances the chosen tab's
 * page counter, copies it into currentPage and calls loadData, which fetches a signed JSON page
 * and adds MyMessage rows to currentMessageList. The task then posts to UserHandler, which on the
 * UI thread attaches or refreshes the adapter, works out the page total and turns load-more and
 * pull-to-refresh on or off. Tab clicks, refresh, load-more and delete each reset or keep these
 * counters before they submit a load.
 */
package com.tortemex.wst.activity.list;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.tortemex.wst.activity.BaseListActivity;
import com.tortemex.wst.activity.R;
import com.tortemex.wst.activity.TabMainActivity;
import com.tortemex.wst.component.PullToRefreshListView;
import com.tortemex.wst.entity.MyMessage;
import com.tortemex.wst.net.HttpUtil;
import com.tortemex.wst.util.ActivityPoolControler;
import com.tortemex.wst.util.MD5Util;
import com.tortemex.wst.util.TimeUtil;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageListActivity extends BaseListActivity implements AdapterView.OnItemClickListener {

	private PullToRefreshListView pullRefreshListView;
	/**
	 * loadData fills this list on the worker thread and the adapter reads it. The adapter holds
	 * this same object, so it is only cleared or added to, never replaced.
	 */
	private List<MyMessage> currentMessageList = new ArrayList<MyMessage>();
	private MyMessageListAdapter myMessageListAdapter;
	private UserHandler userHandler;
	private Button my_message_btn;
	private Button my_reply_message_btn;
	private ExecutorService executorService;
	private ProgressDialog progressDialog;
	/**
	 * Total message count from the last successful response; clear() sets it back to 0.
	 */
	private int messageTotleCount = 0;
	/**
	 * Page count, where 0 means not yet worked out. UserHandler computes it only while currentPage
	 * is 1 or less.
	 */
	private int pageTotleCount = 0;
	/**
	 * Last page loaded for each tab. GetTaskThread adds one before each load, so 0 means the next
	 * load fetches page 1.
	 */
	private int currentMyMessagePage = 0;
	private int currentReplyMessagePage = 0;
	/**
	 * The page being loaded, copied from the chosen tab's counter; loadData and UserHandler both
	 * read it.
	 */
	private int currentPage = 0;
	/**
	 * Rows asked for per page; also used for the page total and the load-more scroll position.
	 */
	private int pageSize = 100;
	/**
	 * With one worker thread, loads run one after another, so the counter updates in GetTaskThread
	 * never overlap.
	 */
	private static int THREADPOOL_SIZE = 1;
	/**
	 * One of init, refresh or loadmore; UserHandler reads it to finish a pull-to-refresh or to set
	 * the load-more position.
	 */
	private String eventType = "init";
	/**
	 * Static, so the chosen tab carries over to any new instance of this activity; the value is
	 * sent to the server as the type parameter.
	 */
	private static int type = 1;
	private int userid = 0;
	/**
	 * Count shown in brackets on both tab buttons.
	 */
	private int newMsgNum;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActivityPoolControler.getInstance().addActivity(MessageListActivity.this);

		setContentView(R.layout.message_listview_layout);

		// Integer.parseInt throws if the stored user id is not a number.
		userid = Integer.parseInt(getShareValue("userid"));

		// 获取未读消息数
		if (getIntent().getStringExtra("newmsgnum") != null && !getIntent().getStringExtra("newmsgnum").equals("")
		        && !getIntent().getStringExtra("newmsgnum").equals("")) {
			// An absent or empty extra leaves the count at 0.
			newMsgNum = Integer.parseInt(getIntent().getStringExtra("newmsgnum"));
		} else {
			newMsgNum = 0;
		}

		my_message_btn = (Button) this.findViewById(R.id.my_message_btn);
		my_reply_message_btn = (Button) this.findViewById(R.id.my_reply_message_btn);
		my_message_btn.setText(getResourceValue(R.string.atMyMsg) + "(" + newMsgNum + ")");
		my_reply_message_btn.setText(getResourceValue(R.string.replyMsg) + "(" + newMsgNum + ")");

		this.my_message_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Resetting this tab's page counter to 0 makes the worker load page 1, and the page
				// total is worked out again from that page.
				type = 1;
				currentMyMessagePage = 0;
				pageTotleCount = 0;
				eventType = "init";
				my_reply_message_btn.setEnabled(true);
				my_message_btn.setEnabled(false);
				my_reply_message_btn.setBackgroundResource(R.drawable.ic_unselected_right_bg);
				my_reply_message_btn.setTextColor(Color.BLACK);
				my_message_btn.setTextColor(Color.WHITE);
				my_message_btn.setBackgroundResource(R.drawable.ic_selected_left_bg);

				executorService.submit(new GetTaskThread());
				progressDialog.show();
			}
		});

		this.my_reply_message_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Resetting this tab's page counter to 0 makes the worker load page 1, and the page
				// total is worked out again from that page.
				type = 0;
				currentReplyMessagePage = 0;
				pageTotleCount = 0;
				eventType = "init";
				my_reply_message_btn.setEnabled(false);
				my_message_btn.setEnabled(true);
				my_reply_message_btn.setBackgroundResource(R.drawable.ic_selected_right_bg);
				my_reply_message_btn.setTextColor(Color.WHITE);
				my_message_btn.setTextColor(Color.BLACK);
				my_message_btn.setBackgroundResource(R.drawable.ic_unselected_left_bg);

				executorService.submit(new GetTaskThread());
				progressDialog.show();
			}
		});

		// These are created after the click listeners are set, but clicks can only arrive once
		// onCreate has returned, so the listeners always find them.
		executorService = Executors.newFixedThreadPool(THREADPOOL_SIZE);
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getResourceValue(R.string.wait));
		// Built on the UI thread, so its messages are handled on that thread.
		userHandler = new UserHandler();

		pullRefreshListView = (PullToRefreshListView) getListView();
		pullRefreshListView.setOnItemLongClickListener(this);
		pullRefreshListView.setOnItemClickListener(this);
		pullRefreshListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			public void onRefresh() {
				// A refresh drops all rows and resets both tab counters, so the worker loads page
				// 1 of the current tab.
				clear();
				eventType = "refresh";
				executorService.submit(new GetTaskThread());
			}
		});

		pullRefreshListView.setOnLoadMoreListener(new PullToRefreshListView.OnLoadMoreListener() {

			public void onLoadMore() {
				// The counters are kept, so the worker fetches the next page of the current tab
				// and loadData appends it.
				eventType = "loadmore";
				executorService.submit(new GetTaskThread());
			}
		});

		// The first load fetches page 1 of the tab held in the static type, which is 1 unless an
		// earlier instance changed it.
		clear();
		executorService.submit(new GetTaskThread());
		progressDialog.show();
	}

	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long id) {

		// The id comes from MyMessageListAdapter.getItemId, which returns the row position, so it
		// indexes currentMessageList directly.
		final MyMessage deleteMsg = currentMessageList.get((int) id);
		new AlertDialog.Builder(this).setTitle(getResourceValue(R.string.edit_message)).setItems(R.array.edit_message,
		        new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {
				        // Item 0 of the edit_message array deletes the message; any other item
				        // does nothing.
				        switch (which) {
				        case 0:
					        deleteMessage(deleteMsg.getMessageId());
				        default:
					        break;
				        }
			        }
		        }).show();

		return true;
	}

	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {

		// Pushes this screen's class, its title and the user id onto TabMainActivity's shared
		// navigation lists before the detail view opens.
		TabMainActivity.backNavigation.add(MessageListActivity.class.getName());
		TabMainActivity.titleNavigation.add(getResourceValue(R.string.string_message));
		TabMainActivity.tempIds.add(userid);

		MyMessage msg = currentMessageList.get((int) id);

		Intent i = new Intent(this, TopicDetailListActivity.class);
		i.putExtra("name", getResourceValue(R.string.topic));
		i.putExtra("id", msg.getPostId());
		i.putExtra("programid", msg.getProgramid());
		// If the server sent no programid for this row, setProgramid was never called on it.
		addToMainView("i", i);
	}

	private void loadData() {
		MyMessage msg = null;
		String sign;
		String url;
		String jsonStr = null;
		JSONObject j_root;
		JSONArray messageList;
		JSONObject jo;
		JSONObject info;
		try {
			// Page 1 starts the list again; later pages are added under the earlier ones.
			if (currentPage == 1) {
				currentMessageList.clear();
			}
			// The sign is the MD5 of the page, percount and userid parameters in that order,
			// followed by the shared key. The type is sent in the URL but is not signed.
			sign = MD5Util.md5("page=" + currentPage + "percount=" + pageSize + "userid=" + userid + getResourceValue(R.string.commonkey));
			url = getResources().getString(R.string.getMsgForUserUrl) + "&type=" + type + "&userid=" + userid + "&page=" + currentPage + "&percount="
			        + pageSize + "&sign=" + sign;
			// Any network or parse error, such as a missing key in one row, is caught below and
			// ends the loop. Rows parsed before the error stay in the list.
			jsonStr = HttpUtil.getJSONData(url);
			j_root = new JSONObject(jsonStr);
			// Only code 1 fills the list. On any other code no rows are added, so page 1 stays
			// empty, because it was cleared just above.
			if (j_root.getInt("code") == 1) {
				// The page total that UserHandler works out comes from this count.
				if (messageTotleCount != j_root.getInt("totalCount")) {
					messageTotleCount = j_root.getInt("totalCount");
				}
				messageList = j_root.getJSONArray("data");
				if (messageList != null && messageList.length() > 0) {
					for (int i = 0; i < messageList.length(); i++) {
						jo = messageList.getJSONObject(i);
						msg = new MyMessage();
						msg.setMessageId(jo.getInt("messageid"));
						msg.setUserid(jo.getInt("userid"));
						msg.setType(jo.getInt("type"));
						// The converted time is later shown through Html.fromHtml in the adapter.
						msg.setCteatedTime(TimeUtil.converTime(jo.getLong("created_at")));
						info = jo.getJSONObject("info");
						msg.setDouserId(info.getInt("douserid"));
						msg.setDouserName(info.getString("dousername"));
						msg.setSubject(info.getString("subject"));
						msg.setPostId(info.getInt("postid"));
						// replyid and programid are optional; when they are absent, their setters
						// are not called.
						if (info.has("replyid")) {
							msg.setReplyid(info.getInt("replyid"));
						}
						if (info.has("programid")) {
							msg.setProgramid(info.getInt("programid"));
						}

						currentMessageList.add(msg);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Resets the totals and both tab counters. The next GetTaskThread then loads page 1 of
	 * whichever tab type selects, and UserHandler works out the page count again.
	 */
	private void clear() {
		if (currentMessageList != null && currentMessageList.size() > 0) {
			currentMessageList.clear();
		}
		messageTotleCount = 0;
		pageTotleCount = 0;
		currentReplyMessagePage = 0;
		currentMyMessagePage = 0;
		currentPage = 0;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is passed to the parent activity's onKeyDown; other keys get the default
			// handling.
			return getParent().onKeyDown(keyCode, event);
		} else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports resume and pause to the MobclickAgent analytics library.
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

	/**
	 * 删除消息
	 * 
	 * @param messageid
	 */
	private void deleteMessage(int messageid) {

		try {
			// Signs messageid and sid with the shared key. A code of 1 in the response means the
			// delete succeeded.
			String sign = MD5Util.md5("messageid=" + messageid + "sid=" + getShareValue("sid") + getResourceValue(R.string.commonkey));
			String url = getResourceValue(R.string.delMsgUrl) + "&messageid=" + messageid + "&sid=" + getShareValue("sid") + "&sign=" + sign;
			JSONObject j_root = new JSONObject(HttpUtil.getJSONData(url));
			if (j_root.getInt("code") == 1) {
				alert(getResourceValue(R.string.delete) + getResourceValue(R.string.success));
				// Both tab counters go back to 0, so the current tab reloads from page 1 after the
				// delete.
				currentReplyMessagePage = 0;
				currentMyMessagePage = 0;
				executorService.submit(new GetTaskThread());
				progressDialog.show();
			} else {
				alert(getResourceValue(R.string.delete) + getResourceValue(R.string.failed));
			}
		} catch (Exception e) {
			e.printStackTrace();
			alert(getResourceValue(R.string.delete) + getResourceValue(R.string.failed));
		}
	}

	class GetTaskThread implements Runnable {
		/**
		 * Runs on the executor thread and advances only the chosen tab's counter. For example, the
		 * reply tab at page 2 becomes 3, currentPage becomes 3, and loadData fetches page 3.
		 */
		public void run() {
			if (type == 0) {
				currentReplyMessagePage = currentReplyMessagePage + 1;
				currentPage = currentReplyMessagePage;
			} else {
				currentMyMessagePage = currentMyMessagePage + 1;
				currentPage = currentMyMessagePage;
			}
			loadData();

			// The empty message only wakes UserHandler on the UI thread once the load has ended,
			// whether it succeeded or failed.
			Message msg = userHandler.obtainMessage();
			userHandler.sendMessage(msg);
		}
	}

	class UserHandler extends Handler {
		public void handleMessage(Message msg) {

			// The dialog is dismissed only if a first load, tab click or delete showed it.
			if (progressDialog.isShowing()) {
				my_reply_message_btn.setClickable(false);
				my_message_btn.setClickable(false);
				progressDialog.dismiss();
			}

			getMainFrameView().logo_img.setVisibility(View.GONE);
			getMainFrameView().title_txt.setText(R.string.string_message);
			getMainFrameView().left_btn.setVisibility(View.GONE);
			getMainFrameView().right_btn.setVisibility(View.GONE);
			my_reply_message_btn.setClickable(true);
			my_message_btn.setClickable(true);
			// The labels are rebuilt from newMsgNum, which this class never changes after
			// onCreate.
			my_message_btn.setText("");
			my_message_btn.setText(getResourceValue(R.string.atMyMsg) + "(" + newMsgNum + ")");
			my_reply_message_btn.setText(getResourceValue(R.string.replyMsg) + "(" + newMsgNum + ")");

			// Only page 1 makes a new adapter and attaches it to the list. Later pages notify that
			// attached adapter of a data change.
			if (currentPage > 1) {
				myMessageListAdapter.notifyDataSetChanged();
			} else {
				myMessageListAdapter = new MyMessageListAdapter(MessageListActivity.this, currentMessageList);
				pullRefreshListView.setAdapter(myMessageListAdapter);
			}

			// The page total is the ceiling of total divided by pageSize. For example, 250
			// messages at 100 per page is 2 remainder 50, so 3 pages, and load-more turns on.
			// Exactly 100 messages gives 1 page.
			if (currentPage <= 1 && pageTotleCount == 0) {
				pageTotleCount = messageTotleCount % pageSize == 0 ? messageTotleCount / pageSize : messageTotleCount / pageSize + 1;
				if (pageTotleCount > 1) {
					pullRefreshListView.setLoadMoreEnable(true);
				}
			}
			// Load-more turns off once the last page is shown, as at page 3 of 3. A one-page list
			// skips this because load-more was never turned on for it.
			if (pageTotleCount != 1 && currentPage == pageTotleCount) {
				pullRefreshListView.setLoadMoreEnable(false);
			}

			// With three rows or fewer, pull-to-refresh is turned off, and nothing in this class
			// turns it back on.
			if (currentMessageList.size() <= 3) {
				pullRefreshListView.setRefreshEnable(false);
			}
			if (eventType.equals("refresh")) {
				pullRefreshListView.onRefreshComplete();
				pullRefreshListView.setSelection(1);
			} else if (eventType.equals("loadmore")) {
				// Points at the first row of the new page: page 3 at 100 per page gives (3 - 1) *
				// 100 + 1 = 201.
				pullRefreshListView.setLastCountPosition((currentPage - 1) * pageSize + 1);
			}
		}
	}

	/**
	 * Wraps the same currentMessageList object, so rows that loadData appends appear after
	 * notifyDataSetChanged.
	 */
	class MyMessageListAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private List<MyMessage> message_list;

		public MyMessageListAdapter(Context context, List<MyMessage> message_list) {
			this.message_list = message_list;
			this.inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return message_list.size();
		}

		public Object getItem(int position) {
			return message_list.get(position);
		}

		public long getItemId(int position) {
			// The position doubles as the id, which the click handlers use as a list index.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new row and fills it from the message at this position;
			// convertView is ignored.
			MessageListViewHolder wuHolder = new MessageListViewHolder();
			View view = inflater.inflate(R.layout.message_listitem_layout, null);
			MyMessage msg = message_list.get(position);
			wuHolder.username_txt = (TextView) view.findViewById(R.id.message_user_name);
			wuHolder.message_oper_txt = (TextView) view.findViewById(R.id.message_user_operation);
			wuHolder.message_created_txt = (TextView) view.findViewById(R.id.message_created_time);
			wuHolder.message_content = (TextView) view.findViewById(R.id.message_user_content);
			wuHolder.username_txt.setText(msg.getDouserName());
			// Type 0 shows the myReplyMessage label, and any other type shows myMessage.
			if (msg.getType() == 0) {
				wuHolder.message_oper_txt.setText(R.string.myReplyMessage);
			} else {
				wuHolder.message_oper_txt.setText(R.string.myMessage);
			}
			wuHolder.message_created_txt.setText(Html.fromHtml((msg.getCteatedTime())));
			wuHolder.message_content.setText(msg.getSubject());
			return view;
		}
	}

	/**
	 * Holds the four text views of one row while getView fills them.
	 */
	private static class MessageListViewHolder {
		public TextView username_txt;
		public TextView message_oper_txt;
		public TextView message_created_txt;
		public TextView message_content;
	}
}
