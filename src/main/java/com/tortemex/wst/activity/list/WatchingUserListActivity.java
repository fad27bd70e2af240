/*
 * Fetches and shows, page by page, the users watching the program whose id comes in the intent's
 * "id" extra, with pull-to-refresh, load-more and follow/unfollow buttons. Each fetch is a
 * GetTaskThread run on a one-thread executor: it advances currentPage, lets loadData append parsed
 * users to the shared currentUserList, then sends an empty message to UserHandler. The handler, on
 * the thread that owns it, sets up the title bar, builds or refreshes the adapter and switches
 * load-more and refresh on or off from the page count. clear() must run before a fetch that should
 * start again at page 1.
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
import com.tortemex.wst.activity.LoginActivity;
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

/**
 * 这个类处理出来正在观看该直播的用户列表的Activity
 */
public class WatchingUserListActivity extends BaseListActivity implements AdapterView.OnItemClickListener {
	
	/**
	 * With a single thread, submitted fetches run one at a time in submission order, so a refresh
	 * and a load-more never run loadData at the same moment.
	 */
	private static int THREADPOOL_SIZE = 1;
	private PullToRefreshListView pullRefreshListView;
	private List<User> currentUserList = new ArrayList<User>(); 
	private WatchingUserListAdapter watchingUserListAdapter;
	private ProgressDialog progressDialog;
	private ExecutorService executorService;
	private UserHandler userHandler;
	/**
	 * userTotleCount is the server's totalCount; pageTotleCount is derived from it once per reset;
	 * currentPage is the last page requested, 0 after clear().
	 */
	private int userTotleCount = 0;
	private int pageTotleCount = 0;
	private int currentPage = 0;
	/**
	 * Used for the request's percount, the page count and the load-more scroll position, so all
	 * three stay consistent.
	 */
	private int pageSize = 10;
	private int programId = 0;
	/**
	 * Tells the handler which list gesture started the fetch; "init" matches neither handler
	 * branch.
	 */
	private String eventType = "init";
	private AsyncImageLoader asyncImageLoader;

	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in the activity pool here and removed again in onDestroy.
        ActivityPoolControler.getInstance().addActivity(this);
        setContentView(R.layout.watching_listview_layout);
        
