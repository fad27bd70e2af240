/*
 * Shows a scrolling feed of activity entries in one of two modes, an all-users broadcast feed or
 * the signed-in user's friends feed, chosen by isTrands. Every fetch goes through a one-thread
 * executor: GetTaskThread advances currentPage, calls one of the two loaders, and then posts an
 * empty message to UserHandler. The loaders parse the JSON response into TempBean rows and append
 * them to currentContentList. UserHandler then attaches or refreshes the adapter and sets the
 * pull-to-refresh and load-more state. clear() resets the list and paging counters before each
 * initial load or refresh, and the adapter opens topic, program or user-space screens through
 * TabMainActivity's navigation lists.
 */
package com.tortemex.wst.activity.list;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortemex.wst.activity.BaseListActivity;
import com.tortemex.wst.activity.LoginActivity;
import com.tortemex.wst.activity.R;
import com.tortemex.wst.activity.TabMainActivity;
import com.tortemex.wst.component.PullToRefreshListView;
import com.tortemex.wst.entity.Program;
import com.tortemex.wst.entity.TempBean;
import com.tortemex.wst.entity.Topic;
import com.tortemex.wst.entity.User;
import com.tortemex.wst.entity.Vote;
import com.tortemex.wst.net.HttpUtil;
import com.tortemex.wst.util.ActivityPoolControler;
import com.tortemex.wst.util.AsyncImageLoader;
import com.tortemex.wst.util.MD5Util;
import com.tortemex.wst.util.StringUtil;
import com.tortemex.wst.util.TimeUtil;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * @category 动态列表Activity
 */
