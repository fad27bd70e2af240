/*
 * Shows one topic with its vote and a paged list of replies, and lets the user reply, vote, open
 * user spaces and share the topic. onCreate builds the header view and queues a GetTastRunnable;
 * the runnable fills topic and currentReplyTopicList off the main thread, then messages
 * GetTastHandler, which binds the header, builds the vote views, attaches or notifies the adapter
 * and sets the paging flags. A refresh calls clear() before queuing, so the next run reloads the
 * topic and starts again at page 1, while load-more only queues and reads the next page. Sharing
 * goes through toShare and toWeibo; the Sina flow leaves through the browser and resumes in
 * onResume, and the shared topic is kept in the static toShareTopics so toSendMessage can build
 * its text even when topic is null.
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
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.tortemex.wst.activity.BaseListActivity;
import com.tortemex.wst.activity.LoginActivity;
import com.tortemex.wst.activity.R;
import com.tortemex.wst.activity.ReplyTopicActivity;
import com.tortemex.wst.activity.SendMessageActivity;
import com.tortemex.wst.activity.TabMainActivity;
import com.tortemex.wst.component.PullToRefreshListView;
import com.tortemex.wst.component.PullToRefreshListView.OnLoadMoreListener;
import com.tortemex.wst.component.PullToRefreshListView.OnRefreshListener;
import com.tortemex.wst.component.VoteItemView;
import com.tortemex.wst.entity.Program;
import com.tortemex.wst.entity.Topic;
import com.tortemex.wst.entity.User;
import com.tortemex.wst.entity.Vote;
import com.tortemex.wst.entity.VoteItem;
import com.tortemex.wst.net.HttpUtil;
import com.tortemex.wst.util.ActivityPoolControler;
import com.tortemex.wst.util.AsyncImageLoader;
import com.tortemex.wst.util.AsyncImageLoader.ImageCallback;
import com.tortemex.wst.util.MD5Util;
import com.tortemex.wst.util.StringUtil;
import com.tortemex.wst.util.TimeUtil;
import com.tortemex.wst.util.weibo.renren.Renren;
import com.tortemex.wst.util.weibo.renren.RenrenAuthError;
import com.tortemex.wst.util.weibo.renren.RenrenAuthListener;
import com.tortemex.wst.util.weibo.sina.RequestToken;
import com.tortemex.wst.util.weibo.sina.Weibo;
import com.tortemex.wst.util.weibo.sina.WeiboException;
import com.mobclick.android.MobclickAgent;
import com.tencent.weibo.beans.OAuth;
import com.tencent.weibo.utils.Configuration;
import com.tencent.weibo.utils.OAuthClient;
import com.tencent.weibo.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Detail screen for one topic. The topic and its vote sit in a header view, with the replies paged
 * below it through pull-to-refresh and load-more. Network fetches run one at a time on a
 * one-thread pool and the UI is updated from GetTastHandler on the main thread.
 */
public class TopicDetailListActivity extends BaseListActivity {

	/**
	 * With one thread, queued fetch tasks run one after another in the order they were submitted.
	 */
	private static int THREADPOOL_SIZE =1;
	/**
	 * Static, so it outlives this instance; toShare keeps the current topic in it, and
	 * toSendMessage reads its first entry when topic is null.
	 */
	public static List<Topic> toShareTopics = new ArrayList<Topic>() ;
	/**
	 * The adapter holds this same list object; runs append each page to it and clear() empties it
	 * in place, so the adapter never needs a new list reference.
	 */
	private List<Topic> currentReplyTopicList =  new ArrayList<Topic>() ;
	/**
	 * Total reply count reported by the server; pageTotleCount is derived from it.
	 */
	private int topicTotleCount = 0 ;	
	/**
	 * 0 means not yet computed; the handler computes it only while on the first page, and clear()
	 * sets it back to 0.
	 */
	private int pageTotleCount = 0;
	/**
	 * Number of the last requested page: 0 before the first run, and incremented by each run
	 * before its reply request, so the first request asks for page 1.
	 */
	private int currentPage = 0;
	private int pageSize = 10;
	/**
	 * One of "init", "refresh" or "loadmore"; set before a run is queued and read by the handler
	 * to decide how the pull or list position is finished.
	 */
	private String eventType ="init";
	/**
	 * When true, the next run reloads the topic even if one is already loaded, then resets the
	 * flag.
	 */
	private boolean voteRefresh =false;
	
	private TextView more_topic;
	private RelativeLayout more_topic_layout;
	private int topicId;
	private PullToRefreshListView refreshListView;
	private TopicDetailListAdapter adapter;
	private TopicItemViewHolder tivHolder;
	private LinearLayout topicView;
	private LayoutInflater topicInflater;
	private Topic topic;
	private AsyncImageLoader asyncImageLoader;
	private ExecutorService executorService;
	/**
	 * Vote item names in item order, used as the choices of the vote dialog; index i matches
	 * voteItemViews[i] and the vote's item i.
	 */
	private CharSequence[] voteItemNames;
	/**
	 * Bar views for the vote, built once; doVote redraws them by index.
	 */
	private VoteItemView[] voteItemViews;
	private ProgressDialog progressDialog;
	private Renren renren;
	private Handler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this instance in the activity pool; onDestroy removes it again.
		ActivityPoolControler.getInstance().addActivity(this);
		setContentView(R.layout.topicdetail_listview_layout);

