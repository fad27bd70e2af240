/*
 * Shows a paged list of the users who follow, or are followed by, a given user, with two tab
 * buttons that switch between fans (type 0) and followed users (type 1). Each load goes through a
 * one-thread executor: GetTaskThread advances the page counter for the current type, loadData
 * fetches the JSON page and appends it to currentUserList, and a Handler message then updates the
 * title bar, the adapter and the pull-to-refresh state on the main thread. The worker and the
 * handler share the page counters, the totals, eventType and the user list. Row buttons follow or
 * unfollow a user and then reload from page 1. Tapping a row's detail text records navigation
 * state and opens that user's space.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortemex.wst.activity.BaseListActivity;
import com.tortemex.wst.activity.R;
import com.tortemex.wst.activity.TabMainActivity;
import com.tortemex.wst.component.PullToRefreshListView;
import com.tortemex.wst.entity.User;
import com.tortemex.wst.net.HttpUtil;
import com.tortemex.wst.util.ActivityPoolControler;
import com.tortemex.wst.util.AsyncImageLoader;
import com.tortemex.wst.util.MD5Util;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class AttentionOrFanUserListActivity extends BaseListActivity implements
		AdapterView.OnItemClickListener {

	private PullToRefreshListView pullRefreshListView;//下拉加载更多
	private WatchingUserListAdapter watchingUserListAdapter;//数据适配器
	private ExecutorService executorService;//线程池
	private UserHandler userHandler;//数据处理句柄
	private AsyncImageLoader asyncImageLoader;
	/**
	 * With one thread, submitted loads run one at a time in submission order, so page N+1 is never
	 * fetched before page N.
	 */
	private static int THREADPOOL_SIZE = 1;//线程池大小1, 加载依次进行
	private ProgressDialog progressDialog;//加载等待
	private List<User> currentUserList = new ArrayList<User>();//当前用户列表
	private List<User> currentAttentionUserList = new ArrayList<User>();//关注用户列表
	private List<User> currentFanUserList = new ArrayList<User>();//粉丝用户列表
	/**
	 * Total number of users reported by the server. It is used with pageSize to derive
	 * pageTotleCount.
	 */
	private int userTotleCount = 0;
	private int pageTotleCount = 0;
	private int currentPage = 0;//当前页
	private int currentAttentionPage = 0;//关注用户当前页
	private int currentFanPage = 0;//粉丝用户当前页
	private int pageSize = 10;
	private int userid = 0;//当前用户
	private int type = 0;//当前显示类型 type0:粉丝 type1:关注
	/**
	 * Holds "init", "refresh" or "loadmore". It tells the handler how to finish the list update
	 * after a load.
	 */
	private String eventType = "init";//事件类型
	private Button my_attention_oper_btn,my_fan_oper_btn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityPoolControler.getInstance().addActivity(this);
		this.setContentView(R.layout.attentionorfan_layout);

		//初始化
		userid = getIntent().getIntExtra("id",0);
		type = getIntent().getIntExtra("type",0);
		
		my_attention_oper_btn = (Button)findViewById(R.id.my_acction_oper_btn);
		my_fan_oper_btn = (Button)findViewById(R.id.my_fan_oper_btn);
		
		// The intent's type picks which tab starts selected. The selected button is disabled so it
		// cannot trigger a reload of the list already shown.
		if(type==0){
			currentFanPage = 0;
			my_fan_oper_btn.setEnabled(false);
			my_fan_oper_btn.setTextColor(Color.WHITE);
			my_fan_oper_btn.setBackgroundResource(R.drawable.ic_selected_right_bg);
			my_attention_oper_btn.setEnabled(true);
			my_attention_oper_btn.setTextColor(Color.BLACK);
			my_attention_oper_btn.setBackgroundResource(R.drawable.ic_unselected_left_bg);
		}else{
			currentAttentionPage = 0;
			my_attention_oper_btn.setEnabled(false);
			my_attention_oper_btn.setTextColor(Color.WHITE);
			my_attention_oper_btn.setBackgroundResource(R.drawable.ic_selected_left_bg);
			my_fan_oper_btn.setEnabled(true);
			my_fan_oper_btn.setTextColor(Color.BLACK);
			my_fan_oper_btn.setBackgroundResource(R.drawable.ic_unselected_right_bg);
		}
		
		// These listeners use executorService and progressDialog, which are assigned further down.
		// This works because clicks can only arrive after onCreate has returned.
		my_attention_oper_btn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				type=1;
				currentAttentionPage = 0;
				my_attention_oper_btn.setEnabled(false);
				my_attention_oper_btn.setTextColor(Color.WHITE);
				my_attention_oper_btn.setBackgroundResource(R.drawable.ic_selected_left_bg);
				my_fan_oper_btn.setEnabled(true);
				my_fan_oper_btn.setTextColor(Color.BLACK);
				my_fan_oper_btn.setBackgroundResource(R.drawable.ic_unselected_right_bg);
				// clear() zeroes both page counters, so the submitted task fetches page 1 of the
				// newly chosen type.
				clear();
				executorService.submit(new GetTaskThread());
				progressDialog.show();
			}
		});
		
		my_fan_oper_btn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				type=0;
				currentFanPage = 0;
				my_fan_oper_btn.setEnabled(false);
				my_fan_oper_btn.setTextColor(Color.WHITE);
				my_fan_oper_btn.setBackgroundResource(R.drawable.ic_selected_right_bg);
				my_attention_oper_btn.setEnabled(true);
				my_attention_oper_btn.setTextColor(Color.BLACK);
				my_attention_oper_btn.setBackgroundResource(R.drawable.ic_unselected_left_bg);
				clear();
				executorService.submit(new GetTaskThread());
				progressDialog.show();
			}
		});

		executorService = Executors.newFixedThreadPool(THREADPOOL_SIZE);

		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getResourceValue(R.string.wait));

		// A Handler created with no arguments binds to the looper of the thread that creates it,
		// here the main thread, so handleMessage can touch views.
		userHandler = new UserHandler();

		pullRefreshListView = (PullToRefreshListView) getListView();
		pullRefreshListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				// A refresh discards all loaded rows and counters, so the task reloads page 1 and
				// the handler builds a new adapter.
				clear();
				eventType = "refresh";
				executorService.submit(new GetTaskThread());
			}
		});
		pullRefreshListView.setOnLoadMoreListener(new PullToRefreshListView.OnLoadMoreListener() {
			public void onLoadMore() {
				// A load-more keeps the current rows. The task bumps the page counter and loadData
				// appends the next page.
				eventType = "loadmore";
				executorService.submit(new GetTaskThread());
			}
		});

		// Starts the first load. eventType is still "init", so the handler only builds the adapter
		// and the page totals.
		clear();
		executorService.submit(new GetTaskThread());
		this.progressDialog.show();
	}
	/**
	 * Left empty. Rows handle their taps through their own button and text listeners.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}	
	
	/**
	 * 加载后台数据
	 */
	private void loadData() {
		try {
			// Page 1 replaces the list and later pages append to it. This is how refresh, tab
			// switches and post-follow reloads drop stale rows.
			if (this.currentPage == 1)
				this.currentUserList.clear();
			String url = this.getResources().getString(R.string.getUserAttentionAndFanUrl)+"&type="+type+"&userid="+userid+"&page="
					+ this.currentPage + "&percount=" + this.pageSize+"&sid="+getShareValue("sid");
			String jsonStr = HttpUtil.getJSONData(url);
			JSONObject j_root = new JSONObject(jsonStr);
			// A response is only used when code is 1. Any other code resets both page counters to
			// 0, so the next task asks for page 1 again.
			if (j_root.getInt("code")==1) {
				if (this.userTotleCount != j_root.getInt("totalCount"))
					this.userTotleCount = j_root.getInt("totalCount");
				JSONArray userList = j_root.getJSONArray("data");
				if (userList != null && userList.length() > 0) {
					for (int i = 0; i < userList.length(); i++) {
						JSONObject jo = userList.getJSONObject(i);
						User u = new User();
						u.setUserId(Integer.parseInt(jo.getString("userid")));
						u.setUserName(jo.getString("username"));
						u.setUserImageUrl(jo.getString("userpic"));
						u.setFavCount(jo.getInt("fansnum"));//这里是粉丝数
						u.setSex(jo.getInt("sex"));
						u.setProvince(jo.getString("province"));
						u.setCity(jo.getString("city"));
						u.setIsVIP(jo.getInt("vip"));
						u.setVipInfo(jo.getString("vipinfo"));						
						// A nonzero isMutualFollow marks the user as followed, which decides the
						// row button's label and which URL it calls.
						u.setFollow(jo.getInt("isMutualFollow")==0?false:true);//设置关注/取消关注按钮状态
						this.currentUserList.add(u);
					}
				}
			}else{
				currentAttentionPage = 0;
				currentFanPage = 0;
			}
			// This points the per-type field at the same list object as currentUserList, not at a
			// copy. A later clear() on currentUserList therefore empties it too.
			if(type==0){
				this.currentFanUserList = currentUserList;
			}else{
				this.currentAttentionUserList = currentUserList;
			}
					
		} catch (Exception e) {
			// Any network or JSON error is only printed. The handler is still messaged afterwards,
			// so the list shows whatever rows were already present.
			e.printStackTrace();
		}
	}

	/**
	 * 清空数据
	 */
	private void clear() {
		// Resetting all counters to 0 makes the next GetTaskThread request page 1. pageTotleCount
		// 0 lets the handler recompute the page count.
		if (this.currentUserList != null && this.currentUserList.size() > 0) {
			this.currentUserList.clear();
		}
		if (this.currentAttentionUserList != null && this.currentAttentionUserList.size() > 0) {
			this.currentAttentionUserList.clear();
		}
		if (this.currentFanUserList != null && this.currentFanUserList.size() > 0) {
			this.currentFanUserList.clear();
		}
		this.userTotleCount = 0;
		this.pageTotleCount = 0;
		this.currentPage = 0;
		this.currentFanPage = 0;
		this.currentAttentionPage = 0;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);// 友盟统计
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);// 友盟统计
	}
	
	@Override
	protected void onDestroy() {
		// Removes this activity from the shared pool before the superclass tears it down.
		ActivityPoolControler.getInstance().removeActivity(this);
		super.onDestroy();
	}

	/**
	 * 线程执行方法
	 */
	class GetTaskThread implements Runnable {
		/**
		 * The counter is kept per type, and currentPage mirrors the active one. For example, after
		 * clear() with type 1, currentAttentionPage goes from 0 to 1 and currentPage becomes 1.
		 */
		public void run() {
			// 设置当前页
			if(type==0){
				currentFanPage++;
			}else{
				currentAttentionPage++;
			}
			
			if(type==0){
				currentPage = currentFanPage;
			}else{
				currentPage = currentAttentionPage;
			}
			
			// 加载后台数据
			loadData();
			// 提交处理结果
			Message msg = userHandler.obtainMessage();
			// Posts to the main-thread handler, because loadData runs on the executor thread and
			// cannot update views.
			userHandler.sendMessage(msg);
		}
	}

	/**
	 * 数据处理句柄
	 */
	class UserHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// 处理等待进度条事件
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// 设置左边按钮
			getMainFrameView().left_btn.setVisibility(View.VISIBLE);
			// The left button shows the last title on the shared navigation stack. Tapping it
			// returns through back().
			getMainFrameView().left_btn.setText(TabMainActivity.titleNavigation.get(TabMainActivity.titleNavigation.size()-1));
			getMainFrameView().left_btn
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							back(AttentionOrFanUserListActivity.this);
						}
					});
			// 设置logo
			getMainFrameView().logo_img.setVisibility(View.GONE);
			// 设置程序标题
			getMainFrameView().title_txt.setText(getIntent().getStringExtra("name"));
			// 设置右边按钮
			getMainFrameView().right_btn
					.setVisibility(View.GONE);
			// For pages after the first, the adapter already holds a reference to currentUserList,
			// which loadData appended to, so a change notice is enough. Page 1 or 0 gets a fresh
			// adapter.
			if (currentPage > 1)
				watchingUserListAdapter.notifyDataSetChanged();
			else {
				watchingUserListAdapter = new WatchingUserListAdapter(
						AttentionOrFanUserListActivity.this, currentUserList);
				pullRefreshListView.setAdapter(watchingUserListAdapter);
			}
			// Computed only once per reset. It is a ceiling division: 25 users at 10 per page
			// gives 25 % 10 = 5, so 25 / 10 + 1 = 3 pages, and load-more is enabled.
			if (currentPage <= 1 && pageTotleCount == 0) {
				pageTotleCount = userTotleCount % pageSize == 0 ? userTotleCount
						/ pageSize
						: userTotleCount / pageSize + 1;
				// 如果还是第一页且页面总数大于1则实现下拉列表的加载更多
				if (pageTotleCount > 1)
					pullRefreshListView.setLoadMoreEnable(true);
			}
			// Load-more is turned off when the last page has arrived. In the 3-page example this
			// happens when currentPage reaches 3. With a single page it was never enabled here.
			if (pageTotleCount != 1 && currentPage == pageTotleCount)
				pullRefreshListView.setLoadMoreEnable(false);
			// 列表数据不超过3条则不需要下拉刷新
			if (currentUserList.size() <= 3)
				pullRefreshListView.setRefreshEnable(false);
			// 如果刷新成功则隐藏刷新头
			if (eventType.equals("refresh")) {
				pullRefreshListView.onRefreshComplete();
				pullRefreshListView.setSelection(1);
			} else if (eventType.equals("loadmore")) {
				// Points the list at the first row of the newly added page. For page 3 with
				// pageSize 10 this is (3 - 1) * 10 + 1 = 21.
				pullRefreshListView.setLastCountPosition((currentPage - 1)
						* pageSize + 1);
			}
		}
	}

	/**
	 * 列表适配器
	 */
	class WatchingUserListAdapter extends BaseAdapter {

		private List<User> userList;
		private LayoutInflater inflater;

		/**
		 * Keeps the given list by reference, so changes made by loadData show up after
		 * notifyDataSetChanged.
		 */
		public WatchingUserListAdapter(Context context, List<User> userList) {
			this.userList = userList;
			this.inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return userList.size();
		}

		public Object getItem(int position) {
			return userList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Each call inflates a new row and a new holder and ignores convertView. It also
			// replaces the activity's asyncImageLoader field with a fresh loader.
			final WatchingUserListViewHolder wuHolder = new WatchingUserListViewHolder();
			asyncImageLoader = new AsyncImageLoader();
			View view = inflater.inflate(
					R.layout.watching_listitem_userinfo_layout, null);
			final User user = userList.get(position);
			wuHolder.username_txt = (TextView) view
					.findViewById(R.id.watching_listitem_userinfo_username_imageview);
			wuHolder.watching_listitem_detail_info = (TextView) view
					.findViewById(R.id.watching_listitem_detail_info);
			wuHolder.userinfo_txt = (TextView) view
					.findViewById(R.id.watching_listitem_userinfo_userinfo_imageview);
			wuHolder.attention_btn = (Button) view
					.findViewById(R.id.watching_listitem_action_btn);
			wuHolder.action_img = (ImageView) view
					.findViewById(R.id.watching_listitem_userinfo_arrow_imageview);
			wuHolder.watching_listitem_userinfo_usertype_img = (ImageView) view
					.findViewById(R.id.watching_listitem_userinfo_usertype_img);
			wuHolder.watching_listitem_userinfo_userjob_txt = (TextView) view
					.findViewById(R.id.watching_listitem_userinfo_userjob_txt);
			wuHolder.action_img.setVisibility(View.GONE);
			wuHolder.username_txt
					.setText(user.getUserName());
			// Sex 1 gives the "man" label and any other value gives "female". Province, city and
			// the fan count follow.
			wuHolder.userinfo_txt.setText((user.getSex() == 1 ? getResourceValue(R.string.man)
					: getResourceValue(R.string.female))
					+ " , "
					+ user.getProvince()
					+ " "
					+ user.getCity()
					+ " , "
					+ user.getFavCount()
					+ getResourceValue(R.string.unitfans));
			if (user.getIsVIP() == 1) {
				wuHolder.watching_listitem_userinfo_usertype_img
						.setVisibility(View.VISIBLE);
				wuHolder.watching_listitem_userinfo_userjob_txt
						.setVisibility(View.VISIBLE);
				wuHolder.watching_listitem_userinfo_userjob_txt.setText(user
						.getVipInfo());
			} else {
				wuHolder.watching_listitem_userinfo_usertype_img
						.setVisibility(View.GONE);
				wuHolder.watching_listitem_userinfo_userjob_txt
						.setVisibility(View.GONE);
			}
			// Hides the follow button on the logged-in user's own row. A missing stored userid
			// counts as "0", and a non-numeric value makes parseInt throw.
			if (user.getUserId() == Integer.parseInt(getShareValue("userid") != null ? getShareValue("userid") : "0"))
				wuHolder.attention_btn.setVisibility(View.GONE);
			else
				wuHolder.attention_btn.setVisibility(View.VISIBLE);
			if (user.isFollow()) {
				wuHolder.attention_btn.setText(getResourceValue(R.string.cancel_attention));
				wuHolder.attention_btn
						.setBackgroundResource(R.drawable.fav_btn);
				wuHolder.attention_btn.setTextColor(Color.BLACK);
			} else {
				wuHolder.attention_btn.setText("+"+getResourceValue(R.string.attention));
				wuHolder.attention_btn
						.setBackgroundResource(R.drawable.watching_btn);
				wuHolder.attention_btn.setTextColor(Color.WHITE);
			}
			wuHolder.watching_listitem_detail_info.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// Pushes this screen's class, title and listed user id onto the shared
					// navigation stacks before opening the space screen, so going back can restore
					// this list.
					TabMainActivity.backNavigation.add(AttentionOrFanUserListActivity.class.getName());
					TabMainActivity.titleNavigation.add(getIntent().getStringExtra("name"));
					TabMainActivity.tempIds.add(userid);
					Intent toMySpaceListActivity = new Intent(
							AttentionOrFanUserListActivity.this,
							MySpaceListActivity.class);
					toMySpaceListActivity.putExtra("name", user.getUserName()+getResourceValue(R.string.whose_space));
					toMySpaceListActivity.putExtra("isFollow", false);
					toMySpaceListActivity.putExtra("id", user.getUserId());
					addToMainView("toMySpaceListActivity",
							toMySpaceListActivity);
				}
			});
			wuHolder.attention_btn.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					// The URL is chosen from the user's follow flag read when the row was built.
					// The row's state changes only after the reload that addOrCancelAttention
					// triggers.
					if (user.isFollow()) {
						addOrCancelAttention(wuHolder.attention_btn, getResourceValue(R.string.cancelAttentionUserUrl), user);
					} else {
						addOrCancelAttention(wuHolder.attention_btn, getResourceValue(R.string.addAttentionUserUrl), user);
					}
				}
			});
			wuHolder.userhead_img = (ImageView) view
					.findViewById(R.id.watching_listitem_userinfo_userhead_imageview);
			// A non-null return is shown at once. Otherwise the default head image stays until the
			// callback sets the loaded drawable on the same ImageView.
			Drawable cachedOneImage = asyncImageLoader.loadDrawable(
					user.getUserImageUrl(), wuHolder.userhead_img,
					new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Drawable imageDrawable,
								ImageView imageView, String imageUrl) {
							imageView.setImageDrawable(imageDrawable);
						}
					});
			if (cachedOneImage == null)
				wuHolder.userhead_img
						.setImageResource(R.drawable.userhead);
			else
				wuHolder.userhead_img.setImageDrawable(cachedOneImage);
			return view;
		}
	}

	private static class WatchingUserListViewHolder {
		public ImageView userhead_img;
		public TextView username_txt;
		public ImageView watching_listitem_userinfo_usertype_img;
		public TextView userinfo_txt;
		public TextView watching_listitem_userinfo_userjob_txt;
		public Button attention_btn;
		public ImageView action_img;
		public TextView watching_listitem_detail_info;
	}

	/**
	 * Signs the request with an MD5 of "userid=<id>sid=<sid>" plus a shared key string from
	 * resources, then sends the user id, sid and sign.
	 */
	private void addOrCancelAttention(Button btn,String url,User user) {
		try {
			String sign = MD5Util.md5("userid="+user.getUserId()+"sid="+getShareValue("sid")+getResourceValue(R.string.commonkey));
			String jsonStr = HttpUtil.getJSONData(url+"&userid="+user.getUserId()+"&sid="+getShareValue("sid")+"&sign="+sign);
			JSONObject j_root = new JSONObject(jsonStr);
			if(j_root.getInt("code")==1){
				//关注用户
				if(btn.getText().toString().equals("+"+getResourceValue(R.string.attention))){
					alert(getResourceValue(R.string.attention)+getResourceValue(R.string.success));
					// Only the page counters are reset, not the lists. The task loads page 1, and
					// loadData clears currentUserList before refilling it, so the row states
					// update. pageTotleCount is not recomputed.
					currentAttentionPage=0;
					currentFanPage=0;
					executorService.submit(new GetTaskThread());
					progressDialog.show();
				}else //取消关注用户
				{
					currentAttentionPage=0;
					currentFanPage=0;
					alert(getResourceValue(R.string.cancel_attention)+getResourceValue(R.string.success));
					executorService.submit(new GetTaskThread());
					progressDialog.show();
				}
			}else{
				// On a non-1 code, or on any exception, the failure message is the button's
				// current label followed by the "failed" string.
				alert(btn.getText().toString()+getResourceValue(R.string.failed));
			}
		} catch (Exception e) {
			e.printStackTrace();
			alert(btn.getText().toString()+getResourceValue(R.string.failed));
		}
		
	}
	
	/**
	 * 返回键交由父界面处理
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is handed to the parent activity, which hosts this screen. Other keys get
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return getParent().onKeyDown(keyCode, event);
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}	

}