        executorService = Executors.newFixedThreadPool(THREADPOOL_SIZE);
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getResourceValue(R.string.wait));
        userHandler = new UserHandler();
        // Defaults to 0 when the intent has no "id" extra.
        programId = this.getIntent().getIntExtra("id", 0);
		pullRefreshListView = (PullToRefreshListView) getListView();
		pullRefreshListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Refresh resets paging first, so the task's increment requests page 1 again.
				clear();
				eventType = "refresh";
				executorService.submit(new GetTaskThread());
			}
		});
		pullRefreshListView.setOnLoadMoreListener(new PullToRefreshListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Load-more keeps the list and page counter, so the task requests the next page
				// and appends to it.
				eventType = "loadmore";
				executorService.submit(new GetTaskThread());
			}
		});
		
		// Initial load: reset, fetch page 1, and show the spinner until the handler dismisses it.
		clear();
		executorService.submit(new GetTaskThread());
        progressDialog.show();
    }
    
	/**
	 * Left empty; row actions are wired to views inside each row in getView.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
	
	/**
	 * 加在用户数据
	 */
	private void loadData(){
		// Appends one page of users to currentUserList; it never clears the list, so the caller
		// decides between append and reset.
		try {
			String url = getResources().getString(R.string.getWatchingUserUrl) 
			+ "&page=" + currentPage + 
			"&percount=" + pageSize + 
			"&programid=" + programId+
			"&userid="+getShareValue("userid");
			String jsonStr = HttpUtil.getJSONData(url);
			JSONObject j_root = new JSONObject(jsonStr);
            // Any code other than 1 appends nothing, but the handler still runs and redraws with
            // the current list.
            if(j_root.getInt("code") == 1){
            	// The server's totalCount becomes the stored total; the handler turns it into a
            	// page count.
            	if(userTotleCount != j_root.getInt("totalCount")){
            		userTotleCount = j_root.getInt("totalCount");
            	}
            	
				JSONArray userList = j_root.getJSONArray("data");
				if(userList != null && userList.length() > 0){
					for(int i = 0;i < userList.length(); i++){
						JSONObject jo = userList.getJSONObject(i);
						User u = new User();
						// userid comes as a string; a non-numeric value throws, and the catch
						// below drops the rest of the page while keeping users already added.
						u.setUserId(Integer.parseInt(jo.getString("userid")));
						u.setUserName(jo.getString("username"));
						u.setUserImageUrl(jo.getString("userpic"));
						u.setFavCount(jo.getInt("fansnum"));
						u.setSex(jo.getInt("sex"));
						u.setProvince(jo.getString("province"));
						u.setCity(jo.getString("city"));
						u.setIsVIP(jo.getInt("vip"));
						u.setVipInfo(jo.getString("vipinfo"));
						u.setFollow(jo.getInt("isfollow") == 0 ? false : true);

						currentUserList.add(u);
					}
				}
            }
        }catch(Exception e){
        	// Network and JSON errors are only printed, and the caller still sends the handler
        	// message, so the list simply shows what it already holds.
        	e.printStackTrace();
        }
	}
	
	/**
	 * 数据的初始化工作
	 */
	private void clear(){
		// The list is emptied in place, keeping the same object the current adapter reads.
		if(currentUserList != null && currentUserList.size() > 0){
			currentUserList.clear();
		}
		userTotleCount = 0;
		pageTotleCount = 0;
		currentPage = 0;
	}
	
	class GetTaskThread implements Runnable{
		@Override
		public void run() {
			// Incremented before loading, so after clear() the first request asks for page 1; the
			// counter also advances when the load fails.
			currentPage++;
			loadData();
			// The message carries no data; the handler reads the activity's shared fields.
			Message msg = userHandler.obtainMessage();
			userHandler.sendMessage(msg);
		}
	}
	
	/**
	 * 负责显示页面
	 */
	class UserHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			
			getMainFrameView().left_btn.setVisibility(View.VISIBLE);
			// Uses the last entry of TabMainActivity.titleNavigation as the back label, so that
			// list must not be empty here or get(-1) throws.
			getMainFrameView().left_btn.setText(TabMainActivity.titleNavigation.get((TabMainActivity.titleNavigation.size() - 1)));
			getMainFrameView().left_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					back(WatchingUserListActivity.this);
				}
			});
			getMainFrameView().logo_img.setVisibility(View.GONE);
			getMainFrameView().title_txt.setText(getIntent().getStringExtra("name"));
			getMainFrameView().right_btn.setVisibility(View.GONE);
			// Pages after the first were appended to the list the adapter already holds, so a
			// notify is enough; page 1 gets a fresh adapter over currentUserList.
			if(currentPage > 1){
				watchingUserListAdapter.notifyDataSetChanged();
			}else{
				watchingUserListAdapter = new WatchingUserListAdapter(WatchingUserListActivity.this, currentUserList);
				pullRefreshListView.setAdapter(watchingUserListAdapter);							
			}
			
			// The page count is worked out only on a first page after a reset. Example: totalCount
			// 25, pageSize 10 gives 25 % 10 = 5, so 25 / 10 + 1 = 3 pages; totalCount 30 gives
			// exactly 3.
			if((currentPage <= 1) && (pageTotleCount == 0)){
				pageTotleCount = (userTotleCount % pageSize) == 0 ? (userTotleCount / pageSize) : (userTotleCount / pageSize + 1);
				if(pageTotleCount > 1){
					pullRefreshListView.setLoadMoreEnable(true);
				}
			}
			
			// With 3 pages, load-more is switched off once currentPage reaches 3; a single-page
			// result is skipped here.
			if(!(pageTotleCount == 1) && (currentPage == pageTotleCount)){
				pullRefreshListView.setLoadMoreEnable(false);
			}
			
			if(currentUserList.size() <= 3){
				pullRefreshListView.setRefreshEnable(false);
			}
			
			// A refresh closes the pull header and scrolls to position 1.
			if(eventType.equals("refresh")){
				pullRefreshListView.onRefreshComplete();
				pullRefreshListView.setSelection(1);
			}else if(eventType.equals("loadmore")){
				// After load-more this gives the position of the first new row: page 3 with
				// pageSize 10 gives (3 - 1) * 10 + 1 = 21.
				pullRefreshListView.setLastCountPosition(((currentPage - 1) * pageSize + 1));
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is passed on to the parent activity, which handles it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return getParent().onKeyDown(keyCode, event);
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * 加关注或取消关注用户列表。
	 */
	private void addOrCancelAttention(Button btn,String url,User user) {
		try {
			// The sign is the MD5 of "userid=" + target id + "sid=" + session id + the commonkey
			// resource, joined with no separator; for user 42 the text starts "userid=42sid=".
			String sign = MD5Util.md5(
					"userid=" + user.getUserId() + "sid=" + this.getShareValue("sid")+ getResourceValue(R.string.commonkey));
			url += "&userid=" + user.getUserId() + "&sid=" + getShareValue("sid") + "&sign=" + sign;
			String jsonStr = HttpUtil.getJSONData(url);
			JSONObject j_root = new JSONObject(jsonStr);
			// The button text tells which action ran: "+" followed by the add-attention string
			// means a follow, anything else an unfollow.
			if (j_root.getInt("code") == 1) {
				if(btn.getText().toString().equals("+" + getResourceValue(R.string.add_attention))){
					alert(getResourceValue(R.string.attention) + getResourceValue(R.string.success));
					// Either way the list reloads from page 1 so each row's follow state is
					// fetched fresh.
					clear();
					executorService.submit(new GetTaskThread());
		            progressDialog.show();
				}else{
					alert(getResourceValue(R.string.cancel_attention) + getResourceValue(R.string.success));
					clear();
					executorService.submit(new GetTaskThread());
		            progressDialog.show();
				}
			}else{
				alert(btn.getText().toString() + getResourceValue(R.string.failed));
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Thrown errors show the same failure alert as a non-1 code.
			alert(btn.getText().toString() + getResourceValue(R.string.failed));
		}
	}

	/**
	 * 自定义适配器
	 */
	class WatchingUserListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<User> userList;

		public WatchingUserListAdapter(Context context, List<User> users) {
			userList = users;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return userList.size();
		}

		@Override
		public Object getItem(int position) {
			return userList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Every call inflates a new row, holder and image loader; convertView is not used.
			final WatchingUserListViewHolder wuHolder = new WatchingUserListViewHolder();
			asyncImageLoader = new AsyncImageLoader();
			View view = inflater.inflate(R.layout.watching_listitem_userinfo_layout, null);
			final User user = userList.get(position);			
			wuHolder.username_txt = (TextView)view.findViewById(R.id.watching_listitem_userinfo_username_imageview);
			wuHolder.watching_listitem_detail_info = (TextView)view.findViewById(R.id.watching_listitem_detail_info);
			wuHolder.userinfo_txt = (TextView)view.findViewById(R.id.watching_listitem_userinfo_userinfo_imageview);
			wuHolder.action_img = (ImageView)view.findViewById(R.id.watching_listitem_userinfo_arrow_imageview);
			wuHolder.attention_btn = (Button)view.findViewById(R.id.watching_listitem_action_btn);
			wuHolder.watching_listitem_userinfo_usertype_img = (ImageView)view.findViewById(R.id.watching_listitem_userinfo_usertype_img);
			wuHolder.watching_listitem_userinfo_userjob_txt = (TextView)view.findViewById(R.id.watching_listitem_userinfo_userjob_txt);
			wuHolder.action_img.setVisibility(View.GONE);
			
			wuHolder.username_txt.setText(user.getUserName());
			// A sex of 1 shows the man string; any other value shows the female string; then
			// province, city and fan count.
			wuHolder.userinfo_txt.setText((user.getSex() == 1 ? getResourceValue(R.string.man):getResourceValue(R.string.female))+ " , " + user.getProvince() + " " + user.getCity() + " , " + user.getFavCount() + getResourceValue(R.string.unitfans));
			
			if(user.getIsVIP() == 1){
				wuHolder.watching_listitem_userinfo_usertype_img.setVisibility(View.VISIBLE);
				wuHolder.watching_listitem_userinfo_userjob_txt.setVisibility(View.VISIBLE);
				wuHolder.watching_listitem_userinfo_userjob_txt.setText(user.getVipInfo());
			}else{
				wuHolder.watching_listitem_userinfo_usertype_img.setVisibility(View.GONE);
				wuHolder.watching_listitem_userinfo_userjob_txt.setVisibility(View.GONE);
			}
			
			// Hides the follow button on the signed-in user's own row; with no stored userid "0"
			// is compared, and a non-numeric stored id throws here.
			if(user.getUserId() == Integer.parseInt((getShareValue("userid") != null) ? getShareValue("userid") : "0")){
				wuHolder.attention_btn.setVisibility(View.GONE);
			}else{
				wuHolder.attention_btn.setVisibility(View.VISIBLE);	
			}
			
			// The "+"-prefixed text set for users not yet followed is exactly what
			// addOrCancelAttention compares against.
			if(user.isFollow()){
				wuHolder.attention_btn.setText(getResourceValue(R.string.cancel_attention));
				wuHolder.attention_btn.setBackgroundResource(R.drawable.fav_btn);
				wuHolder.attention_btn.setTextColor(Color.BLACK);
			}else{
				wuHolder.attention_btn.setText("+" + getResourceValue(R.string.add_attention));
				wuHolder.attention_btn.setBackgroundResource(R.drawable.watching_btn);
				wuHolder.attention_btn.setTextColor(Color.WHITE);
			}
			
			wuHolder.watching_listitem_detail_info.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Both sid and userid must be non-empty; otherwise the login screen opens
					// instead.
					if(getShareValue("sid") != null && getShareValue("sid").length() > 0 && 
							getShareValue("userid") != null && getShareValue("userid").length() > 0){
						//记录导航
						TabMainActivity.backNavigation.add(WatchingUserListActivity.class.getName());
						TabMainActivity.titleNavigation.add(getIntent().getStringExtra("name"));
						TabMainActivity.tempIds.add(programId);
						
						//创建进入直播个人空间
						Intent toMySpaceListActivity = new Intent(WatchingUserListActivity.this,MySpaceListActivity.class);
						toMySpaceListActivity.putExtra("name", user.getUserName() + getResourceValue(R.string.whose_space));
						// isFollow is always passed as false, whatever the row's follow state.
						toMySpaceListActivity.putExtra("isFollow", false);
						toMySpaceListActivity.putExtra("id", user.getUserId());
						addToMainView("toMySpaceListActivity", toMySpaceListActivity);
					}else{
						Intent i = new Intent(WatchingUserListActivity.this, LoginActivity.class);
						startActivity(i);
					}
				}
			});
			
			wuHolder.attention_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(getShareValue("sid") != null && getShareValue("sid").length() > 0 && 
							getShareValue("userid") != null && getShareValue("userid").length() > 0){
						// The row's follow flag picks the cancel or add URL; the request runs
						// straight from the click.
						if(user.isFollow()){
							addOrCancelAttention(wuHolder.attention_btn,getResourceValue(R.string.cancelAttentionUserUrl),user);
						}else{
							addOrCancelAttention(wuHolder.attention_btn,getResourceValue(R.string.addAttentionUserUrl),user);							
						}
					}else{
						Intent i = new Intent(WatchingUserListActivity.this, LoginActivity.class);
						startActivity(i);
					}
				}
			});
			wuHolder.userhead_img = (ImageView)view.findViewById(R.id.watching_listitem_userinfo_userhead_imageview);
			// A non-null return is a drawable ready now; on null the default userhead image is
			// shown, and the callback sets whatever drawable it is later given.
			Drawable cachedOneImage = asyncImageLoader.loadDrawable(user.getUserImageUrl(),
					wuHolder.userhead_img,new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Drawable imageDrawable,ImageView imageView, String imageUrl) {
							imageView.setImageDrawable(imageDrawable);
						}
					});
			if (cachedOneImage == null) {
				wuHolder.userhead_img.setImageResource(R.drawable.userhead);
			} else {
				wuHolder.userhead_img.setImageDrawable(cachedOneImage);
			}
			
			return view;
		}
	}
	
	/**
	 * Holds the views found in one row; each getView call makes its own.
	 */
	private static class WatchingUserListViewHolder {
		public ImageView userhead_img;
		public TextView username_txt;
		public TextView watching_listitem_detail_info;
		public TextView userinfo_txt;
		public ImageView action_img;
		public Button attention_btn;
		public ImageView watching_listitem_userinfo_usertype_img;
		public TextView watching_listitem_userinfo_userjob_txt;
	}
	
	@Override
    protected void onResume() {
		super.onResume();
    	// Paired with the onPause call below so the agent sees this screen's visible period.
    	MobclickAgent.onResume(this);
    }
    
	@Override
    public void onPause() {
         super.onPause();
         MobclickAgent.onPause(this);
    }
	
	@Override
	protected void onDestroy() {
		// Removed from the pool before the base teardown, matching the add in onCreate.
		ActivityPoolControler.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
