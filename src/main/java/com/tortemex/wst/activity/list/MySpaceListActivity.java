/*
 * Shows one user's profile space. A header holds the profile and the follow, fans and attention
 * buttons, a second header holds three counter buttons, and under them is a paged list of the
 * user's activity, posted topics, watched programs or favourite programs. Every load runs
 * GetTastRunnable on a one-thread executor: it refetches the profile, advances currentPage,
 * fetches one page of the list chosen by contentType and appends it to the matching typed list,
 * then posts an empty message to GetTastHandler. On the UI thread the handler fills the headers,
 * picks currentList, attaches or notifies MySpaceListAdapter and sets the refresh and load-more
 * controls. Actions that switch list or start over call clear() first, so paging restarts at page
 * 1.
 */
package com.tortemex.wst.activity.list;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortemex.wst.activity.BaseListActivity;
import com.tortemex.wst.activity.ModifyUserInfoActivity;
import com.tortemex.wst.activity.R;
import com.tortemex.wst.activity.SendMessageActivity;
import com.tortemex.wst.activity.TabMainActivity;
import com.tortemex.wst.component.PullToRefreshListView;
import com.tortemex.wst.entity.Channel;
import com.tortemex.wst.entity.Epg;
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
import com.tortemex.wst.util.weibo.sina.Weibo;
import com.tortemex.wst.util.weibo.sina.WeiboException;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @description 用户个人空间Activity
 */
public class MySpaceListActivity extends BaseListActivity {

	/**
	 * Image loader for the profile head and program logos. loadDrawable returns a cached drawable
	 * right away or null, and in the null case calls the callback once the image arrives.
	 */
	private AsyncImageLoader asyncImageLoader;
	private LayoutInflater userinfoInflater;
	private LayoutInflater userrecordInflater;
	private RelativeLayout userinfoView;
	private RelativeLayout userrecordView;
	private ImageView myspace_listitem_userinfo_usertype_txt;
	private TextView myspace_listitem_userinfo_userjob_txt;
	private ImageView myspace_listitem_userinfo_userhead_imgview;
	private Button myspace_listitem_userinfo_attention_btn;
	private TextView myspace_listitem_userinfo_username_txt;
	private TextView myspace_listitem_userinfo_sexandcity_txt;
	private Button myspace_listitem_userrecord_watchinglist_btn;
	private TextView myspace_framebtnbytxt;
	private TextView fans_newcount_txt;
	private Button myspace_listitem_userrecord_conllectionprogramlist_btn;
	private Button myspace_listitem_userrecord_publishtopiclist_btn;
	private Button my_fan_btn, my_attention_btn; 
	private ImageView myspace_listitem_userinfo_arrow_imageview;

	/**
	 * Every load is submitted here. With one thread, loads run in submission order and never
	 * overlap, although the worker and the UI thread still share this activity's fields.
	 */
	private ExecutorService executorService;
	/**
	 * Created on the UI thread in onCreate, so handleMessage runs there. This is how the worker
	 * hands its results to the views.
	 */
	private Handler myspaceHandler;
	/**
	 * Pool size for executorService. A value of 1 is what makes loads run strictly one after
	 * another.
	 */
	private static int THREADPOOL_SIZE = 1;
	private ProgressDialog progressDialog;
	private PullToRefreshListView refreshListView;
	private MySpaceListAdapter myspaceAdapter;

	private User user;
	private String spaceTitle;
	/**
	 * Raw alias for one of the three typed lists below. The handler picks it from contentType, and
	 * clear() empties the aliased list through it before dropping the alias.
	 */
	private ArrayList currentList;
	private ArrayList<TempBean> currentTBList = new ArrayList<TempBean>();// 当前TempBean的ArrayList
	private ArrayList<Topic> currentTopicList = new ArrayList<Topic>();// 当前TopicBean的ArrayList
	private ArrayList<Program> currentProgramList = new ArrayList<Program>();// 当前Program的ArrayList