public class TrandsListActivity extends BaseListActivity {
	/**
	 * Filled by the loaders on the executor thread and read by the adapter on the UI thread. Each
	 * row pairs a type code with a Program or Topic object.
	 */
	private List<TempBean> currentContentList = new ArrayList<TempBean>();
	/**
	 * Total entry count reported by the server's "totalCount" field; UserHandler turns it into
	 * pageTotleCount.
	 */
	private int contentTotleCount = 0;
	private int pageTotleCount = 0;
	/**
	 * Zero means nothing has been fetched yet. GetTaskThread increments it before each request, so
	 * the first request asks for page 1.
	 */
	private int currentPage = 0;
	private int pageSize = 100;
	private AsyncImageLoader asyncImageLoader;
	private Button my_friends_trands_btn, my_broadcast_trands_btn;
	/**
	 * True selects the friends feed (loadDynamicForFriendsData); false selects the all-users feed.
	 */
	private boolean isTrands = false;
	private ProgressDialog progressDialog;
	private UserHandler userHandler;
	private ExecutorService executorService;
	/**
	 * With a single thread, submitted fetches run one at a time in submission order, so page
	 * increments and list appends never overlap.
	 */
	private static int THREADPOOL_SIZE = 1;
	/**
	 * Records what triggered the latest fetch ("init", "refresh" or "loadmore"). UserHandler reads
	 * it to finish the matching list gesture.
	 */
	private String eventType = "init";
	private TrandsListAdapter trandsListAdapter;
	private PullToRefreshListView pullRefreshListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityPoolControler.getInstance().addActivity(this);
		setContentView(R.layout.trands_listview_layout);
		// The pool must exist before any listener below submits work.
		executorService = Executors.newFixedThreadPool(THREADPOOL_SIZE);
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getResourceValue(R.string.wait));
		// Created on the UI thread here, so its messages are handled on that thread and may touch
		// views.
		userHandler = new UserHandler();
		pullRefreshListView = (PullToRefreshListView) getListView();
		// Pull-to-refresh discards all loaded rows and paging counters, then fetches page 1 again.
		pullRefreshListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				clear();
				eventType = "refresh";
				executorService.submit(new GetTaskThread());
			}
		});
		// Load-more keeps the existing rows; GetTaskThread's increment makes this request the next
		// page.
		pullRefreshListView.setOnLoadMoreListener(new PullToRefreshListView.OnLoadMoreListener() {
			public void onLoadMore() {
				eventType = "loadmore";
				executorService.submit(new GetTaskThread());
			}
		});
		my_friends_trands_btn = (Button) this.findViewById(R.id.my_friends_trands_btn);
		my_broadcast_trands_btn = (Button) this.findViewById(R.id.my_broadcast_trands_btn);
		my_friends_trands_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With neither a stored sid nor a userid, the login screen is started; the mode
				// switch and fetch below still run.
				if(getShareValue("sid") == null && getShareValue("userid") == null){
					Intent i = new Intent(TrandsListActivity.this, LoginActivity.class);
					startActivity(i);
				}
				isTrands = true;
				my_broadcast_trands_btn.setEnabled(true);
				my_friends_trands_btn.setEnabled(false);
				my_friends_trands_btn.setTextColor(Color.WHITE);
				my_broadcast_trands_btn.setTextColor(Color.BLACK);
				my_friends_trands_btn.setBackgroundResource(R.drawable.ic_selected_left_bg);
				my_broadcast_trands_btn.setBackgroundResource(R.drawable.ic_unselected_right_bg);
				clear();
				eventType = "init";
				executorService.submit(new GetTaskThread());
				progressDialog.show();
			}
		});
		my_broadcast_trands_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isTrands = false;
				my_broadcast_trands_btn.setEnabled(false);
				my_friends_trands_btn.setEnabled(true);
				my_broadcast_trands_btn.setTextColor(Color.WHITE);
				my_friends_trands_btn.setTextColor(Color.BLACK);
				my_friends_trands_btn.setBackgroundResource(R.drawable.ic_unselected_left_bg);
				my_broadcast_trands_btn.setBackgroundResource(R.drawable.ic_selected_right_bg);
				clear();
				eventType = "init";
				executorService.submit(new GetTaskThread());
				progressDialog.show();
			}
		});
		// Initial load in the default all-users mode, with the spinner shown until UserHandler
		// dismisses it.
		executorService.submit(new GetTaskThread());
		progressDialog.show();
	}
	/* 直播互动 */	
	private void loadDynamicForAllFriendsData() {
		try {
			// The signature is the MD5 of the query pairs joined without separators, followed by a
			// key read from resources; for page 2 the hashed prefix is "page=2percount=100".
			String sign = MD5Util.md5("page="+currentPage+"percount="+pageSize+ getResourceValue(R.string.commonkey));
			String url = getResources().getString(R.string.getDynamicForAllFriendsUrl) + "&page=" + currentPage+"&percount="+ pageSize + "&sign="+ sign;
			String jsonStr = HttpUtil.getJSONData(url);
			JSONObject j_root = new JSONObject(jsonStr);
			// Only code 1 is treated as success; any other code leaves the list unchanged, and the
			// handler still runs.
			if(j_root.getInt("code") == 1){
				if(contentTotleCount != j_root.getInt("totalCount")){
					contentTotleCount = j_root.getInt("totalCount");	
				}
				// Each element has a top-level type, uid, uname and userpic, plus an "info" object
				// whose fields depend on the type.
				JSONArray topicList = j_root.getJSONArray("data");
				if(topicList != null && topicList.length() > 0){
					for ( int i=0; i<topicList.length(); i++ ) {
						JSONObject jo = topicList.getJSONObject(i);	
						JSONObject info = jo.getJSONObject("info");
						TempBean tb = new TempBean();
						int typeIndex = jo.getInt("type");
						// Types 2 to 5 become a Program. Type 6 becomes a Topic carrying a Vote.
						// Every other type becomes a Topic with a subject. The adapter casts each
						// row's object according to this mapping.
						if(typeIndex >= 2 && typeIndex <= 5){
							Program p = new Program();
							p.setProgramId(info.getString("programid"));
							p.setProgramName(StringUtil.convertToUTF8(info.getString("programname")));
							// created_at is read as a string, parsed as a long and formatted with
							// the data_format resource pattern.
							p.setBroadcastDay(TimeUtil.getStandardTime(Long.parseLong(info.getString("created_at")), getResourceValue(R.string.data_format)));
							p.setPostUrl(info.getString("posturl"));
							User u = new User();  
							u.setUserId(jo.getInt("uid"));
							u.setUserName(jo.getString("uname"));
							u.setUserImageUrl(jo.getString("userpic"));
							p.setUser(u);
							tb.setObj(p);
						}else{
							if(typeIndex == 6){
								Topic t = new Topic();
								t.setTopicId(Integer.parseInt(info.getString("postid")));
								t.setPublishDate(TimeUtil.getStandardTime(Long.parseLong(info.getString("created_at")), getResourceValue(R.string.data_format)));
								t.setPostUrl(info.getString("posturl"));
								Vote t_v = new Vote();
								t_v.setVoteId(Integer.parseInt(info.getString("voteid")));
								t_v.setVoteSubject(StringUtil.convertToUTF8(info.getString("votesubject")));
								Log.e("votesubject",info.getString("votesubject"));
								t.setVote(t_v);
								Program t_p = new Program();
								t_p.setProgramId(info.getString("programid"));
								t_p.setProgramName(StringUtil.convertToUTF8(info.getString("programname")));
								t.setProgram(t_p);
								User u = new User();  
								u.setUserId(jo.getInt("uid"));
								u.setUserName(jo.getString("uname"));
								u.setUserImageUrl(jo.getString("userpic"));
								t.setUser(u);
								tb.setObj(t);
							}else{
								Topic t = new Topic();
								t.setTopicId(Integer.parseInt(info.getString("postid")));
								t.setTopicSubject(StringUtil.convertToUTF8(info.getString("subject")));
								t.setPublishDate(TimeUtil.getStandardTime(Long.parseLong(info.getString("created_at")), getResourceValue(R.string.data_format)));
								t.setPostUrl(info.getString("posturl"));
								Program t_p = new Program();
								t_p.setProgramId(info.getString("programid"));
								t_p.setProgramName(StringUtil.convertToUTF8(info.getString("programname")));
								t.setProgram(t_p);
								User u = new User();  
								u.setUserId(jo.getInt("uid"));
								u.setUserName(jo.getString("uname"));
								u.setUserImageUrl(jo.getString("userpic"));
								t.setUser(u);
								tb.setObj(t);
							}
						}
						// The adapter reads this type to choose the cast and the label, so it must
						// match the object built above.
						tb.setType(typeIndex);
						currentContentList.add(tb);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	/* 我的直播互动 */
	private void loadDynamicForFriendsData() {
		try {
			// The pair order in the hashed string must stay page, percount, userid, then key,
			// matching the all-users variant with userid inserted.
			String sign = MD5Util.md5("page="+currentPage+"percount="+pageSize+"userid="+getShareValue("userid") + getResourceValue(R.string.commonkey));
			String url = getResources().getString(R.string.getDynamicForFriendsUrl) + "&userid="+getShareValue("userid")+"&page=" + currentPage+"&percount="+ pageSize + "&sign="+ sign;
			String jsonStr = HttpUtil.getJSONData(url);
			JSONObject j_root = new JSONObject(jsonStr);
			if(j_root.getInt("code") == 1){
				if(contentTotleCount != j_root.getInt("totalCount")){
					contentTotleCount = j_root.getInt("totalCount");	
				}
				JSONArray topicList = j_root.getJSONArray("data");
				if(topicList != null && topicList.length() > 0){
					for ( int i=0; i<topicList.length(); i++ ) {
						JSONObject jo = topicList.getJSONObject(i);	
						JSONObject info = jo.getJSONObject("info");
						TempBean tb = new TempBean();
						int typeIndex = jo.getInt("type");
						if(typeIndex >= 2 && typeIndex <= 5){
							Program p = new Program();
							p.setProgramId(info.getString("programid"));
							p.setProgramName(StringUtil.convertToUTF8(info.getString("programname")));
							p.setBroadcastDay(TimeUtil.getStandardTime(Long.parseLong(info.getString("created_at")), getResourceValue(R.string.data_format)));
							p.setPostUrl(info.getString("posturl"));
							User u = new User();  
							u.setUserId(jo.getInt("uid"));
							u.setUserName(jo.getString("uname"));
							u.setUserImageUrl(jo.getString("userpic"));
							p.setUser(u);
							tb.setObj(p);
						}else{
							if(typeIndex == 6){
								Topic t = new Topic();
								t.setTopicId(Integer.parseInt(info.getString("postid")));
								t.setPublishDate(TimeUtil.getStandardTime(Long.parseLong(info.getString("created_at")), getResourceValue(R.string.data_format)));
								t.setPostUrl(info.getString("posturl"));
								Vote t_v = new Vote();
								t_v.setVoteId(Integer.parseInt(info.getString("voteid")));
								t_v.setVoteSubject(StringUtil.convertToUTF8(info.getString("votesubject")));
								t.setVote(t_v);
								Program t_p = new Program();
								t_p.setProgramId(info.getString("programid"));
								t_p.setProgramName(StringUtil.convertToUTF8(info.getString("programname")));
								t.setProgram(t_p);
								User u = new User();  
								u.setUserId(jo.getInt("uid"));
								u.setUserName(jo.getString("uname"));
								u.setUserImageUrl(jo.getString("userpic"));
								t.setUser(u);
								tb.setObj(t);
							}else{
								Topic t = new Topic();
								t.setTopicId(Integer.parseInt(info.getString("postid")));
								t.setTopicSubject(StringUtil.convertToUTF8(info.getString("subject")));
								t.setPublishDate(TimeUtil.getStandardTime(Long.parseLong(info.getString("created_at")), getResourceValue(R.string.data_format)));
								t.setPostUrl(info.getString("posturl"));
								Program t_p = new Program();
								t_p.setProgramId(info.getString("programid"));
								t_p.setProgramName(StringUtil.convertToUTF8(info.getString("programname")));
								t.setProgram(t_p);
								User u = new User();  
								u.setUserId(jo.getInt("uid"));
								u.setUserName(jo.getString("uname"));
								u.setUserImageUrl(jo.getString("userpic"));
								t.setUser(u);
								tb.setObj(t);
							}
						}
						tb.setType(typeIndex);
						currentContentList.add(tb);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs after every fetch, whether or not it succeeded. It updates the title bar, list adapter
	 * and paging controls from the state the loaders left behind.
	 */
	class UserHandler extends Handler {
		public void handleMessage(Message msg) {
			// The buttons are re-enabled just below, whether or not a dialog was showing.
			if (progressDialog.isShowing()) {
				my_broadcast_trands_btn.setClickable(false);
				my_friends_trands_btn.setClickable(false);
				progressDialog.dismiss();
			}
			getMainFrameView().left_btn.setVisibility(View.GONE);
			getMainFrameView().logo_img.setVisibility(View.GONE);
			getMainFrameView().title_txt.setText(R.string.string_trands);
			getMainFrameView().right_btn.setVisibility(View.GONE);
			my_broadcast_trands_btn.setClickable(true);
			my_friends_trands_btn.setClickable(true);
			// The adapter wraps the same currentContentList instance that the fetch methods append
			// to. Rows added by a later page are therefore visible to it, and the attached adapter
			// is notified of them; the first page attaches a new one.
			if(currentPage > 1){
				trandsListAdapter.notifyDataSetChanged();
			}else{
				trandsListAdapter = new TrandsListAdapter(TrandsListActivity.this,currentContentList);
				pullRefreshListView.setAdapter(trandsListAdapter);
			}
			// 显示列表底部视图
			if(currentPage <= 1 && pageTotleCount == 0){
				pageTotleCount = contentTotleCount % pageSize == 0 ? (contentTotleCount / pageSize) : (contentTotleCount / pageSize) + 1;
				//是否有第二页
				if(pageTotleCount > 1){
					pullRefreshListView.setLoadMoreEnable(true);
				}else{
					pullRefreshListView.setLoadMoreEnable(false);
				}
			}
			//判断是否是最后一页
			if(pageTotleCount != 1 && currentPage == pageTotleCount){
				pullRefreshListView.setLoadMoreEnable(false);
			}
			// Three or fewer rows disables pull-to-refresh.
			if(currentContentList.size() <= 3){
				pullRefreshListView.setRefreshEnable(false);
			}
			// A finished refresh resets the header and selects position 1.
			if(eventType.equals("refresh")){
				pullRefreshListView.onRefreshComplete();
				pullRefreshListView.setSelection(1);
			}else if(eventType.equals("loadmore")){
				// Marks where the newly loaded page starts. After page 2 with pageSize 100, this
				// is (2 - 1) * 100 + 1 = 101.
				pullRefreshListView.setLastCountPosition((currentPage - 1)* pageSize + 1);
			}
		}
	}

	/**
	 * Submitted for every initial load, refresh and load-more. The isTrands value at run time
	 * decides which feed is requested.
	 */
	class GetTaskThread implements Runnable {
		public void run() {
			currentPage = currentPage + 1;
			if (isTrands) {
				loadDynamicForFriendsData();
			} else {
				loadDynamicForAllFriendsData();
			}
			// Sent even when the loader failed, so the spinner and gesture state are always
			// released.
			Message msg = userHandler.obtainMessage();
			userHandler.sendMessage(msg);
		}

	}

	/**
	 * Builds one row per TempBean, with a user avatar, a coloured info line and a date line.
	 * Tapping opens the related screen.
	 */
	class TrandsListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<TempBean> trandsList;

		public TrandsListAdapter(Context context, List<TempBean> trands) {
			this.trandsList = trands;
			this.inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			// Reads the activity's list directly; the handler passes that same instance as
			// trandsList, so both see the same rows.
			return currentContentList.size();
		}
		public Object getItem(int position) {
			return trandsList.get(position);
		}
		public long getItemId(int position) {
			return position;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = inflater.inflate(R.layout.trands_listitem_layout, null);
			TrandsListViewHolder wuHolder = new TrandsListViewHolder();
			asyncImageLoader = new AsyncImageLoader();
			final TempBean tb = trandsList.get(position);
			wuHolder.trands_listitem_operation = (TextView) view.findViewById(R.id.trands_listitem_operation);
			wuHolder.trands_listitem_operation.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
							// Each navigation pushes this class name, the feed title and a 0 onto
							// TabMainActivity's static lists before the target view is added.
							TabMainActivity.backNavigation.add(TrandsListActivity.class.getName());
							TabMainActivity.titleNavigation.add(getResources().getString(R.string.string_trands));
							TabMainActivity.tempIds.add(0);
							// Types 0, 1 and 6 hold a Topic, and 2 to 5 hold a Program, following
							// the loaders' mapping.
							if (tb.getType() == 0 || tb.getType() == 1 || tb.getType() == 6) {
								Topic t = (Topic) tb.getObj();
								Intent i = new Intent(TrandsListActivity.this, TopicDetailListActivity.class);
								i.putExtra("name", getResourceValue(R.string.topic));
								i.putExtra("id", t.getTopicId());
								i.putExtra("programid", t.getProgram().getProgramId());
								i.putExtra("programname", t.getProgram().getProgramName());
								addToMainView("i", i);
							} else if (tb.getType() == 2 || tb.getType() == 3 || tb.getType() == 4 || tb.getType() == 5) {
								Program p = (Program) tb.getObj();
								Intent i = new Intent(TrandsListActivity.this, ProgramDetailListActivity.class);
								i.putExtra("id", p.getProgramId());
								i.putExtra("name", p.getProgramName());
								addToMainView("i", i);
							}
				}
			});
			wuHolder.trands_listitem_info = (TextView) view.findViewById(R.id.trands_listitem_info);
			wuHolder.trands_created_time = (TextView) view.findViewById(R.id.trands_created_time);			
			wuHolder.trands_listitem_userhead_imageview = (ImageView) view.findViewById(R.id.trands_listitem_userhead_imageview);
			User user = null;
			String title = "";
			String dateandbychannel= "";
			// Vote rows (type 6) show the vote subject as their title; other topic rows show the
			// topic subject. Program rows show the program name and broadcast day instead.
			if (tb.getType() == 0 || tb.getType() == 1 || tb.getType() == 6) {
				user = ((Topic) tb.getObj()).getUser();
				if(tb.getType() == 6){
					title = ((Topic) tb.getObj()).getVote().getVoteSubject();
				}else{
					title = ((Topic) tb.getObj()).getTopicSubject();
				}
				dateandbychannel = ((Topic) tb.getObj()).getPublishDate() + "  " + ((Topic) tb.getObj()).getProgram().getProgramName();
			} else {
				user = ((Program) tb.getObj()).getUser();
				title = ((Program) tb.getObj()).getProgramName();
				dateandbychannel = ((Program) tb.getObj()).getBroadcastDay();
			}
			wuHolder.trands_created_time.setText(dateandbychannel);
			// The info line joins the user name (or "nobody" when it is null), the label
			// contentTypes1 holds at the row's type index, and the title. Each part is wrapped in
			// a font colour and converted with Html.fromHtml.
			wuHolder.trands_listitem_info.setText(Html.fromHtml("<font color='#436372'>"+ (user.getUserName() != null ? user.getUserName() :"nobody") + "</font>")+ " ");
			wuHolder.trands_listitem_info.append(Html.fromHtml("<font color='#000000'>"+ contentTypes1[tb.getType()] + " </font>"));
			wuHolder.trands_listitem_info.append(Html.fromHtml("<font color='#436372'>" + title + "</font>"));
			wuHolder.trands_created_time.setText(dateandbychannel);
			
			// loadDrawable returns a drawable at once when it has one; otherwise it returns null
			// and the callback sets the image later. Until then, the default userhead image is
			// shown.
			Drawable cachedOneImage = asyncImageLoader.loadDrawable(user.getUserImageUrl(), wuHolder.trands_listitem_userhead_imageview,
				new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable,ImageView imageView, String imageUrl) {
						imageView.setImageDrawable(imageDrawable);
					}
			});
			if (cachedOneImage == null) {
				wuHolder.trands_listitem_userhead_imageview.setImageResource(R.drawable.userhead);
			} else {
				wuHolder.trands_listitem_userhead_imageview.setImageDrawable(cachedOneImage);
			}
			final int uid = user.getUserId();
			final String uName = user.getUserName();
			wuHolder.trands_listitem_userhead_imageview.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Opening a user's space needs both sid and userid stored and non-empty;
					// otherwise the login screen is started.
					if(getShareValue("sid") != null && getShareValue("sid").length() > 0 && getShareValue("userid") != null && getShareValue("userid").length() > 0){
						TabMainActivity.backNavigation.add(TrandsListActivity.class.getName());
						TabMainActivity.titleNavigation.add(getResources().getString(R.string.string_trands));
						TabMainActivity.tempIds.add(0);
						Intent toMySpaceListActivity = new Intent(TrandsListActivity.this,MySpaceListActivity.class);
						// The space title is the user name followed by the whose_space resource
						// string.
						toMySpaceListActivity.putExtra("name", (uName + getResourceValue(R.string.whose_space)));
						toMySpaceListActivity.putExtra("id", uid);
						addToMainView("toMySpaceListActivity",toMySpaceListActivity);
					}else{
						Intent i = new Intent(TrandsListActivity.this, LoginActivity.class);
						startActivity(i);
					}
				}
			});
			return view;
		}

	}

	private static class TrandsListViewHolder {
		public TextView trands_listitem_info,trands_listitem_operation,trands_created_time;
		public ImageView trands_listitem_userhead_imageview;
	}
	
	/**
	 * Called on the UI thread before a refresh or mode switch submits its fetch. Zeroing
	 * currentPage makes the next GetTaskThread request page 1, and zeroing pageTotleCount lets
	 * UserHandler recompute the page count.
	 */
	private void clear(){
		if(currentContentList != null && currentContentList.size() > 0 ){
			currentContentList.clear();
		}
		contentTotleCount = 0;
		pageTotleCount = 0;
		currentPage = 0;
	}
	
	/**
	 * Back presses are handed to the parent activity (the tab host), so this screen does not
	 * finish itself.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return getParent().onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resumes MobclickAgent session tracking; it is paired with onPause below.
		MobclickAgent.onResume(this);
		// Restores the segmented-button look from isTrands, so the selected mode stays highlighted
		// after returning to this screen.
		if (isTrands) {
			my_broadcast_trands_btn.setEnabled(true);
			my_friends_trands_btn.setEnabled(false);
			my_friends_trands_btn.setTextColor(Color.WHITE);
			my_broadcast_trands_btn.setTextColor(Color.BLACK);
			my_friends_trands_btn
					.setBackgroundResource(R.drawable.ic_selected_left_bg);
			my_broadcast_trands_btn
					.setBackgroundResource(R.drawable.ic_unselected_right_bg);

		} else {
			my_broadcast_trands_btn.setEnabled(false);
			my_friends_trands_btn.setEnabled(true);
			my_broadcast_trands_btn.setTextColor(Color.WHITE);
			my_friends_trands_btn.setTextColor(Color.BLACK);
			my_friends_trands_btn
					.setBackgroundResource(R.drawable.ic_unselected_left_bg);
			my_broadcast_trands_btn
					.setBackgroundResource(R.drawable.ic_selected_right_bg);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onDestroy() {
		// Removes this activity from the pool it joined in onCreate.
		ActivityPoolControler.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