		// Spinner shown at the end of onCreate and dismissed by the handler on the first message.
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getResourceValue(R.string.wait));
		executorService = Executors.newFixedThreadPool(THREADPOOL_SIZE);
		asyncImageLoader = new AsyncImageLoader();
		// Topic id from the intent, 0 when absent; it is appended to both request URLs.
		topicId = getIntent().getIntExtra("id", 0);
		more_topic = (TextView)findViewById(R.id.more_topic);
		more_topic_layout = (RelativeLayout)findViewById(R.id.more_topic_layout);
		// Tapping the more-topics bar opens the login screen.
		more_topic_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toLogin();
			}
		});
		refreshListView = (PullToRefreshListView) getListView();
		refreshListView.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				// clear() must run before eventType is set, because clear() resets it to "init";
				// the cleared state makes the queued run fetch the topic again and restart from
				// page 1.
				clear();
				eventType ="refresh";
				executorService.submit(new GetTastRunnable());
			}
		});

		refreshListView.setOnLoadMoreListener(new OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				// Load-more keeps all state, so the run just advances currentPage and appends the
				// next page to the list.
				eventType ="loadmore";
				executorService.submit(new GetTastRunnable());
			}
		});

		refreshListView.setClickable(false);
		
		// 加载话题数据
		topicInflater = LayoutInflater.from(getApplicationContext());
		// The header is inflated once and its views cached in tivHolder; the handler rebinds them
		// after each run instead of inflating again.
		topicView = (LinearLayout) topicInflater.inflate(
				R.layout.topicdetail_listitem_topicinfo_layout, null);
		tivHolder = new TopicItemViewHolder();
		tivHolder.topicdetail_topicinfo_userhead_imgview = (ImageView) topicView
				.findViewById(R.id.topicdetail_topicinfo_userhead_imgview);
		tivHolder.topicdetail_topicinfo_vipmark_imgview = (ImageView) topicView
				.findViewById(R.id.topicdetail_topicinfo_vipmark_imgview);
		tivHolder.topicdetail_topicinfo_containimage_imgview = (ImageView)topicView
				.findViewById(R.id.topicdetail_topicinfo_containimage_imgview);
		tivHolder.topicdetail_topicinfo_containimage_viewpicbtn_imgview = (ImageView)topicView
				.findViewById(R.id.topicdetail_topicinfo_containimage_viewpicbtn_imgview);
		tivHolder.topicdetail_topicinfo_username_txtview = (TextView) topicView
				.findViewById(R.id.topicdetail_topicinfo_username_txtview);
		tivHolder.topicdetail_topicinfo_publishdate_txtview = (TextView) topicView
				.findViewById(R.id.topicdetail_topicinfo_publishdate_txtview);
		tivHolder.topicdetail_topicinfo_topicsubject_txtview = (TextView) topicView
				.findViewById(R.id.topicdetail_topicinfo_topicsubject_txtview);
		tivHolder.topicdetail_topicinfo_topiccontent_txtview = (TextView) topicView
				.findViewById(R.id.topicdetail_topicinfo_topiccontent_txtview);
		tivHolder.topicdetail_topicinfo_sharetopic_btn = (Button) topicView
				.findViewById(R.id.topicdetail_topicinfo_sharetopic_btn);
		// Opens the share choices; toShare asks for login first when no session id is stored.
		tivHolder.topicdetail_topicinfo_sharetopic_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				toShare();

			}
		});
		tivHolder.topicdetail_topicinfo_viewvoteinfo_relativelayout = (RelativeLayout) topicView
				.findViewById(R.id.topicdetail_topicinfo_viewvoteinfo_relativelayout);
		
		// Added before any adapter is set, so the topic header sits above the reply rows.
		refreshListView.addHeaderView(topicView);
		// Created on the main thread, so its messages are handled there; it must exist before the
		// first task is queued, because the task sends to it.
		handler = new GetTastHandler();
		executorService.submit(new GetTastRunnable());
		// The handler dismisses this after the first run, whether or not the fetch succeeded.
		progressDialog.show();
	}

	/**
	 * Loads the topic when it is missing or a vote refresh is asked for, then loads the next reply
	 * page, then sends an empty message to redraw. After an exception the message is sent as well,
	 * so the dialog closes and the pull completes with what was loaded.
	 */
	class GetTastRunnable implements Runnable
	{

		@Override
		public void run() 
		{
			try 
			{
				// topic is null on the first run and after clear(), so only those runs, or a vote
				// refresh, fetch it; if the topic request returns another code, topic stays null
				// and the next run tries again.
				if(topic==null||voteRefresh)
				{
					loadTopicInformationData();
					voteRefresh =false;
				}
				// Incremented before the request: the first run asks for page 1, and a load-more
				// after page 2 asks for page 3.
				currentPage++;
				loadReplyListData();
				// The message carries no data; the handler reads the shared fields directly.
				Message msg = handler.obtainMessage();
				handler.sendMessage(msg);
			}
			catch (Exception e) 
			{
				e.printStackTrace();
				handler.sendMessage(handler.obtainMessage());
			}
		}
	}

	/**
	 * Fetches the topic by id and builds topic with its vote, program and author; when code is not
	 * 1 nothing is assigned and topic keeps its previous value. Numeric fields arrive as strings
	 * and go through Integer.parseInt, so a non-numeric value throws, which ends the run in its
	 * catch block.
	 */
	private void loadTopicInformationData() throws Exception
	{
		String url= getResources().getString(R.string.getTopicInformationUrl)+topicId;
		String jsonStr = HttpUtil.getJSONData(url);
		JSONObject j_root = new JSONObject(jsonStr);
		if(Integer.parseInt(j_root.getString("code"))==1)
		{
			JSONObject j_TopicData = j_root.getJSONObject("data");
			topic = new Topic();
			topic.setTopicId(Integer.parseInt(j_TopicData.getString("postid")));
			topic.setTopicSubject(StringUtil.convertToUTF8(j_TopicData.getString("subject")));
			topic.setTopicContent(StringUtil.convertToUTF8(j_TopicData.getString("content")));
			// created_at is an integer timestamp, formatted with the data_format resource for
			// display.
			topic.setPublishDate(TimeUtil.getStandardTime(Integer.parseInt(j_TopicData.getString("created_at")),getResourceValue(R.string.data_format)));
			topic.setPostUrl(j_TopicData.getString("posturl"));
			// Any positive haveimg marks the topic as having an image; 0 or a negative value marks
			// it as having none.
			if(j_TopicData.getString("haveimg")!=null&&Integer.parseInt(j_TopicData.getString("haveimg"))>0)
			{
				topic.setHaveImg(1);
				topic.setImgURl(j_TopicData.getString("picpath").replace("\\", ""));
			}
			else
			{
				topic.setHaveImg(0);
			}
			// The vote is read from voteinfo only when the data has no "havevote" key; when that
			// key is present the topic is marked as having no vote.
			if(!j_TopicData.has("havevote"))
			{
				topic.setHaveVote(1);
				Vote v = new Vote();
				JSONObject j_voteInfo = j_TopicData.getJSONObject("voteinfo");
				v.setVoteId(Integer.parseInt(j_voteInfo.getString("voteid")));
				v.setVoteSubject(StringUtil.convertToUTF8(j_voteInfo.getString("votesubject")));
				v.setVoteCount(Integer.parseInt(j_voteInfo.getString("count")));
				// The vote's date is taken from the topic's own created_at.
				v.setVoteCreateDate(TimeUtil.getStandardTime(Integer.parseInt(j_TopicData.getString("created_at")),getResourceValue(R.string.data_format)));
				// A missing "voted" key or a value of 0 or less counts as not voted; the handler
				// disables the vote button only for a vote already cast.
				if(j_voteInfo.has("voted"))
				{
					if(j_voteInfo.getInt("voted")>0)
						v.setVoted(true);
					else
						v.setVoted(false);
				}
				else
					v.setVoted(false);
				if(j_voteInfo.getJSONArray("itemlist")!=null)
				{
					JSONArray j_Items = j_voteInfo.getJSONArray("itemlist");
					// Items are added in server order, and that order becomes the index shared by
					// the dialog choices, the bar views and doVote.
					for(int i=0;i<j_Items.length();i++)
					{
						JSONObject item = (JSONObject)j_Items.get(i);
						VoteItem vi = new VoteItem();
						vi.setItemId(Integer.parseInt(item.getString("itemid")));
						vi.setItemName(StringUtil.convertToUTF8(item.getString("itemname")));
						vi.setItemCountByVoter(Integer.parseInt(item.getString("count")));
						v.addVoteItem(vi);
					}
				}
				topic.setVote(v);
			}
			else
			{
				topic.setHaveVote(0);
			}
			Program p= new Program();
			p.setProgramName(StringUtil.convertToUTF8(j_TopicData.getString("programname")));
			p.setProgramId(j_TopicData.getString("programid"));
			topic.setProgram(p);
			User u = new User();
			u.setUserId(Integer.parseInt(j_TopicData.getString("userid")));
			u.setUserName(StringUtil.convertToUTF8(j_TopicData.getString("username")));
			u.setUserImageUrl(j_TopicData.getString("userpic").replace("\\",""));
			// VIP only for the exact string "1"; any other value, such as "0" or "2", counts as
			// not VIP.
			if(j_TopicData.getString("vip").equals("1"))
			{
				u.setIsVIP(1);
			}
			else
			{
				u.setIsVIP(0);
			}
			topic.setUser(u);
		}
	}
	
	/**
	 * Fetches page currentPage with pageSize replies and appends each to currentReplyTopicList;
	 * with a code other than 1, or an empty data array, nothing is added.
	 */
	private void loadReplyListData() throws Exception
	{
		String url = getResources().getString(R.string.getReplyTopicListUrl)+topicId
		+"&page="+currentPage+"&percount="+pageSize;
		String jsonStr = HttpUtil.getJSONData(url);
		JSONObject j_root = new JSONObject(jsonStr);
		if(Integer.parseInt(j_root.getString("code"))==1)
		{
			// Simply keeps topicTotleCount equal to the server's current total.
			if(topicTotleCount!=Integer.parseInt(j_root.getString("totalCount")))
				topicTotleCount =Integer.parseInt(j_root.getString("totalCount"));
			JSONArray replyList = j_root.getJSONArray("data");
			if(replyList!=null&&replyList.length()>0)
			{
				for(int i=0;i<replyList.length();i++)
				{
					JSONObject j_reply =(JSONObject)replyList.get(i);
					Topic replyTopic = new Topic();
					replyTopic.setTopicContent(StringUtil.convertToUTF8(j_reply.getString("content")));
					replyTopic.setTopicId(Integer.parseInt(j_reply.getString("replyid")));
					// Formatted with data2_format, which the next lines treat as a date part and a
					// time part separated by ";".
					String time = TimeUtil.getStandardTime(Integer.parseInt(j_reply.getString("created_at")),getResourceValue(R.string.data2_format));
					String[] dts=  time.split(";");
					if(dts!=null)
					{
						// If the date part equals today's date in data1_format, the reply shows
						// the today text plus the time part; otherwise date and time are joined by
						// a space. The format must yield at least two parts, or reading dts[1]
						// throws and the run ends in its catch block.
						if(dts[0].equals(TimeUtil.getStandardNowDate(getResourceValue(R.string.data1_format))))
						{
							time= getResourceValue(R.string.today)+" "+dts[1];
						}
						else
						{
							time= dts[0]+" "+dts[1];
						}
					}
					replyTopic.setPublishDate(time);
					User u = new User();
					u.setUserId(Integer.parseInt(j_reply.getString("userid")));
					u.setUserName(StringUtil.convertToUTF8(j_reply.getString("username")));
					u.setUserImageUrl( j_reply.getString("userpic").replace("\\",""));
					if(j_reply.getString("vip").equals("1"))
					{
						u.setIsVIP(1);
					}
					else
					{
						u.setIsVIP(0);
					}
					replyTopic.setUser(u);
					// Appended on the pool thread; rows already bound by the adapter only show the
					// new entries after the handler's notifyDataSetChanged.
					currentReplyTopicList.add(replyTopic);
				}
			}
		}
	}
	
	/**
	 * Handles every message from a run, successful or not, and rebuilds the screen from the shared
	 * fields: title bar, topic header, vote views, adapter and paging flags.
	 */
	class GetTastHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg) 
		{
			// Only the first run shows the dialog, so later messages find it already closed.
			if (progressDialog.isShowing())
				progressDialog.dismiss();
			
			// The back button's text is the last entry of TabMainActivity.titleNavigation.
			getMainFrameView().left_btn.setVisibility(View.VISIBLE);
			getMainFrameView().left_btn
			.setText(TabMainActivity.titleNavigation.get(TabMainActivity.titleNavigation.size()-1));
			getMainFrameView().left_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					back(TopicDetailListActivity.this);
				}
			});
			getMainFrameView().logo_img.setVisibility(View.GONE);
			getMainFrameView().title_txt.setText(getResourceValue(R.string.topic));
			getMainFrameView().right_btn.setVisibility(View.VISIBLE);
			getMainFrameView().right_btn.setBackgroundResource(R.drawable.button);
			getMainFrameView().right_btn.setText(getResourceValue(R.string.string_replytopic));
			getMainFrameView().right_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Replying needs a stored sid and userid; each navigation path in this class
					// pushes one entry onto each of backNavigation, titleNavigation and tempIds,
					// then opens its screen, here with isUserOwn true for a reply to the topic
					// itself.
					if(getShareValue("sid")!=null&&getShareValue("userid")!=null)
					{
						TabMainActivity.backNavigation.add(TopicDetailListActivity.class.getName());
						// Falls back to the generic topic title when the topic has not loaded.
						TabMainActivity.titleNavigation.add(topic != null ? topic.getProgram().getProgramName() : getResourceValue(R.string.topic));
						TabMainActivity.tempIds.add(topicId);
						Intent toReplyTopicActivity = new Intent(TopicDetailListActivity.this,ReplyTopicActivity.class);
						toReplyTopicActivity.putExtra("id", getIntent().getIntExtra("id", 0));
						toReplyTopicActivity.putExtra("name", getIntent().getStringExtra("name"));
						toReplyTopicActivity.putExtra("isUserOwn", true);
						addToMainView("toReplyTopicActivity", toReplyTopicActivity);	
					}
					else
					{
						toLogin();
					}
				}
			});
			
			// topic is null when its request failed or returned another code; the header then
			// stays unbound and only the list and paging are updated.
			if (topic!=null)
			{
				// A non-null return is shown at once; on null the placeholder is shown and the
				// callback sets the image on the view when it arrives.
				Drawable userhead_cachedImage = asyncImageLoader
						.loadDrawable(topic.getUser().getUserImageUrl(),
								tivHolder.topicdetail_topicinfo_userhead_imgview,
								new ImageCallback() {

									@Override
									public void imageLoaded(
											Drawable imageDrawable,
											ImageView imageView, String imageUrl) {
										imageView
												.setImageDrawable(imageDrawable);
									}
								});
				if (userhead_cachedImage == null) {
					tivHolder.topicdetail_topicinfo_userhead_imgview.setImageResource(R.drawable.userhead);
				} else {
					tivHolder.topicdetail_topicinfo_userhead_imgview.setImageDrawable(userhead_cachedImage);
				}
				tivHolder.topicdetail_topicinfo_userhead_imgview
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Opening the author's space needs a non-empty sid and userid;
								// otherwise the login screen opens.
								if(getShareValue("sid")!=null&&getShareValue("sid").length()>0&&getShareValue("userid")!=null&&getShareValue("userid").length()>0)
								{
									TabMainActivity.backNavigation.add(TopicDetailListActivity.class.getName());
									TabMainActivity.titleNavigation.add(getIntent().getStringExtra("name"));
									TabMainActivity.tempIds.add(topicId);
									Intent toMySpaceListActivity = new Intent(TopicDetailListActivity.this,
											MySpaceListActivity.class);
									toMySpaceListActivity.putExtra("name", topic.getUser().getUserName()+getResourceValue(R.string.whose_space));
									toMySpaceListActivity.putExtra("isFollow", topic.getUser().isFollow());
									toMySpaceListActivity.putExtra("id", topic.getUser().getUserId());
									addToMainView("toMySpaceListActivity", toMySpaceListActivity);
								}
								else
								{
									toLogin();
								}
							}
						});
				// Label built from a literal prefix, the program name and the topic text.
				more_topic.setText("更多"+topic.getProgram().getProgramName()+getResourceValue(R.string.topic));
				tivHolder.topicdetail_topicinfo_username_txtview.setText(topic
						.getUser().getUserName());
				if (topic.getUser().getIsVIP() == 1) {
					tivHolder.topicdetail_topicinfo_vipmark_imgview
							.setVisibility(View.VISIBLE);
				} else {
					tivHolder.topicdetail_topicinfo_vipmark_imgview
							.setVisibility(View.GONE);
				}
				tivHolder.topicdetail_topicinfo_publishdate_txtview
						.setText(topic.getPublishDate());
				// Without an image the image view keeps the visibility from its layout and the
				// text widths are left unchanged.
				if (topic.getHaveImg() == 1) {
					Drawable mypic_cachedImage = asyncImageLoader
							.loadDrawable(
									topic.getImgURl(),
									tivHolder.topicdetail_topicinfo_containimage_imgview,
									new ImageCallback() {

										@Override
										public void imageLoaded(
												Drawable imageDrawable,
												ImageView imageView,
												String imageUrl) {
											imageView
													.setImageDrawable(imageDrawable);
										}
									});
					if (mypic_cachedImage == null) {
						tivHolder.topicdetail_topicinfo_containimage_imgview.setImageResource(R.drawable.image_loading);
					} else {
						tivHolder.topicdetail_topicinfo_containimage_imgview.setImageDrawable(mypic_cachedImage);
					}
					// Shows whatever the image view holds at the moment of the tap, which is the
					// loading placeholder if the download has not finished.
					tivHolder.topicdetail_topicinfo_containimage_imgview.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							AlertDialog.Builder showImage = new  AlertDialog.Builder(TopicDetailListActivity.this);
							ImageView img=new ImageView(TopicDetailListActivity.this);
							img.setImageDrawable(tivHolder.topicdetail_topicinfo_containimage_imgview.getDrawable());
							showImage.setView(img);
							showImage.setNegativeButton(getResourceValue(R.string.close), null);
							showImage.create().show();
						}
					});
					tivHolder.topicdetail_topicinfo_containimage_imgview
							.setVisibility(View.VISIBLE);
					// Subject and content are fixed at 250 pixels wide whenever an image is shown.
					tivHolder.topicdetail_topicinfo_topicsubject_txtview
							.setWidth(250);
					tivHolder.topicdetail_topicinfo_topiccontent_txtview
							.setWidth(250);
				}
				tivHolder.topicdetail_topicinfo_topicsubject_txtview
						.setText(topic.getTopicSubject());
				tivHolder.topicdetail_topicinfo_topiccontent_txtview
						.setText(topic.getTopicContent());

				// The vote views are built once; later loads find them in place and add none.
				if (topic.getHaveVote() == 1 && tivHolder.topicdetail_topicinfo_viewvoteinfo_relativelayout.getChildCount() == 0) {
					final Vote vote = topic.getVote();
					final List<VoteItem> voteItems = vote.getVoteItems();
					voteItemNames = new CharSequence[voteItems.size()];
					voteItemViews = new VoteItemView[voteItems.size()];
					LayoutParams[] r_layoutParamses = new LayoutParams[voteItems
							.size()];
					// With an empty item list nothing is added, so the child count stays 0 and
					// this block is tried again on the next message.
					if (vote != null && voteItems != null
							&& voteItems.size() > 0) {
						for (int i = 0; i < voteItems.size(); i++) {
							VoteItem vi = voteItems.get(i);
							voteItemNames[i] = vi.getItemName();
							// The item's share of the total: 3 of 12 votes gives 0.25, and a total
							// of 0 gives 0 rather than a division by zero.
							double votePoint = 0;
							if (vote.getVoteCount() == 0)
								votePoint = 0;
							else
								votePoint = (double) vi.getItemCountByVoter()
										/ vote.getVoteCount();
							// Cycles through three colours: items 0, 1 and 2 use indexes 0, 1 and
							// 2, and item 4 uses 4 % 3 = 1.
							int color = 0;
							if (i < 3)
								color = i;
							else
								color = i % 3;
							voteItemViews[i] = new VoteItemView(
									TopicDetailListActivity.this, vi
											.getItemName(), vi
											.getItemCountByVoter(), votePoint,
									colors[color]);
							// Ids from 70 upward let each bar be placed BELOW the previous one by
							// id.
							voteItemViews[i].setId(i + 70);
							r_layoutParamses[i] = new RelativeLayout.LayoutParams(
									290, 22);
							// The first bar anchors to the layout's top left with a top margin of
							// 20 and a left margin of 15; each later bar sits 10 below the
							// previous one, aligned to its left edge.
							if (i == 0) {
								r_layoutParamses[i].addRule(
										RelativeLayout.ALIGN_PARENT_TOP,
										RelativeLayout.TRUE);
								r_layoutParamses[i].addRule(
										RelativeLayout.ALIGN_PARENT_LEFT,
										RelativeLayout.TRUE);
								r_layoutParamses[i].topMargin = 20;
								r_layoutParamses[i].leftMargin = 15;
							} else {
								r_layoutParamses[i].addRule(
										RelativeLayout.BELOW,
										voteItemViews[i - 1].getId());
								r_layoutParamses[i].addRule(
										RelativeLayout.ALIGN_LEFT,
										voteItemViews[i - 1].getId());
								r_layoutParamses[i].topMargin = 10;
							}
							tivHolder.topicdetail_topicinfo_viewvoteinfo_relativelayout
									.addView(voteItemViews[i],
											r_layoutParamses[i]);
						}
						final Button vote_btn = new Button(
								TopicDetailListActivity.this);
						// Fixed ids: the info text is positioned against the button by id 90, and
						// doVote finds the info text by id 91.
						vote_btn.setId(90);
						vote_btn.setText(getResourceValue(R.string.vote));
						vote_btn.setBackgroundResource(R.drawable.watching_btn);
						vote_btn.setTextColor(Color.WHITE);
						// A vote already cast leaves the button disabled with no listener.
						if (vote.isVoted())
							vote_btn.setEnabled(false);
						else {
							vote_btn.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									// The session id is read at click time, so a login made after
									// the view was built is used.
									final String sid = getShareValue("sid");
									if (sid == null || sid.length() == 0) {
										toLogin();
									} else {
										new AlertDialog.Builder(
												TopicDetailListActivity.this)
												.setTitle(
														getResourceValue(R.string.vote_options))
												.setItems(
														voteItemNames,
														new android.content.DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																// which is the index of the chosen name, and
																// voteItemNames was filled in the same order as
																// voteItems.
																VoteItem vi = voteItems
																		.get(which);
																doVote(vote
																		.getVoteId(),
																		vi.getItemId(),
																		sid);
															}
														}).show();
									}
								}
							});
						}
						TextView voteInfo = new TextView(
								TopicDetailListActivity.this);
						voteInfo.setId(91);
						// The total voter count sits in a coloured font span between the all and
						// person texts; doVote rebuilds the same text with the new total.
						voteInfo.setText(Html
								.fromHtml(getResourceValue(R.string.all)
										+ "<font color='#901d22'>"
										+ vote.getVoteCount() + "</font>"
										+ getResourceValue(R.string.person)
										+ getResourceValue(R.string.add_vote)));

						RelativeLayout.LayoutParams lp_vote_btn = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.WRAP_CONTENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT);
						// The button goes below the last bar and aligned to its left edge; the
						// info text sits to the button's right, aligned to its bottom.
						lp_vote_btn.addRule(RelativeLayout.BELOW,
								voteItemViews[voteItems.size() - 1].getId());
						lp_vote_btn
								.addRule(RelativeLayout.ALIGN_LEFT,
										voteItemViews[voteItems.size() - 1]
												.getId());
						lp_vote_btn.topMargin = 20;
						RelativeLayout.LayoutParams lp_voteInfo = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.WRAP_CONTENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT);
						lp_voteInfo.addRule(RelativeLayout.ALIGN_BOTTOM,
								vote_btn.getId());
						lp_voteInfo.addRule(RelativeLayout.RIGHT_OF,
								vote_btn.getId());
						lp_voteInfo.leftMargin = 10;

						tivHolder.topicdetail_topicinfo_viewvoteinfo_relativelayout
								.addView(vote_btn, lp_vote_btn);
						tivHolder.topicdetail_topicinfo_viewvoteinfo_relativelayout
								.addView(voteInfo, lp_voteInfo);
						tivHolder.topicdetail_topicinfo_viewvoteinfo_relativelayout
								.setVisibility(View.VISIBLE);
					}
				}
			}
			// Later pages notify the attached adapter, which reads the same list; the first page
			// attaches a new one.
			if(currentPage>1)
				adapter.notifyDataSetChanged();
			else
			{
				adapter = new TopicDetailListAdapter(
						TopicDetailListActivity.this, currentReplyTopicList);
				refreshListView.setAdapter(adapter);
			}
			// Page count is the ceiling of total / pageSize: 23 replies give 3 pages, 20 give 2
			// and 0 give 0. Load-more is switched on only for more than one page.
			if(currentPage<=1&&pageTotleCount==0)
			{
				pageTotleCount = (topicTotleCount % pageSize == 0 ? topicTotleCount / pageSize
						: (topicTotleCount / pageSize + 1));
				if (pageTotleCount > 1) {
					refreshListView.setLoadMoreEnable(true);
				}
			}
			// Switches load-more off once the last page is loaded; with one page it was never
			// switched on, and with 0 pages currentPage 1 never equals it.
			if(pageTotleCount!=1&&currentPage==pageTotleCount)
			{
				refreshListView.setLoadMoreEnable(false);
			}
			// Fewer than 4 rows turn pull-to-refresh off.
			if (currentReplyTopicList.size() < 4)
					refreshListView.setRefreshEnable(false);
			
			if(eventType.equals("refresh"))
			{
				refreshListView.onRefreshComplete();
				refreshListView.setSelection(1);
			}
			else if(eventType.equals("loadmore"))
			{
				// Position of the first new row: after page 2 with pageSize 10 it is (2-1)*10+1 =
				// 11.
				refreshListView.setLastCountPosition((currentPage-1)*pageSize+1);
			}
			
			// The colour is fully transparent, and the alpha of 0 keeps the background invisible.
			more_topic_layout.setBackgroundColor(Color.TRANSPARENT);
			more_topic_layout.getBackground().setAlpha(0);
		}
	}
	

	/**
	 * Signs the request with an MD5 of the parameters in alphabetical key order followed by the
	 * commonkey resource: itemId 5, sid "s" and voteId 7 give "itemid=5sid=svoteid=7" plus that
	 * key. On code 1 it shows success and redraws the counts in place without reloading; otherwise
	 * it shows the server's data text. Any exception is only printed.
	 */
	public void doVote(int voteId, int itemId, String sid) {
		try {
			StringBuilder md5Str = new StringBuilder();
			md5Str.append("itemid=").append(itemId).append("sid=").append(sid)
					.append("voteid=").append(voteId)
					.append(getResourceValue(R.string.commonkey));
			md5Str = new StringBuilder(MD5Util.md5(md5Str.toString()));
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("itemid", Integer.toString(itemId)));
			params.add(new BasicNameValuePair("sid", sid));
			params.add(new BasicNameValuePair("voteid", Integer.toString(voteId)));
			params.add(new BasicNameValuePair("sign", md5Str.toString()));
			String jsonStr = HttpUtil.postByParams(getResourceValue(R.string.getDoVoteUrl), params);
			JSONObject jo = new JSONObject(jsonStr);
			if (jo.getInt("code") == 1) {
				alert(getResourceValue(R.string.vote_success));
				Vote v = topic.getVote();
				// b is the new total, counting this vote.
				int b = v.getVoteCount() + 1;
				int childviewsize = tivHolder.topicdetail_topicinfo_viewvoteinfo_relativelayout
						.getChildCount();
				// Finds the info text among the layout's children by id 91 and rewrites it with
				// the new total.
				if (childviewsize > 0) {
					for (int i = 0; i < childviewsize; i++) {
						if (tivHolder.topicdetail_topicinfo_viewvoteinfo_relativelayout
								.getChildAt(i) instanceof TextView) {
							if (tivHolder.topicdetail_topicinfo_viewvoteinfo_relativelayout
									.getChildAt(i).getId() == 91) {
								TextView voteInfo = (TextView) tivHolder.topicdetail_topicinfo_viewvoteinfo_relativelayout
										.getChildAt(i);
								voteInfo.setText(Html
										.fromHtml(getResourceValue(R.string.all)
												+ "<font color='#901d22'>" + b
												+ "</font>"
												+ getResourceValue(R.string.person)
												+ getResourceValue(R.string.add_vote)));
							}
						}
					}
				}
				// Bars are indexed like the items: the chosen item gets its count plus one and
				// each bar gets its share of b, so counts 3 and 9 of 12, voting for the first,
				// give 4/13 ≈ 0.31 and 9/13 ≈ 0.69.
				for (int x = 0; x < v.getVoteItems().size(); x++) {
					VoteItem vi = v.getVoteItems().get(x);
					int a;
					if (itemId == vi.getItemId())
						a = vi.getItemCountByVoter() + 1;
					else
						a = vi.getItemCountByVoter();
					v.setVoteCount(b);
					double votePoint = (double) a / b;
					voteItemViews[x].drawChanged(a, votePoint);
				}
			} else {
				alert(jo.getString("data"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Needs a session id; opens the reply screen for a result with request code 0, naming the
	 * topic's author, and onActivityResult only passes the result on to super.
	 */
	public void toReply()
	{
		String sid = this.getShareValue("sid");
		if (sid == null || sid.length() == 0) 
		{
			toLogin();
		}
		else 
		{
			Intent toRePlyIntent = new Intent(TopicDetailListActivity.this,
					ReplyTopicActivity.class);
			toRePlyIntent.putExtra("id", topicId);
			toRePlyIntent.putExtra("replyWho", topic.getUser().getUserName());
			startActivityForResult(toRePlyIntent, 0);
		}
	}

	/**
	 * Needs a session id; stores the current topic in toShareTopics and offers the share choices,
	 * where indexes 0 to 2 go to toWeibo and 3 and 4 send the same text by mail or SMS.
	 */
	public void toShare() {
		String sid = this.getShareValue("sid");
		if (sid == null || sid.length() == 0) 
		{
			toLogin();
		}
		else 
		{
			// Clearing first keeps one entry, so get(0) in toSendMessage returns the topic this
			// class shared last.
			if(toShareTopics.size()>0)
			{
				toShareTopics.clear();
			}
			toShareTopics.add(topic);
			CharSequence[] shareItemNames = getResources().getStringArray(
					R.array.shareItemNames);
			new AlertDialog.Builder(TopicDetailListActivity.this).setTitle(
					getResourceValue(R.string.share_title)).setItems(
					shareItemNames,
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								toWeibo(0);
								break;
							case 1:
								toWeibo(1);
								break;
							case 2:
								toWeibo(2);
								break;
							case 3:
								// Text format: "【", the shared text, "#", program name, "#", the
								// topic text, "】", then the subject followed directly by the post
								// URL.
								toMail("【"
										+ getResourceValue(R.string.shared)
										+ "#"
										+ topic.getProgram().getProgramName()
										+ "#" + getResourceValue(R.string.topic)
										+ "】" + topic.getTopicSubject()
										+ topic.getPostUrl());
								break;
							case 4:
								toSMS("【"
										+ getResourceValue(R.string.shared)
										+ "#"
										+ topic.getProgram().getProgramName()
										+ "#" + getResourceValue(R.string.topic)
										+ "】" + topic.getTopicSubject()
										+ topic.getPostUrl());
								break;
							}
						}
					}).show();
		}
	}

	/**
	 * 0 is Sina, 1 QQ and 2 Renren; Sina and QQ authorise only while no token string is stored,
	 * while Renren authorises on every share. The tag passed to SendMessageActivity is "Sina",
	 * "Tx" or "Rr".
	 */
	private void toWeibo(int who) {

		switch (who) {
		case 0:
			if (getShareValue("sina_accesstoken") == null)
				toSina();
			else
				toSendMessage("Sina");
			break;
		case 1:
			if (getShareValue("qq_accesstoken") == null)
				toQQ();
			else
				toSendMessage("Tx");
			break;
		case 2:
			toRenRen("Rr");
			break;

		}
	}

	// 人人网授权
	private void toRenRen(final String who) {
		// A new client is built on each share, and a completed authorisation goes straight on to
		// the send screen.
		renren = new Renren(
				"YOUR_RENREN_API_KEY",// apiKey
				"YOUR_RENREN_SECRET_KEY",// secretKey
				"YOUR_RENREN_APP_ID", this);
		RenrenAuthListener listener = new RenrenAuthListener() {
			@Override
			public void onComplete(Bundle values) {
				toSendMessage(who);
			}

			@Override
			public void onRenrenAuthError(RenrenAuthError renrenAuthError) {
				// 授权失败时，会回调该函数
				handler.post(new Runnable() {

					@Override
					public void run() {

						Toast.makeText(TopicDetailListActivity.this,
								getResourceValue(R.string.author_failed),
								Toast.LENGTH_SHORT).show();
					}
				});
			}

			// Cancelling login or authorisation just ends the share with no message.
			@Override
			public void onCancelLogin() {
			}

			@Override
			public void onCancelAuth(Bundle values) {
			}
		};
		renren.authorize(TopicDetailListActivity.this, listener);
	}

	private void toSina() {
		Weibo sina_weibo = Weibo.getInstance();
		try {
			// The request token is tied to the callback URL; onResume takes up a returned URI
			// whose host is TopicShareToSinaWeiboActivity and finishes the exchange.
			RequestToken requestToken = sina_weibo.getRequestToken(
					TopicDetailListActivity.this,
					Weibo.TOPIC_SHARE_CALL_BACK_URL);
			Uri uri = Uri.parse(Weibo.URL_AUTHENTICATION + "?"
					+ "display=wap2.0&oauth_token=" + requestToken.getToken()
					+ "&from=weishitong");
			Intent to = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(to);
		} catch (WeiboException e) {
			e.printStackTrace();
		}
	}

	private void toQQ() {
		try {
			// The Wi-Fi address, as dotted text, is put into the QQ library's Configuration before
			// the token request.
			WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			int ipAddress = wifiInfo.getIpAddress();
			Configuration.wifiIp = Utils.intToIp(ipAddress);
			OAuth oauth = new OAuth("topicsharewst://TopicShareToQQWeiboActivity");
			OAuthClient qq_weibo = new OAuthClient();
			oauth = qq_weibo.requestToken(oauth);
			// Status 1 means the request failed: only a console line is written and no token is
			// stored.
			if (oauth.getStatus() == 1) {
				System.out.println("Get Request Token failed!");
			} else {
				String oauth_token = oauth.getOauth_token();
				// Stored as "token;secret". Once it is set, toWeibo sends the message directly the
				// next time.
				setShareValue("qq_accesstoken", oauth_token + ";"
						+ oauth.getOauth_token_secret());
				// Sends the user to the QQ authorise page in the browser, carrying the request
				// token.
				String url = "http://open.t.qq.com/cgi-bin/authorize?oauth_token="
						+ oauth_token;
				Log.d("QWeibo4Android", "AndroidExample url = " + url);
				Uri uri = Uri.parse(url);
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the share text from topic, or from toShareTopics' first entry when topic is null, and
	 * opens SendMessageActivity with the tag and navigation extras taken from this activity's
	 * intent.
	 */
	private void toSendMessage(String who) {
		Intent to = new Intent(TopicDetailListActivity.this,
				SendMessageActivity.class);
		to.putExtra("type", "share");
		to.putExtra("who", who);
		if(topic==null)
		{
			// The field itself is set, so topic stays non-null for later shares on this instance.
			topic = toShareTopics.get(0);
		}
		to.putExtra("message",
				"【" + getResourceValue(R.string.shared) + "#"
						+ topic.getProgram().getProgramName() + "#"
						+ getResourceValue(R.string.topic) + "】"
						+ topic.getTopicSubject() + topic.getPostUrl());
		to.putExtra("id", topicId);
		to.putExtra("name", getResourceValue(R.string.topic));
		to.putExtra("lastNavigation", getIntent().getStringExtra("lastNavigation"));
		to.putExtra("currentNavigation", getResources().getString(R.string.navigation_topic_detail));
		to.putExtra("parentTabName",getIntent().getStringExtra("parentTabName"));
		startActivity(to);
	}

	/**
	 * Resets to first-run state: empties the shared reply list in place, nulls topic so the next
	 * run fetches it, and zeroes the totals, page count and current page. The vote views stay in
	 * the header, so a reload does not build them again.
	 */
	private void clear()
	{
		if (currentReplyTopicList != null && currentReplyTopicList.size() > 0)
		{
			currentReplyTopicList.clear();
		}
		if (topic != null) 
		{
			topic = null;
		}
		eventType ="init";
		topicTotleCount =0 ;	
		pageTotleCount =0;
		currentPage = 0;
	}
	
	// 转到登陆页面
	private void toLogin() {
		Intent i = new Intent(TopicDetailListActivity.this, LoginActivity.class);
		startActivity(i);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back is handled by getParent()'s onKeyDown; other keys take the default path.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	        return getParent().onKeyDown(keyCode, event);
	    }
	    return super.onKeyDown(keyCode, event);
	}

	/**
	 * Reads the shared reply list directly, so each position maps one to one onto
	 * currentReplyTopicList.
	 */
	class TopicDetailListAdapter extends BaseAdapter {

		private List<Topic> replyList;
		private LayoutInflater replyContentInflater;

		public TopicDetailListAdapter(Context context, List<Topic> replyList) {
			this.replyList = replyList;
			this.replyContentInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return replyList.size();
		}

		@Override
		public Object getItem(int position) {
			return replyList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the item id; the reply's own id goes into the row's tag
			// instead.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Topic reply = replyList.get(position);
			// A new row is inflated on every call and convertView is not reused, so each row
			// starts from the layout's defaults with fresh listeners.
			View view = replyContentInflater.inflate(
					R.layout.topicdetail_listitem_reply_topicinfo_layout, null);
			ReplyItemViewHolder rivHolder = new ReplyItemViewHolder();
			rivHolder.topicdetail_reply_topicinfo_userhead_imgview = (ImageView) view
					.findViewById(R.id.topicdetail_reply_topicinfo_userhead_imgview);
			rivHolder.topicdetail_reply_topicinfo_vipmark_imgview = (ImageView) view
					.findViewById(R.id.topicdetail_reply_topicinfo_vipmark_imgview);
			rivHolder.topicdetail_reply_topicinfo_btn = (Button) view
					.findViewById(R.id.reply_topic_btn);
			rivHolder.topicdetail_reply_topicinfo_username_txtview = (TextView) view
					.findViewById(R.id.topicdetail_reply_topicinfo_username_txtview);
			rivHolder.topicdetail_reply_topicinfo_publishdate_txtview = (TextView) view
					.findViewById(R.id.topicdetail_reply_topicinfo_publishdate_txtview);
			rivHolder.topicdetail_reply_topicinfo_topicsubject_txtview = (TextView) view
					.findViewById(R.id.topicdetail_reply_topicinfo_topicsubject_txtview);
			Drawable _cachedImage = asyncImageLoader.loadDrawable(reply
					.getUser().getUserImageUrl(),
					rivHolder.topicdetail_reply_topicinfo_userhead_imgview,
					new ImageCallback() {
						@Override
						public void imageLoaded(Drawable imageDrawable,
								ImageView imageView, String imageUrl) {
							imageView.setImageDrawable(imageDrawable);
						}
					});
			if (_cachedImage == null) {
				rivHolder.topicdetail_reply_topicinfo_userhead_imgview
						.setImageResource(R.drawable.userhead);
			} else {
				rivHolder.topicdetail_reply_topicinfo_userhead_imgview
						.setImageDrawable(_cachedImage);
			}
			rivHolder.topicdetail_reply_topicinfo_userhead_imgview
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if(getShareValue("sid")!=null&&getShareValue("sid").length()>0&&getShareValue("userid")!=null&&getShareValue("userid").length()>0)
							{
								TabMainActivity.backNavigation.add(TopicDetailListActivity.class.getName());
								TabMainActivity.titleNavigation.add(getIntent().getStringExtra("name"));
								TabMainActivity.tempIds.add(topicId);
								Intent toMySpaceListActivity = new Intent(TopicDetailListActivity.this,
										MySpaceListActivity.class);
								toMySpaceListActivity.putExtra("name", reply.getUser().getUserName()+getResourceValue(R.string.whose_space));
								toMySpaceListActivity.putExtra("id", reply.getUser().getUserId());
								addToMainView("toMySpaceListActivity", toMySpaceListActivity);
							}
							else
							{
								toLogin();
							}
						}
					});
			rivHolder.topicdetail_reply_topicinfo_username_txtview.setText(reply
					.getUser().getUserName());
			rivHolder.topicdetail_reply_topicinfo_publishdate_txtview
					.setText(reply.getPublishDate());
			// Only VISIBLE is set; since each row is freshly inflated, a non-VIP row keeps the
			// mark's visibility from the layout.
			if (reply.getUser().getIsVIP() == 1) {
				rivHolder.topicdetail_reply_topicinfo_vipmark_imgview
						.setVisibility(View.VISIBLE);
			}
			rivHolder.topicdetail_reply_topicinfo_btn
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Replying to a reply passes the reply author's name and id with
							// isUserOwn false; the topic id and name still come from this
							// activity's intent.
							if(getShareValue("sid")!=null&&getShareValue("sid").length()>0&&getShareValue("userid")!=null&&getShareValue("userid").length()>0)
							{
								TabMainActivity.backNavigation.add(TopicDetailListActivity.class.getName());
								TabMainActivity.titleNavigation.add(getResources().getString(R.string.topic));
								TabMainActivity.tempIds.add(topicId);
								Intent toReplyTopicActivity = new Intent(TopicDetailListActivity.this,
										ReplyTopicActivity.class);
								toReplyTopicActivity.putExtra("name", getIntent().getStringExtra("name"));
								toReplyTopicActivity.putExtra("id", getIntent().getIntExtra("id",0));
								toReplyTopicActivity.putExtra("replyUserName",reply.getUser().getUserName());
								toReplyTopicActivity.putExtra("replyUserId", reply.getUser().getUserId());
								toReplyTopicActivity.putExtra("isUserOwn", false);
								addToMainView("toReplyTopicActivity", toReplyTopicActivity);
							}
							else
							{
								toLogin();
							}
						}
					});
			rivHolder.topicdetail_reply_topicinfo_topicsubject_txtview
					.setText(reply.getTopicContent());
			view.setTag(reply.getTopicId());
			return view;
		}
	}

	/**
	 * Holds the header's views, found once in onCreate and rebound by the handler after each run.
	 */
	static class TopicItemViewHolder {
		public ImageView topicdetail_topicinfo_userhead_imgview;
		public ImageView topicdetail_topicinfo_vipmark_imgview;
		public ImageView topicdetail_topicinfo_containimage_imgview;
		public ImageView topicdetail_topicinfo_containimage_viewpicbtn_imgview;
		public TextView topicdetail_topicinfo_publishdate_txtview;
		public TextView topicdetail_topicinfo_username_txtview;
		public TextView topicdetail_topicinfo_topicsubject_txtview;
		public TextView topicdetail_topicinfo_topiccontent_txtview;
		public Button topicdetail_topicinfo_sharetopic_btn;
		public RelativeLayout topicdetail_topicinfo_viewvoteinfo_relativelayout;

	}

	/**
	 * Filled for each row in getView and not kept as the row's tag.
	 */
	static class ReplyItemViewHolder {
		public ImageView topicdetail_reply_topicinfo_userhead_imgview;
		public ImageView topicdetail_reply_topicinfo_vipmark_imgview;
		public TextView topicdetail_reply_topicinfo_publishdate_txtview;
		public TextView topicdetail_reply_topicinfo_username_txtview;
		public TextView topicdetail_reply_topicinfo_topicsubject_txtview;
		private Button topicdetail_reply_topicinfo_btn;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Returning from the Sina browser flow reaches this activity with the callback URI as its
		// data. The verifier is exchanged for a token, which is saved as "token;secret", and
		// sharing continues; a failed exchange stores nothing and shows the failure text.
		Uri uri = getIntent().getData();
		if (uri != null) {
			if(uri.getHost().equals("TopicShareToSinaWeiboActivity"))
			{
				// Taken up once, so later resumes do not exchange the verifier again.
				getIntent().setData(null);
				Weibo wb = Weibo.getInstance();
				String oauth_verifier = uri.getQueryParameter("oauth_verifier");
				wb.addOauthverifier(oauth_verifier);
				try {
					wb.generateAccessToken(this, null);
					setShareValue("sina_accesstoken", wb.getAccessToken().getToken()
							+ ";" + wb.getAccessToken().getSecret());
					toSendMessage("Sina");
				} catch (WeiboException e1) {
					e1.printStackTrace();
					alert(getResourceValue(R.string.author_failed));
				}
			}
		}
		// Pairs with MobclickAgent.onPause in onPause so the analytics session tracks this screen.
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
	       super.onPause();
	       MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		// Removes this instance from the activity pool it joined in onCreate, before the base
		// class tears down.
		ActivityPoolControler.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