	private int userId;
	/**
	 * Copied from the server's totalCount on every page. The handler uses it only on page 1 to
	 * derive pageTotleCount.
	 */
	private int totleCount = 0;// 总记录数
	/**
	 * Derived once per fresh start: zero until the handler computes it on page 1, and reset to
	 * zero by clear().
	 */
	private int pageTotleCount = 0;// 总页数
	/**
	 * Set to 0 by clear() and incremented by the worker before each fetch, so the first load after
	 * clear() asks for page 1.
	 */
	private int currentPage = 0;// 当前页
	/**
	 * Sent as percount, included in each list request's sign, and used for the page count and the
	 * load-more scroll position.
	 */
	private int pageSize = 5;// 分页尺寸
	/**
	 * Set before each submit and read by the handler after the load to decide how the list view
	 * finishes the event.
	 */
	private String eventType = "init";// 分页事件类型，init|refresh|loadmore
	/**
	 * Selects both the loader in GetTastRunnable and the row layout in MySpaceListAdapter.getView.
	 * It must therefore always match the list the adapter holds, which is why every change of it
	 * goes with clear().
	 */
	private String contentType = "dynamic";// 内容类型，dynamic|topic|watching|conllection
	/**
	 * Static slots read when the Weibo OAuth callback reaches onResume. They are passed to
	 * toSendMessage as contentType, shareType and content in that order, then nulled.
	 */
	private static String[] shareTemps = new String[3];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered with the activity pool here and removed again in onDestroy.
		ActivityPoolControler.getInstance().addActivity(this);
		setContentView(R.layout.myspace_listeview_layout);
		// When opened with an "id" extra this space shows that user. Otherwise it shows the
		// logged-in user whose id is stored as "userid" and parsed as an int.
		if (getIntent().hasExtra("id")) {
			userId = getIntent().getIntExtra("id", 0);
		} else {
			userId = Integer.parseInt(getShareValue("userid"));
		}
		// One thread only, see THREADPOOL_SIZE.
		executorService = Executors.newFixedThreadPool(THREADPOOL_SIZE);
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getResourceValue(R.string.wait));
		asyncImageLoader = new AsyncImageLoader();
		// The layout's list must be a PullToRefreshListView for this cast to succeed.
		refreshListView = (PullToRefreshListView) getListView();
		// Pull-to-refresh starts over: clear() sets currentPage to 0, so the worker fetches page 1
		// and the handler installs a new adapter.
		refreshListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				clear();
				eventType = "refresh";
				executorService.submit(new GetTastRunnable());
			}
		});
		// Load-more skips clear(), so the worker advances currentPage and appends the next page to
		// the same list the adapter already holds.
		refreshListView.setOnLoadMoreListener(new PullToRefreshListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				eventType = "loadmore";
				executorService.submit(new GetTastRunnable());
			}

		});
		// Both header rows are inflated here without a parent and kept in fields, so the handler
		// can update them after every load.
		userinfoInflater = LayoutInflater.from(getApplicationContext());
		userinfoView = (RelativeLayout) userinfoInflater.inflate(
				R.layout.myspace_listitem_userinfo_layout, null);
		myspace_listitem_userinfo_usertype_txt = (ImageView) userinfoView
				.findViewById(R.id.myspace_listitem_userinfo_usertype_txt);
		myspace_listitem_userinfo_userjob_txt = (TextView) userinfoView
				.findViewById(R.id.myspace_listitem_userinfo_userjob_txt);
		myspace_listitem_userinfo_arrow_imageview = (ImageView) userinfoView
				.findViewById(R.id.myspace_listitem_userinfo_arrow_imageview);
		myspace_listitem_userinfo_attention_btn = (Button) userinfoView
				.findViewById(R.id.myspace_listitem_userinfo_acctntion_btn);
		fans_newcount_txt = (TextView) userinfoView
				.findViewById(R.id.fans_newcount_txt);
		
		// An empty back stack means this screen is the tab's root, which is always the logged-in
		// user's own space. The follow button is hidden, the edit arrow is shown and the new-fans
		// badge stays hidden until the handler finds new fans.
		if (TabMainActivity.backNavigation.size() == 0) {
			// 当前用户
			myspace_listitem_userinfo_attention_btn.setVisibility(View.GONE);
			myspace_listitem_userinfo_arrow_imageview.setVisibility(View.VISIBLE);
			fans_newcount_txt.setVisibility(View.GONE);
		} else { 
			// Deeper in the stack this is still the user's own space only if userId equals the
			// stored "userid", and a missing stored id counts as 0.
			if (userId == (getShareValue("userid") == null ? 0 : Integer
					.parseInt(getShareValue("userid")))) {
				// 当前用户
				myspace_listitem_userinfo_attention_btn.setVisibility(View.GONE);
				myspace_listitem_userinfo_arrow_imageview
						.setVisibility(View.VISIBLE);
				fans_newcount_txt.setVisibility(View.GONE);
			} else {
				// 别人的用户
				myspace_listitem_userinfo_attention_btn.setVisibility(View.VISIBLE);
				// For another user the follow button is shown. Its text and style are set later by
				// the handler from user.isFollow().
				myspace_listitem_userinfo_arrow_imageview.setVisibility(View.GONE);
			}
		}
		myspace_listitem_userinfo_attention_btn
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Follow state comes from the last loaded User. The handler also sets the
						// button text from it, and addOrCancelAttention reads that text to pick
						// its message. While no profile is loaded the tap does nothing.
						if (user == null)
							return;
						if (user.isFollow()) {
							addOrCancelAttention(
									myspace_listitem_userinfo_attention_btn,
									getResourceValue(R.string.cancelAttentionUserUrl),
									user);
						} else {// 添加关注用户
							addOrCancelAttention(
									myspace_listitem_userinfo_attention_btn,
									getResourceValue(R.string.addAttentionUserUrl),
									user);
						}
					}
				});
		myspace_framebtnbytxt = (TextView) userinfoView
				.findViewById(R.id.myspace_listitem_userinfo_framebtn_txt);
		// The frame tap opens the profile editor only at the tab root, that is on the user's own
		// space. Deeper in the stack the tap does nothing.
		myspace_framebtnbytxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 当前用户
				if (TabMainActivity.backNavigation.size() == 0) {
					// Pushes class name, title and user id onto TabMainActivity's three static
					// stacks before showing the next screen. Every navigation from this screen
					// follows the same three pushes.
					TabMainActivity.backNavigation
							.add(MySpaceListActivity.class.getName());
					TabMainActivity.titleNavigation
							.add(getResources().getString(
									R.string.string_myspace));
					TabMainActivity.tempIds.add(userId);
					Intent toModifyUserInfoActivity = new Intent(
							MySpaceListActivity.this,
							ModifyUserInfoActivity.class);
					addToMainView("toModifyUserInfoActivity",
							toModifyUserInfoActivity);
				}
			}
		});

		myspace_listitem_userinfo_userhead_imgview = (ImageView) userinfoView
				.findViewById(R.id.myspace_listitem_userinfo_userhead_imgview);
		// Tapping the head image reloads everything from page 1. It uses the list type given by
		// the "myspacecontentlist" extra, or "dynamic" when there is none.
		myspace_listitem_userinfo_userhead_imgview
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						clear();
						if (getIntent().hasExtra("myspacecontentlist")) {
							eventType = "init";
							contentType = getIntent().getStringExtra(
									"myspacecontentlist");
						} else {
							eventType = "init";
							contentType = "dynamic";
						}
						executorService.submit(new GetTastRunnable());
						progressDialog.show();
					}
				});
		my_attention_btn = (Button) userinfoView
				.findViewById(R.id.my_acction_btn);
		// Opens AttentionOrFanUserListActivity with type 1 for the users this space follows. The
		// fans button below opens the same screen with type 0.
		my_attention_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TabMainActivity.backNavigation
						.add(MySpaceListActivity.class.getName());
				TabMainActivity.titleNavigation.add(spaceTitle);
				TabMainActivity.tempIds.add(userId);
				Intent toAttention = new Intent(MySpaceListActivity.this,
						AttentionOrFanUserListActivity.class);
				toAttention.putExtra("type", 1);
				toAttention.putExtra("name",
						getResourceValue(R.string.attention_fans));
				toAttention.putExtra("id", userId);
				addToMainView("toAttention", toAttention);
			}
		});

		my_fan_btn = (Button) userinfoView.findViewById(R.id.my_fan_btn);
		my_fan_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening the fans list hides the new-fans badge. The next load shows it again if
				// the server still reports new fans for the user's own profile.
				if (fans_newcount_txt.getVisibility() == View.VISIBLE)
					fans_newcount_txt.setVisibility(View.GONE);
				TabMainActivity.backNavigation
						.add(MySpaceListActivity.class.getName());
				TabMainActivity.titleNavigation.add(spaceTitle);
				TabMainActivity.tempIds.add(userId);
				Intent tofan = new Intent(MySpaceListActivity.this,
						AttentionOrFanUserListActivity.class);
				tofan.putExtra("type", 0);
				tofan.putExtra("name",
						getResourceValue(R.string.attention_fans));
				tofan.putExtra("id", userId);
				addToMainView("tofan", tofan);
			}
		});

		myspace_listitem_userinfo_username_txt = (TextView) userinfoView
				.findViewById(R.id.myspace_listitem_userinfo_username_txt);
		myspace_listitem_userinfo_sexandcity_txt = (TextView) userinfoView
				.findViewById(R.id.myspace_listitem_userinfo_sexandcity_txt);
		// Both headers are added here, before the handler's first setAdapter. They take the first
		// list positions ahead of the data rows.
		refreshListView.addHeaderView(userinfoView);

		userrecordInflater = LayoutInflater.from(getApplicationContext());
		userrecordView = (RelativeLayout) userrecordInflater.inflate(
				R.layout.myspace_listitem_userrecord_layout, null);
		myspace_listitem_userrecord_publishtopiclist_btn = (Button) userrecordView
				.findViewById(R.id.myspace_listitem_userrecord_publishtopiclist_btn);
		// Each counter button switches the list: clear() resets paging, contentType picks the
		// loader and row layout, and the spinner covers the load.
		myspace_listitem_userrecord_publishtopiclist_btn
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						clear();
						contentType = "topic";
						executorService.submit(new GetTastRunnable());
						progressDialog.show();
					}
				});
		myspace_listitem_userrecord_watchinglist_btn = (Button) userrecordView
				.findViewById(R.id.myspace_listitem_userrecord_watchinglist_btn);
		myspace_listitem_userrecord_watchinglist_btn
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						clear();
						contentType = "watching";
						executorService.submit(new GetTastRunnable());
						progressDialog.show();
					}
				});
		myspace_listitem_userrecord_conllectionprogramlist_btn = (Button) userrecordView
				.findViewById(R.id.myspace_listitem_userrecord_conllectionprogramlist_btn);
		myspace_listitem_userrecord_conllectionprogramlist_btn
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						clear();
						contentType = "conllection";
						executorService.submit(new GetTastRunnable());
						progressDialog.show();
					}
				});
		// Second header, holding the three counter buttons, goes under the profile header.
		refreshListView.addHeaderView(userrecordView);
		// Must exist before any submit, because GetTastRunnable.run posts through this field.
		myspaceHandler = new GetTastHandler();
		// Starts from empty lists and page 0, so the first load below requests page 1.
		clear();
		if (getIntent().hasExtra("myspacecontentlist")) {
			eventType = "init";
			contentType = getIntent().getStringExtra("myspacecontentlist");
		} else {
			eventType = "init";
			contentType = "dynamic";
		}
		executorService.submit(new GetTastRunnable());
		progressDialog.show();
	}

	/**
	 * Worker task for the one-thread pool, so loads run one at a time. Which list it fills
	 * depends on contentType, and whether the rows replace or extend the list depends on whether
	 * clear() ran first.
	 */
	class GetTastRunnable implements Runnable {
		@Override
		public void run() {
			// The profile is refetched on every load, so the counters and follow state stay
			// current. A failed fetch leaves user as it was, which is null right after clear().
			loadUserInfoData();
			// Advanced before the fetch, so the sequence after clear() is 1, then 2, 3 and so on
			// for each load-more.
			currentPage++;
			if (contentType.equals("dynamic")) {// 动态列表
				loadDynamicListData();
			} else if (contentType.equals("topic")) {// 发布的话题列表
				loadPublishTopicListData();
			} else if (contentType.equals("watching")) {// 关注的节目列表
				loadWatchingProgramData();
			} else if (contentType.equals("conllection")) {// 收藏的节目列表
				loadConllectionProgramData();
			}
			// The message carries no data. The handler reads the shared fields that the loaders
			// just filled.
			Message msg = myspaceHandler.obtainMessage();
			myspaceHandler.sendMessage(msg);
		}
	}

	class GetTastHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// user is null when the profile fetch failed after a clear(). The header then keeps
			// its previous contents.
			if (user != null) {
				// Stores the nickname, which the loader fills from "username".
				setShareValue(
						"usernickname",
						user.getNickName());
				// A cached image is set right away below. Otherwise the placeholder is shown and
				// the callback replaces it when the download ends.
				Drawable userhead_cachedImage = asyncImageLoader.loadDrawable(
						user.getUserImageUrl(), myspace_listitem_userinfo_userhead_imgview,
						new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Drawable imageDrawable,
									ImageView imageView, String imageUrl) {
								imageView.setImageDrawable(imageDrawable);
							}
						});
				
				// The button text set here is exactly what addOrCancelAttention compares against
				// to choose its success message, so the two must stay in step.
				if (user.isFollow()) {
					myspace_listitem_userinfo_attention_btn
							.setText(getResourceValue(R.string.cancel_attention));
					myspace_listitem_userinfo_attention_btn
							.setBackgroundResource(R.drawable.fav_btn);
					myspace_listitem_userinfo_attention_btn.setTextColor(Color.BLACK);
				} else {
					myspace_listitem_userinfo_attention_btn
							.setText("+" + getResourceValue(R.string.attention));
					myspace_listitem_userinfo_attention_btn
							.setBackgroundResource(R.drawable.watching_btn);
					myspace_listitem_userinfo_attention_btn.setTextColor(Color.WHITE);
				}
				if (userhead_cachedImage == null)
					myspace_listitem_userinfo_userhead_imgview
							.setImageResource(R.drawable.userhead);
				else
					myspace_listitem_userinfo_userhead_imgview
							.setImageDrawable(userhead_cachedImage);

				myspace_listitem_userinfo_username_txt.setText(user
						.getUserName());
				// A vip value of 1 shows the VIP badge and the vipinfo text. Any other value hides
				// both.
				if(user.getIsVIP() == 1){
					myspace_listitem_userinfo_usertype_txt.setVisibility(View.VISIBLE);
					myspace_listitem_userinfo_userjob_txt.setVisibility(View.VISIBLE);
					myspace_listitem_userinfo_userjob_txt.setText(user.getVipInfo());
				}else{
					myspace_listitem_userinfo_usertype_txt.setVisibility(View.GONE);
					myspace_listitem_userinfo_userjob_txt.setVisibility(View.GONE);
				}
				// A sex of 0 picks the female label and any other value the male label. Province
				// and city follow the label joined with no separator.
				if (user.getSex() == 0)
					myspace_listitem_userinfo_sexandcity_txt.setText(getResourceValue(R.string.female)
							+ " "
							+ user.getProvince()
							+ user.getCity());
				else
					myspace_listitem_userinfo_sexandcity_txt
							.setText(getResourceValue(R.string.man)
									+ " "
									+ user.getProvince() + user.getCity());
				// The topic button counts posts and replies together, for example 3 posts and 4
				// replies show 7.
				int topicCount = user.getTopicCount()
						+ user.getReplyCount();
				// Each counter button shows the colored number, a line break, then its label.
				myspace_listitem_userrecord_publishtopiclist_btn
						.setText(Html.fromHtml("<font color='#901d22'>"
								+ topicCount + "</font><br/>" + getResourceValue(R.string.topic)));
				myspace_listitem_userrecord_watchinglist_btn
						.setText(Html.fromHtml("<font color='#901d22'>"
								+ user.getWatchCount()
								+ "</font><br/>" + getResourceValue(R.string.watch)));
				myspace_listitem_userrecord_conllectionprogramlist_btn
						.setText(Html.fromHtml("<font color='#901d22'>"
								+ user.getFavCount()
								+ "</font><br/>" + getResourceValue(R.string.program)));
				my_fan_btn.setText(Html.fromHtml(getResourceValue(R.string.fans)
						+ "<font color='#901d22'>" + user.getFansNum()
						+ "</font>"));
				my_attention_btn.setText(Html
						.fromHtml(getResourceValue(R.string.attention)
								+ "<font color='#901d22'>"
								+ user.getAttentionNum() + "</font>"));
				// The new-fans badge and the message tab badge are only touched when the loaded
				// profile is the logged-in user's own. A missing stored id counts as 0.
				if (user.getUserId() == (getShareValue("userid") == null ? 0
						: Integer.parseInt(getShareValue("userid")))) {
					// 更新消息变量
					if (user.getNewFansNum() == 0) {
						fans_newcount_txt.setVisibility(View.GONE);
					} else {
						fans_newcount_txt.setText("" + user.getNewFansNum());
						fans_newcount_txt.setVisibility(View.VISIBLE);
					}
					// A positive count sets the tab badge, which needs the parent to be
					// TabMainActivity. A zero count leaves that badge as it is.
					if (user.getNewMsgNum() > 0) {
						TabMainActivity tma = (TabMainActivity) getParent();
						tma.main_tab_message_srcnum_mark_txt.setText(""
								+ user.getNewMsgNum());
						tma.main_tab_message_srcnum_mark_txt
								.setVisibility(View.VISIBLE);
					}
				}
			}
			// topic maps to the topic list, watching and conllection to the program list, and
			// dynamic or any other value to the TempBean list.
			if (contentType.equals("topic")) {
				currentList = currentTopicList;
			} else if (contentType.equals("watching")
					|| contentType.equals("conllection")) {
				currentList = currentProgramList;
			} else {
				currentList = currentTBList;
			}
			// Page 1 installs a new adapter. Later pages only notify the attached one, because the
			// rows were appended to the same backing list.
			if (currentPage > 1) {
				myspaceAdapter.notifyDataSetChanged();
			} else {
				myspaceAdapter = new MySpaceListAdapter(MySpaceListActivity.this,
						currentList);
				refreshListView.setAdapter(myspaceAdapter);
			}
			// The page count is derived once per fresh start. For example, 12 records at 5 per
			// page give 12 % 5 = 2, so 12 / 5 + 1 = 3 pages, and load-more is enabled because 3 >
			// 1.
			if (currentPage <= 1) {
				if (pageTotleCount == 0) {
					pageTotleCount = totleCount % pageSize == 0 ? totleCount
							/ pageSize : totleCount / pageSize + 1;
					if (pageTotleCount > 1) {
						refreshListView.setLoadMoreEnable(true);
					}
				}
			}
			// With 3 pages, load-more is turned off once currentPage reaches 3. Counts of 0 and 1
			// are skipped here.
			if (pageTotleCount != 1) {// 0和1不管
				if (currentPage == pageTotleCount) {
					refreshListView.setLoadMoreEnable(false);
				}
			}
			// Only data rows are counted, so four or fewer entries turn pull-to-refresh off. This
			// class never turns it back on.
			if (currentList.size() <= 4) {// 如果内容较少，则不允许下拉刷新
				refreshListView.setRefreshEnable(false);
			}
			// A refresh closes the pull header. A load-more tells the list where the new page
			// starts.
			if (eventType.equals("refresh")) {
				refreshListView.onRefreshComplete();
				refreshListView.setSelection(1);// 保持焦点在第一条记录
			} else if (eventType.equals("loadmore")) {
				// The position of the first new row: on page 3 with 5 per page, (3 - 1) * 5 + 1 =
				// 11.
				refreshListView.setLastCountPosition((currentPage - 1)
						* pageSize + 1);
			}
		}
	}

	/**
	 * 加载"用户信息"
	 */
	private void loadUserInfoData() {
		try {
			// The sign is an MD5 of "userid=" plus the id plus the commonkey string resource. The
			// same userId goes into the query, so the two values match.
			String sign = MD5Util.md5("userid=" + userId
					+ getResourceValue(R.string.commonkey));
			// Adds the session id stored under "sid" to the request.
			String url = getResourceValue(R.string.getUserInfoUrl) + "&userid=" + userId + "&sid="+getShareValue("sid")+"&sign=" + sign;
			String jsonStr = HttpUtil.getJSONData(url);
			JSONObject j_root = new JSONObject(jsonStr);
			// The code arrives as a string and is parsed. Any value other than 1 leaves user
			// untouched.
			int resultCode = Integer.parseInt(j_root.getString("code"));
			if (resultCode == 1) {// 获取json格式数据成功
				JSONObject data = j_root.getJSONObject("data");
				// The previous profile is dropped and a fresh User is filled, so no field carries
				// over from an earlier load.
				if (user == null) {
				} else {
					user = null;
				}
				user = new User();
				user.setUserId(Integer.parseInt(data.getString("userid")));
				user.setUserName(data.getString("username"));
				// Nickname and user name both come from "username".
				user.setNickName(data.getString("username"));
				user.setUserType(data.getString("usertype"));
				user.setSex(Integer.parseInt(data.getString("sex")));
				user.setProvince(data.getString("province"));
				user.setCity(data.getString("city"));
				user.setEmail(data.getString("email"));
				user.setTopicCount(Integer.parseInt(data.getString("postnum")));
				user.setReplyCount(Integer.parseInt(data.getString("replynum")));
				user.setFavCount(Integer.parseInt(data.getString("favnum")));
				user.setWatchCount(Integer.parseInt(data.getString("watchnum")));
				user.setUserImageUrl(data.getString("userpic"));
				// The picture URL is also persisted under "userpic".
				setShareValue(
						"userpic",
						data.getString("userpic"));
				
				user.setVipInfo(data.getString("vipinfo"));
				user.setIsVIP(Integer.parseInt(data.getString("vip")));
				user.setVipInfo(data.getString("vipinfo"));
				user.setFansNum(data.getInt("fansnum"));
				user.setAttentionNum(data.getInt("attentionnum"));
				// An "isfans" value of 1 means this profile is already followed. That drives the
				// follow button's text and the tap action.
				user.setFollow(data.getInt("isfans") == 1 ? true: false);
				
				// The new-fans and new-message counts are optional. When a key is absent, its
				// setter is not called.
				if(data.has("newfansnum")){
					user.setNewFansNum(data.getInt("newfansnum"));
				}
				if(data.has("newmsgnum")){
					user.setNewMsgNum(data.getInt("newmsgnum"));
				}
			}
		} catch (Exception e) {
			// Any network, JSON or number error is printed and swallowed. The worker still posts
			// its message, so the handler runs either way.
			e.printStackTrace();
		}
	}

	/**
	 * 加载"用户动态"数据列表
	 */
	private void loadDynamicListData() {
		try {

			// The sign string for page 1 of user 42 is "page=1percount=5userid=42" followed by the
			// key. The field order inside the sign is fixed and differs from the URL's order.
			String md5 = MD5Util.md5("page=" + this.currentPage
					+ "percount=" + pageSize + "userid=" + userId
					+ getResourceValue(R.string.commonkey));
			String url = getResourceValue(R.string.getUserDynamicListUrl)
					+ "&userid=" + userId + "&sign=" + md5 + "&page="
					+ this.currentPage + "&percount=" + pageSize;
			String jsonStr = HttpUtil.getJSONData(url);
			JSONObject j_root = new JSONObject(jsonStr);
			int resultCode = Integer.parseInt(j_root.getString("code"));
			if (resultCode == 1) {
				// totleCount is overwritten with the server's total on every page. Only the page-1
				// value feeds the page count.
				if (totleCount != Integer.parseInt(j_root
						.getString("totalCount"))) {
					totleCount = Integer.parseInt(j_root
							.getString("totalCount"));
				}

				JSONArray topicList = j_root.getJSONArray("data");
				// An empty or missing data array adds nothing. The handler then shows whatever the
				// list already held.
				if (topicList != null && topicList.length() > 0) {
					for (int i = 0; i < topicList.length(); i++) {
						JSONObject jo = topicList.getJSONObject(i);
						JSONObject info = jo.getJSONObject("info");
						TempBean tb = new TempBean();
						// Types 2 to 5 become a Program dated by created_at. Type 6 becomes a
						// Topic carrying a Vote, and every other type becomes a plain Topic with a
						// subject.
						int typeIndex = jo.getInt("type");
						if (typeIndex != 2 && typeIndex != 3
								&& typeIndex != 4 && typeIndex != 5) {// 发布话题|回复话题|投票话题
							if (typeIndex == 6) {
								Topic t = new Topic();
								t.setTopicId(Integer.parseInt(info
										.getString("postid")));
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
								tb.setObj(t);
							} else {
								Topic t = new Topic();
								t.setTopicId(Integer.parseInt(info
										.getString("postid")));
								t.setTopicSubject(StringUtil
										.convertToUTF8(info.getString("subject")));
								t.setPublishDate(TimeUtil.getStandardTime(Long.parseLong(info.getString("created_at")), getResourceValue(R.string.data_format)));
								t.setPostUrl(info
										.getString("posturl"));
								Program t_p = new Program();
								t_p.setProgramName(StringUtil
										.convertToUTF8(info
												.getString("programname")));
								// programid is read as an int here and as a string elsewhere.
								// Program.setProgramId accepts both.
								t_p.setProgramId(info.getInt("programid"));
								t.setProgram(t_p);
								tb.setObj(t);
							}
						} else {
							Program p = new Program();
							p.setProgramId(info.getString("programid"));
							p.setProgramName(StringUtil.convertToUTF8(info.getString("programname")));
							p.setBroadcastDay(TimeUtil.getStandardTime(Long.parseLong(info.getString("created_at")), getResourceValue(R.string.data_format)));
							p.setPostUrl(info.getString("posturl"));
							tb.setObj(p);
						}
						// The type is kept on the bean, because getView and the row click both
						// branch on it.
						tb.setType(typeIndex);
						// Rows are appended one at a time. If one entry fails to parse, the catch
						// ends this page, while rows added before it stay in the list.
						currentTBList.add(tb);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 加载"用户发布"的"话题"列表
	 */
	private void loadPublishTopicListData() {
		try {
			String md5 = MD5Util.md5("page=" + this.currentPage
					+ "percount=" + pageSize + "userid=" + userId
					+ getResourceValue(R.string.commonkey));
			String url = getResourceValue(R.string.getUserPublishTopicListUrl)
					+ "&userid=" + userId + "&sign=" + md5 + "&page="
					+ this.currentPage + "&percount=" + pageSize;
			log(url);
			String jsonStr = HttpUtil.getJSONData(url);
			JSONObject j_root = new JSONObject(jsonStr);
			int resultCode = Integer.parseInt(j_root.getString("code"));
			if (resultCode == 1) {
				if (totleCount != Integer.parseInt(j_root
						.getString("totalCount"))) {
					totleCount = Integer.parseInt(j_root
							.getString("totalCount"));
				}

				JSONArray topicList = j_root.getJSONArray("data");
				if (topicList != null && topicList.length() > 0) {
					for (int i = 0; i < topicList.length(); i++) {
						JSONObject jo = topicList.getJSONObject(i);
						JSONObject info = jo.getJSONObject("info");
						// Here the type arrives as a string and is parsed. A value of 6 is a vote
						// topic, and the rest carry a subject.
						int typeIndex = Integer.parseInt(jo.getString("type"));
						Topic t = new Topic();
						t.setTopicId(Integer.parseInt(info.getString("postid")));
						t.setPublishDate(TimeUtil.getStandardTime(Long.parseLong(info.getString("created_at")), getResourceValue(R.string.data_format)));
						t.setPostUrl(info.getString("posturl"));
						if (typeIndex == 6) {// 投票话题
							Vote t_v = new Vote();
							t_v.setVoteId(Integer.parseInt(info.getString("voteid")));
							t_v.setVoteSubject(StringUtil.convertToUTF8(info.getString("votesubject")));
							t.setVote(t_v);
						} else {// 自有发布话题
							t.setTopicSubject(StringUtil.convertToUTF8(info.getString("subject")));
						}
						Program p = new Program();
						p.setProgramId(info.getString("programid"));
						p.setProgramName(StringUtil.convertToUTF8(info.getString("programname")));
						t.setProgram(p);
						t.setTopicType(typeIndex);
						currentTopicList.add(t);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 加载"用户关注的节目"列表
	 */
	private void loadWatchingProgramData() {
		try {
			String md5 = MD5Util.md5("page=" + this.currentPage
					+ "percount=" + pageSize + "userid=" + userId
					+ getResourceValue(R.string.commonkey));
			String url = getResourceValue(R.string.getUserWatchedProgramListUrl)
					+ "&userid="
					+ userId
					+ "&sign="
					+ md5
					+ "&page="
					+ this.currentPage + "&percount=" + pageSize;
			String jsonStr = HttpUtil.getJSONData(url);
			JSONObject j_root = new JSONObject(jsonStr);
			// The code is read with getInt here, while the other loaders parse it from a string.
			int resultCode = j_root.getInt("code");
			if (resultCode == 1) {
				if (totleCount != Integer.parseInt(j_root
						.getString("totalCount"))) {
					totleCount = Integer.parseInt(j_root
							.getString("totalCount"));
				}
				JSONArray programList = j_root.getJSONArray("data");
				if (programList != null && programList.length() > 0) {
					for (int i = 0; i < programList.length(); i++) {
						JSONObject jo = programList.getJSONObject(i);
						// Each watched-program entry wraps its fields in an "info" object.
						JSONObject info = jo.getJSONObject("info");
						Program p = new Program();
						p.setProgramId(info.getString("programid"));
						p.setProgramName(StringUtil.convertToUTF8(info.getString("programname")));
						// created_at is parsed as a long and formatted with the data_format string
						// resource.
						p.setBroadcastDay(TimeUtil.getStandardTime(Long.parseLong(info.getString("created_at")), getResourceValue(R.string.data_format)));
						Channel c = new Channel();
						c.setChannelId(info.getString("channelid"));
						c.setChannelName(StringUtil.convertToUTF8(info.getString("channelname")));
						p.setChannel(c);
						currentProgramList.add(p);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 加载"用户收藏的节目"列表
	 */
	private void loadConllectionProgramData() {
		try {
			String md5 = MD5Util.md5("page=" + this.currentPage
					+ "percount=" + pageSize + "userid=" + userId
					+ getResourceValue(R.string.commonkey));
			String url = getResourceValue(R.string.getUserConllectionProgramListUrl)
					+ "&userid="
					+ userId
					+ "&sign="
					+ md5
					+ "&page="
					+ this.currentPage + "&percount=" + pageSize;
			String jsonStr = HttpUtil.getJSONData(url);
			JSONObject j_root = new JSONObject(jsonStr);
			int resultCode = Integer.parseInt(j_root.getString("code"));
			if (resultCode == 1) {
				if (totleCount != Integer.parseInt(j_root
						.getString("totalCount"))) {
					totleCount = Integer.parseInt(j_root
							.getString("totalCount"));
				}
				JSONArray programList = j_root.getJSONArray("data");
				if (programList != null && programList.length() > 0) {
					for (int i = 0; i < programList.length(); i++) {
						// Favourite-program entries carry their fields directly, with no "info"
						// wrapper.
						JSONObject info = programList.getJSONObject(i);
						Program p = new Program();
						p.setProgramLogoUrl(info.getString("programlogo"));
						p.setProgramId(info.getString("programid"));
						p.setProgramName(StringUtil.convertToUTF8(info.getString("programname")));
						p.setFansCount(info.getString("favnum"));
						// status defaults to 0 when absent. getView shows the status text only for
						// 1.
						if (info.has("status")) {
							p.setStatus(info.getInt("status"));
						} else {
							p.setStatus(0);
						}
						// rtime defaults to -1 when absent. getView shows the plain attention
						// label for -1 with getIsfavByUser() of 0, and otherwise looks up
						// pushFavItems by this value.
						if (info.has("rtime")) {
							p.setRemindNotifiTime(Integer.parseInt(info.getString("rtime")));
						} else {
							p.setRemindNotifiTime(-1);
						}
						// Any nonzero liveflag marks the program as live.
						if (info.getInt("liveflag") != 0) {
							p.setOnLive(true);
						}
						Channel c = new Channel();
						c.setChannelId(info.getString("channelid"));
						c.setChannelName(StringUtil.convertToUTF8(info.getString("channelname")));
						p.setChannel(c);

						// The day text starts with the week label, and the collected day names are
						// appended to it.
						String broadcastDay = getResourceValue(R.string.week);
						String temp_day = "";
						String startTime = "";
						String endTime = "";
						JSONArray epgList = info.getJSONArray("epg");
						int epgCount = epgList.length();
						if (epgList != null && epgCount > 0) {
							for (int j = 0; j < epgList.length(); j++) {
								JSONObject eo = epgList.getJSONObject(j);
								Epg e = new Epg();
								e.setEpgId(eo.getInt("epgid"));
								// Each day name is the third character of the converted string. A
								// shorter string throws, and the outer catch then ends the whole
								// page.
								e.setDay(StringUtil.convertToUTF8(eo.getString("day")).substring(2, 3));
								e.setStartTime(eo.getString("starttime"));
								e.setEndTime(eo.getString("endtime"));
								e.setOrderNum(eo.getInt("order"));
								p.addEpgForList(e);
								// The first day is appended twice, once alone and once after a
								// ";", so days a and b build "a;a;b".
								if (j == 0) {
									temp_day += e.getDay();
								}
								temp_day += ";" + e.getDay();
								// The shown start and end times come from the first EPG entry
								// only.
								if (j == 0) {
									startTime = e.getStartTime();
									endTime = e.getEndTime();
								}
							}
						}
						// Splitting "a;a;b" gives [a, a, b], and the loop below drops the repeated
						// entry to leave [a, b]. With no EPG entries, temp_day is "" and splits to
						// one empty string, so broadcastDay ends up as the week label alone.
						String[] days = temp_day.split(";");
						List<String> dayList = new ArrayList<String>();
						if (days != null) {
							for (int d = 0; d < days.length; d++) {
								dayList.add(days[d]);
							}
							// 去除重复的播出日
							int x = 0;
							while (x < dayList.size()) {
								int y = x + 1;
								while (y < dayList.size()) {
									if (dayList.get(x).equals(dayList.get(y))) {
										dayList.remove(y);
									} else {
										y++;
									}
									if (y == dayList.size()) {
										if (y - x == 2) {
											x = y - 1;
										}
										break;
									}
									if (y == dayList.size() - 1) {
										x++;
										break;
									}
								}
								if (x == dayList.size() - 1) {
									break;
								}
							}
						}
						// Days are joined with "、", giving for example the week label followed by
						// a、b.
						if (dayList.size() > 0) {
							for (int k = 0; k < dayList.size(); k++) {
								if (k == 0) {
									broadcastDay += dayList.get(k);
								} else {
									broadcastDay += "、" + dayList.get(k);
								}
							}
						}
						// Exactly seven EPG entries replace the day list with the everyday label.
						if (epgCount == 7) {// 每天播放
							p.setBroadcastDay(getResourceValue(R.string.everyday));
						} else {
							p.setBroadcastDay(broadcastDay);
						}
						p.setStartBroadcastTime(startTime);
						p.setEndBroadcastTime(endTime);
						currentProgramList.add(p);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 清除引用
	 */
	private void clear() {
		// currentList is one of the typed lists, so clearing it here empties that list as well.
		// Nulling it is harmless, because the handler reassigns it before any use.
		if (currentList != null && currentList.size() > 0) {
			currentList.clear();
			currentList = null;
		}
		// All three typed lists are emptied, so whichever list type comes next starts with no
		// rows.
		if (currentProgramList != null && currentProgramList.size() > 0) {
			currentProgramList.clear();
		}
		if (currentTopicList != null && currentTopicList.size() > 0) {
			currentTopicList.clear();
		}
		if (currentTBList != null && currentTBList.size() > 0) {
			currentTBList.clear();
		}
		// Dropping the profile keeps the header from being refilled with stale data until the next
		// profile fetch succeeds.
		if (user != null) {
			user = null;
		}
		// With these reset, the next run fetches page 1, the handler builds a new adapter and the
		// page count is derived again.
		totleCount = 0;
		pageTotleCount = 0;
		currentPage = 0;
	}

	/**
	 * Holds the very list the loaders append to, so notifyDataSetChanged is enough to show a new
	 * page. The row layout follows the activity's current contentType on each getView call.
	 */
	class MySpaceListAdapter extends BaseAdapter {
		private ArrayList tempList;
		private LayoutInflater contentInflater;

		/**
		 * The list is kept by reference, not copied.
		 */
		public MySpaceListAdapter(Context context, ArrayList list) {
			tempList = list;
			contentInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return tempList.size();
		}

		@Override
		public Object getItem(int position) {
			return tempList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Every call inflates a fresh row. The holder only groups the view lookups for this
			// one call, and the row's tag is set to the item's id.
			if (contentType.equals("topic")) {
				final Topic t = (Topic) tempList.get(position);
				// The holder is not stored as a tag; later lookups go through findViewById on the
				// new row.
				TempViewHolder tempHolder = new TempViewHolder();
				convertView = contentInflater.inflate(
						R.layout.myspace_listitem_topicstyle_framelayout, null);
				tempHolder.topicstyle_frameBtn = (TextView) convertView
						.findViewById(R.id.myspace_topicstyle_framebtn_txt);
				tempHolder.topicstyle_frameBtn
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								TabMainActivity.backNavigation
										.add(MySpaceListActivity.class.getName());
								TabMainActivity.titleNavigation
										.add(spaceTitle);
								TabMainActivity.tempIds.add(userId);
								Intent ii = new Intent(MySpaceListActivity.this,
										TopicDetailListActivity.class);
								ii.putExtra("id", t.getTopicId());
								ii.putExtra("programid", t.getProgram()
										.getProgramId());
								ii.putExtra("name", "话题");
								ii.putExtra("myspacecontentlist", "topic");
								addToMainView("ii", ii);
							}// onClick()
						});
				tempHolder.myspace_topicstyle_contenttype_txt = (TextView) convertView
						.findViewById(R.id.myspace_topicstyle_contenttype_txt);// 内容类型
				tempHolder.myspace_topicstyle_contenttitle_txt = (TextView) convertView
						.findViewById(R.id.myspace_topicstyle_contenttitle_txt);// 话题名称
				tempHolder.myspace_topicstyle_contentdateandbychannel_txt = (TextView) convertView
						.findViewById(R.id.myspace_topicstyle_contentdateandbychannel_txt);// 发布日期 频道
				// Topic types 0, 1 and 6 get their own label. Any other type keeps the layout's
				// default text.
				switch (t.getTopicType()) {
				case 0:
					tempHolder.myspace_topicstyle_contenttype_txt.setText(getResourceValue(R.string.publish_topic));
					break;
				case 1:
					tempHolder.myspace_topicstyle_contenttype_txt.setText(getResourceValue(R.string.reply_topic));
					break;
				case 6:
					tempHolder.myspace_topicstyle_contenttype_txt.setText(getResourceValue(R.string.add_vote));
					break;
				default:
					break;
				}
				if (t.getTopicType() == 6) {
					tempHolder.myspace_topicstyle_contenttitle_txt.setText(t
							.getVote().getVoteSubject());
				} else {
					tempHolder.myspace_topicstyle_contenttitle_txt.setText(t
							.getTopicSubject());
				}
				tempHolder.myspace_topicstyle_contentdateandbychannel_txt
						.setText(t.getPublishDate() + "  "
								+ t.getProgram().getProgramName());
				// The row tag is the topic id.
				convertView.setTag(t.getTopicId());
			} else if (contentType.equals("watching")) {
				final Program p = (Program) tempList.get(position);
				TempViewHolder tempHolder = new TempViewHolder();
				convertView = contentInflater.inflate(
						R.layout.myspace_listitem_topicstyle_framelayout, null);
				tempHolder.topicstyle_frameBtn = (TextView) convertView
						.findViewById(R.id.myspace_topicstyle_framebtn_txt);
				tempHolder.topicstyle_frameBtn
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								TabMainActivity.backNavigation
										.add(MySpaceListActivity.class.getName());
								TabMainActivity.titleNavigation
										.add(spaceTitle);
								TabMainActivity.tempIds.add(userId);
								Intent ii = new Intent(MySpaceListActivity.this,
										ProgramDetailListActivity.class);
								ii.putExtra("id", p.getProgramId());
								ii.putExtra("myspacecontentlist", "watching");
								ii.putExtra("name", p.getProgramName());
								addToMainView("ii", ii);
							}// onClick()
						});
				tempHolder.myspace_topicstyle_contenttype_txt = (TextView) convertView
						.findViewById(R.id.myspace_topicstyle_contenttype_txt);
				tempHolder.myspace_topicstyle_contenttitle_txt = (TextView) convertView
						.findViewById(R.id.myspace_topicstyle_contenttitle_txt);
				tempHolder.myspace_topicstyle_contentdateandbychannel_txt = (TextView) convertView
						.findViewById(R.id.myspace_topicstyle_contentdateandbychannel_txt);
				tempHolder.myspace_topicstyle_contenttype_txt
						.setText(getResourceValue(R.string.watching_program));
				tempHolder.myspace_topicstyle_contenttitle_txt.setText(p
						.getProgramName());
				tempHolder.myspace_topicstyle_contentdateandbychannel_txt
						.setText(p.getBroadcastDay());
				// The program id string is parsed to an Integer for the tag, which requires a
				// numeric id.
				convertView.setTag(Integer.valueOf(p.getProgramId()));
			} else if (contentType.equals("conllection")) {
				final Program p = (Program) tempList.get(position);
				ProgramViewHolder pvHolder = new ProgramViewHolder();
				convertView = contentInflater.inflate(
						R.layout.myspace_listitem_program_framelayout, null);
				pvHolder.programstyle_frameBtn = (TextView) convertView
						.findViewById(R.id.myspace_program_framebtn_txt);
				pvHolder.programstyle_frameBtn
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								TabMainActivity.backNavigation
										.add(MySpaceListActivity.class.getName());
								TabMainActivity.titleNavigation
										.add(spaceTitle);
								TabMainActivity.tempIds.add(userId);
								Intent ii = new Intent(MySpaceListActivity.this,
										ProgramDetailListActivity.class);
								ii.putExtra("id", p.getProgramId());
								ii.putExtra("myspacecontentlist", "conllection");
								ii.putExtra("name", p.getProgramName());
								addToMainView("ii", ii);
							}// onClick()
						});
				pvHolder.programdetail_pglogo_imgview = (ImageView) convertView
						.findViewById(R.id.myspace_program_logo_imgview);
				pvHolder.programdetail_pgname_txt = (TextView) convertView
						.findViewById(R.id.myspace_program_name_txtview);
				pvHolder.programdetail_pgstatus_txt = (TextView) convertView
						.findViewById(R.id.myspace_program_status_txtview);
				pvHolder.programdetail_onlive_logo_imgview = (ImageView) convertView
						.findViewById(R.id.myspace_program_onlive_imgview);
				pvHolder.programdetail_pg_channelname_txt = (TextView) convertView
						.findViewById(R.id.myspace_program_channel_txtview);
				pvHolder.program_pgtime_txt = (TextView) convertView
						.findViewById(R.id.myspace_program_broadcastdayandtime_txtview);
				pvHolder.programdetail_pgfanscount_txt = (TextView) convertView
						.findViewById(R.id.myspace_program_fanscount_txtview);
				pvHolder.programdetail_pgfav_bt = (Button) convertView
						.findViewById(R.id.myspace_program_conllection_btn);

				// Same image pattern as the profile head: a cached logo is set now, otherwise the
				// loading placeholder is shown until the callback replaces it.
				Drawable program_cachedImage = asyncImageLoader.loadDrawable(
						p.getProgramLogoUrl(),
						pvHolder.programdetail_pglogo_imgview,
						new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Drawable imageDrawable,
									ImageView imageView, String imageUrl) {
								imageView.setImageDrawable(imageDrawable);
							}
						});
				if (program_cachedImage == null) {
					pvHolder.programdetail_pglogo_imgview
							.setImageResource(R.drawable.image_loading);
				} else {
					pvHolder.programdetail_pglogo_imgview
							.setImageDrawable(program_cachedImage);
				}
				pvHolder.programdetail_pgname_txt.setText(Html
						.fromHtml("<font color='black'>" + p.getProgramName()
								+ "</font>"));
				if (p.getStatus() == 1) {
					pvHolder.programdetail_pgstatus_txt
							.setVisibility(View.VISIBLE);
				} else {
					pvHolder.programdetail_pgstatus_txt.setVisibility(View.GONE);
				}
				pvHolder.programdetail_pg_channelname_txt.setText(p.getChannel()
						.getChannelName());
				pvHolder.program_pgtime_txt.setText(p.getBroadcastDay() + " "
						+ p.getStartBroadcastTime() + "-"
						+ p.getEndBroadcastTime());
				pvHolder.programdetail_pgfanscount_txt.setText(Html
						.fromHtml("<font color='#901d22'>" + p.getFansCount()
								+ "</font>"
								+ getResourceValue(R.string.unitfans)));

				// A live program shows the live icon when the fresh row has it hidden. A program
				// that is not live hides the icon if the row shows it.
				if (p.isOnLive()
						&& pvHolder.programdetail_onlive_logo_imgview
								.getVisibility() == View.GONE) {
					pvHolder.programdetail_onlive_logo_imgview
							.setVisibility(View.VISIBLE);
				} else if (pvHolder.programdetail_onlive_logo_imgview
						.getVisibility() == View.VISIBLE) {
					pvHolder.programdetail_onlive_logo_imgview
							.setVisibility(View.GONE);
				}
				if (pvHolder.programdetail_pgfav_bt.getVisibility() == View.GONE) {
					pvHolder.programdetail_pgfav_bt
							.setVisibility(View.VISIBLE);
				}
				// No favourite flag and no reminder time (-1) gives the plain attention label.
				// Otherwise the button shows the reminder label that pushFavItems holds for that
				// time.
				if (p.getIsfavByUser() == 0 && p.getRemindNotifiTime() == -1) {
					pvHolder.programdetail_pgfav_bt
							.setText(getResourceValue(R.string.attention));
				} else {
					pvHolder.programdetail_pgfav_bt.setText(Html
							.fromHtml("  "
									+ pushFavItems.get(p
											.getRemindNotifiTime())));
				}

				// The reminder dialog lists pushAlertItems, and the tapped index decides the
				// request sent for this program.
				pvHolder.programdetail_pgfav_bt
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								final AlertDialog.Builder builder = new AlertDialog.Builder(
										MySpaceListActivity.this);
								builder.setTitle(getResourceValue(R.string.remind_options))
										.setItems(
												pushAlertItems,
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {
														// Items 0 to 4 map to reminder ids 1 to 5, item 5 to
														// 0 and item 6 to 9.
														switch (which) {
														case 0:
															favProgramByCondition(
																	1, p);
															break;
														case 1:
															favProgramByCondition(
																	2, p);
															break;
														case 2:
															favProgramByCondition(
																	3, p);
															break;
														case 3:
															favProgramByCondition(
																	4, p);
															break;
														case 4:
															favProgramByCondition(
																	5, p);
															break;
														case 5:
															favProgramByCondition(0, p); // 取消关注
															break;
														case 6:
															favProgramByCondition(9, p);
															break;
														default:
															break;
														}
													}// onClick()
												});
								builder.create().show(); 
							}// onClick()
						});
				if (pvHolder.programdetail_pgfav_bt.getVisibility() == View.VISIBLE) {
					pvHolder.programdetail_pgfav_bt.setVisibility(View.GONE);
				}
				convertView.setTag(Integer.valueOf(p.getProgramId()));
			} else if (contentType.equals("dynamic")) {
				// Activity rows follow the TempBean's type, the same type used by
				// loadDynamicListData.
				final TempBean tb = (TempBean) tempList.get(position);
				TempViewHolder tempHolder = new TempViewHolder();
				convertView = contentInflater.inflate(
						R.layout.myspace_listitem_topicstyle_framelayout, null);
				tempHolder.topicstyle_frameBtn = (TextView) convertView
						.findViewById(R.id.myspace_topicstyle_framebtn_txt);
				tempHolder.topicstyle_frameBtn
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								TabMainActivity.backNavigation
										.add(MySpaceListActivity.class.getName());
								TabMainActivity.titleNavigation
										.add(spaceTitle);
								TabMainActivity.tempIds.add(userId);
								Intent i = new Intent();
								// Types 0, 1 and 6 open the topic detail with topic and program
								// ids. Types 2 to 5 open the program detail.
								if (tb.getType() == 0 || tb.getType() == 1 || tb.getType() == 6) {
									Topic t = (Topic) tb.getObj();
									i.setClass(MySpaceListActivity.this,
											TopicDetailListActivity.class);
									i.putExtra("id", t.getTopicId());
									i.putExtra("programid", t.getProgram()
											.getProgramId());
									i.putExtra("name", "话题");
								} else if (tb.getType() == 2 || tb.getType() == 3
										|| tb.getType() == 4
										|| tb.getType() == 5) {
									Program p = (Program) tb.getObj();
									i.setClass(MySpaceListActivity.this,
											ProgramDetailListActivity.class);
									i.putExtra("id", p.getProgramId());
									i.putExtra("name", p.getProgramName());
								}
								i.putExtra("myspacecontentlist", "dynamic");
								addToMainView("i", i);
							}
						});
				tempHolder.myspace_topicstyle_contenttype_txt = (TextView) convertView
						.findViewById(R.id.myspace_topicstyle_contenttype_txt);
				tempHolder.myspace_topicstyle_contenttitle_txt = (TextView) convertView
						.findViewById(R.id.myspace_topicstyle_contenttitle_txt);
				tempHolder.myspace_topicstyle_contentdateandbychannel_txt = (TextView) convertView
						.findViewById(R.id.myspace_topicstyle_contentdateandbychannel_txt);

				String title = "";
				String dateandbychannel = "";

				// Topic types show the subject, or the vote subject for type 6, above the date and
				// program name. Program types show the program name above the broadcast day.
				switch (tb.getType()) {
				case 0:
					title = ((Topic) tb.getObj()).getTopicSubject();
					dateandbychannel = ((Topic) tb.getObj()).getPublishDate()
							+ "  "
							+ ((Topic) tb.getObj()).getProgram()
									.getProgramName();
					break;
				case 1:
					title = ((Topic) tb.getObj()).getTopicSubject();
					dateandbychannel = ((Topic) tb.getObj()).getPublishDate()
							+ "  "
							+ ((Topic) tb.getObj()).getProgram()
									.getProgramName();
					break;
				case 2:
					title = ((Program) tb.getObj()).getProgramName();
					dateandbychannel = ((Program) tb.getObj()).getBroadcastDay();
					break;
				case 3:
					title = ((Program) tb.getObj()).getProgramName();
					dateandbychannel = ((Program) tb.getObj()).getBroadcastDay();
					break;
				case 4:
					title = ((Program) tb.getObj()).getProgramName();
					dateandbychannel = ((Program) tb.getObj()).getBroadcastDay();
					break;
				case 5:
					title = ((Program) tb.getObj()).getProgramName();
					dateandbychannel = ((Program) tb.getObj()).getBroadcastDay();
					break;
				case 6:
					title = ((Topic) tb.getObj()).getVote().getVoteSubject();
					dateandbychannel = ((Topic) tb.getObj()).getPublishDate()
							+ "  "
							+ ((Topic) tb.getObj()).getProgram()
									.getProgramName();
					break;
				}
				// The row label comes from contentTypes1, indexed by the same type value.
				tempHolder.myspace_topicstyle_contenttype_txt
						.setText(contentTypes1[tb.getType()] + ":");
				tempHolder.myspace_topicstyle_contenttitle_txt.setText(title);
				tempHolder.myspace_topicstyle_contentdateandbychannel_txt
						.setText(dateandbychannel);
			}
			return convertView;
		}

	}

	/**
	 * Holds one row's views from myspace_listitem_topicstyle_framelayout, used by the topic,
	 * watching and activity rows.
	 */
	static class TempViewHolder {
		public TextView topicstyle_frameBtn;
		public TextView myspace_topicstyle_contenttype_txt;
		public TextView myspace_topicstyle_contenttitle_txt;
		public TextView myspace_topicstyle_contentdateandbychannel_txt;
	}

	/**
	 * Holds one row's views from myspace_listitem_program_framelayout, used only by
	 * favourite-program rows.
	 */
	static class ProgramViewHolder {
		public TextView programstyle_frameBtn;
		public ImageView programdetail_pglogo_imgview;
		public TextView programdetail_pgname_txt;
		public TextView programdetail_pgstatus_txt;
		public ImageView programdetail_onlive_logo_imgview;
		public TextView programdetail_pg_channelname_txt;
		public TextView program_pgtime_txt;
		public TextView programdetail_pgfanscount_txt;
		public Button programdetail_pgfav_bt;
	}

	/**
	 * 收藏或取消收藏节目
	 * 
	 * @param rtimeid
	 *            提醒选项，大于5时取消收藏
	 * @param program
	 *            节目
	 */
	private void favProgramByCondition(int rtimeid, Program program) {
		try {
			String url = "";
			String who = "";
			// Values up to 5 take the favourite URL with the value sent as rtimeid. Larger values,
			// such as the dialog's 9, take the cancel URL.
			if (rtimeid <= 5) {
				who = getResourceValue(R.string.add_attention);
				url = getResources().getString(R.string.getFavUrl)
						+ "&rtimeid=" + rtimeid;
			} else {// 取消关注
				who = getResourceValue(R.string.cancel_attention);
				url = getResources().getString(R.string.getCancleFavUrl);
			}
			// The channel id, program id and session id are appended to whichever URL was chosen.
			String jsonStr = HttpUtil.getJSONData(url + "&channelid="
					+ program.getChannel().getChannelId() + "&programid="
					+ program.getProgramId() + "&sid=" + getShareValue("sid"));
			JSONObject j_root = new JSONObject(jsonStr);
			int resultCode = j_root.getInt("code");
			// On success the favourites list is reloaded from page 1, so the changed reminder or
			// removal shows up.
			if (resultCode == 1) {
				alert(who + getResourceValue(R.string.success));
				clear();
				contentType = "conllection";
				executorService.submit(new GetTastRunnable());
			} else {
				alert(who + getResourceValue(R.string.failed));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 跳转到"分享页面"
	 * 
	 * @param who
	 *            分享平台
	 */
	private void toSendMessage(String who, String contentType, String shareType,
			String content) {
		// When contentType is not null it must hold a number, because it is parsed with
		// Integer.parseInt.
		Intent to = new Intent(this, SendMessageActivity.class);
		if (shareType != null) {
			to.putExtra("sharetype", shareType);
		}
		if (contentType != null) {
			to.putExtra("contenttype", Integer.parseInt(contentType));
		}
		to.putExtra("sharetype", "topic");
		to.putExtra("type", "share");
		to.putExtra("who", who);
		to.putExtra("message", content);
		// Passes on the "id" extra this screen was opened with, or 0 when there was none.
		to.putExtra("id", getIntent().getIntExtra("id", 0));
		to.putExtra("name",
				getResources().getString(R.string.string_myspace));
		to.putExtra("lastNavigation",
				getResources().getString(R.string.navigation_myspace));
		to.putExtra("currentNavigation",
				getResources().getString(R.string.navigation_myspace));
		to.putExtra("parentTabName", getIntent().getStringExtra("parentTabName"));
		startActivity(to);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is handed to the parent activity, which handles the tab's back stack. Other
		// keys take the default path.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return getParent().onKeyDown(keyCode, event);
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@SuppressWarnings("unused")
	@Override
	protected void onResume() {

		// At the tab root the title is the my-space string and the settings button shows. Deeper
		// in the stack the title comes from the "name" extra and a back button shows.
		if (TabMainActivity.backNavigation.size() == 0) {
			spaceTitle = getResources().getString(
					R.string.string_myspace);
			mine(spaceTitle);
		} else {
			spaceTitle = getIntent().getStringExtra("name");
			others(spaceTitle);
		}
		// Intent data is present when this screen is reopened through a URI. Only the host
		// "MineShareToSinaWeiboActivity" is treated as the Weibo OAuth callback.
		Uri uri = getIntent().getData();
		if (uri != null) {
			if (uri.getHost().equals("MineShareToSinaWeiboActivity")) {
				Weibo wb = Weibo.getInstance();
				String oauth_verifier = uri
						.getQueryParameter("oauth_verifier");
				wb.addOauthverifier(oauth_verifier);
				try {
					wb.generateAccessToken(this, null);
				} catch (WeiboException e1) {
					e1.printStackTrace();
				}
				// The access token is stored as token and secret joined by ";", and the pending
				// share is then opened with the saved shareTemps.
				setShareValue("sina_accesstoken", wb
						.getAccessToken().getToken()
						+ ";"
						+ wb.getAccessToken().getSecret());
				toSendMessage("Sina", shareTemps[0], shareTemps[1],
						shareTemps[2]);
			}
			// The slots are cleared for any incoming URI, so a later resume cannot reuse the same
			// share content.
			shareTemps[0] = null;
			shareTemps[1] = null;
			shareTemps[2] = null;
		}
		super.onResume();
		/**
		 * 友盟分析 监测统计应用时长 记录用户使用时间
		 */
		MobclickAgent.onResume(this);
	}

	/**
	 * 友盟分析 监测统计应用时长 记录用户使用时间
	 */
	@Override
	public void onPause() {
		super.onPause();
		// The analytics agent is paused here, pairing with its onResume call.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Removes this activity from the pool that onCreate added it to.
		ActivityPoolControler.getInstance().removeActivity(
				this);
		super.onDestroy();
	}

	/**
	 * 添加或者取消关注
	 */
	private void addOrCancelAttention(Button btn, String url, User user) {
		try {
			// The sign is an MD5 of "userid=" plus the id, "sid=" plus the session id, then the
			// commonkey string. The same values go into the query.
			String sign = MD5Util.md5("userid=" + user.getUserId()
					+ "sid=" + getShareValue("sid") + getResourceValue(R.string.commonkey));
			String jsonStr = HttpUtil.getJSONData(url + "&userid="
					+ user.getUserId() + "&sid=" + getShareValue("sid")
					+ "&sign=" + sign);
			JSONObject j_root = new JSONObject(jsonStr);
			int resultCode = j_root.getInt("code");
			if (resultCode == 1) {
				// The handler set the text to "+" plus the attention label when the user was not
				// followed, so that text means this call was a follow. Any other text means it was
				// a cancel.
				if (btn.getText().toString()
						.equals("+" + getResourceValue(R.string.attention))) {
					alert(getResourceValue(R.string.attention)+ getResourceValue(R.string.success));
					// The worker is resubmitted so that the profile, with its follow state and fan
					// counts, is fetched again.
					executorService.submit(new GetTastRunnable());
					progressDialog.show();
				} else {
					alert(getResourceValue(R.string.cancel_attention) + getResourceValue(R.string.success));
					executorService.submit(new GetTastRunnable());
					progressDialog.show();
				}
			} else {
				// On failure the message is the button's current text followed by the failed
				// label.
				alert(btn.getText().toString() + getResourceValue(R.string.failed));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void mine(String title) {
		// Own-space frame: no back button or logo, and the right button opens settings after the
		// usual three navigation pushes.
		getMainFrameView().left_btn.setVisibility(View.GONE);
		getMainFrameView().logo_img.setVisibility(View.GONE);
		getMainFrameView().title_txt.setText(title);
		getMainFrameView().right_btn.setVisibility(View.VISIBLE);
		getMainFrameView().right_btn.setBackgroundResource(R.drawable.button);
		getMainFrameView().right_btn.setText(getResourceValue(R.string.string_setting));
		getMainFrameView().right_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TabMainActivity.backNavigation
						.add(MySpaceListActivity.class.getName());
				TabMainActivity.titleNavigation
						.add(getResources().getString(
								R.string.string_myspace));
				TabMainActivity.tempIds.add(userId);
				Intent toSettingListActivity = new Intent(
						MySpaceListActivity.this, SettingListActivity.class);
				addToMainView("toSettingListActivity",
						toSettingListActivity);
			}
		});
	}

	private void others(String title) {
		getMainFrameView().left_btn.setVisibility(View.VISIBLE);
		// The back button shows the last entry of titleNavigation, which must not be empty here or
		// get(size() - 1) throws.
		getMainFrameView().left_btn.setText(TabMainActivity.titleNavigation
				.get(TabMainActivity.titleNavigation.size() - 1));
		getMainFrameView().left_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				back(MySpaceListActivity.this);
			}
		});
		getMainFrameView().logo_img.setVisibility(View.GONE);
		getMainFrameView().title_txt.setText(title);
		getMainFrameView().right_btn.setVisibility(View.GONE);
	}

}
