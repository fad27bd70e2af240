/*
 * Shows one broadcast program: a header with its logo, channel, schedule, fan count, a favorite
 * button and a row of watching users, above a list that switches between the program's topics, its
 * media clips and its description. Loads run as GetTastRunnable tasks on the single-thread
 * executor. Each task fetches the program first if the program field is null, then the next page
 * of the selected tab, and posts an empty message to GetTastHandler. That handler fills the header
 * on the main thread and binds or refreshes the list adapter. The selected tab in
 * selectContentType, the page counters and the three lists are shared by the background task, the
 * handler and the click listeners. clear() must run before any reload that should start again from
 * page one, because the task only increments the counters and appends to the lists.
 */
package com.tortemex.wst.activity.list;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortemex.wst.activity.BaseListActivity;
import com.tortemex.wst.activity.LoginActivity;
import com.tortemex.wst.activity.PublishTopicActivity;
import com.tortemex.wst.activity.R;
import com.tortemex.wst.activity.TabMainActivity;
import com.tortemex.wst.component.PullToRefreshListView;
import com.tortemex.wst.entity.Channel;
import com.tortemex.wst.entity.Epg;
import com.tortemex.wst.entity.MultiMedia;
import com.tortemex.wst.entity.Program;
import com.tortemex.wst.entity.Topic;
import com.tortemex.wst.entity.User;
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
 * Implements OnItemClickListener so topic and media rows open their detail screens. The list is
 * the PullToRefreshListView returned by getListView, with the program header added to it as a
 * header view.
 */
public class ProgramDetailListActivity extends BaseListActivity implements AdapterView.OnItemClickListener {

	/**
	 * Holds the one Program that loadProgramData adds; it backs the list only on the information
	 * tab.
	 */
	private List<Program> programInfoList=new ArrayList<Program>();
	/**
	 * Topic rows for the topic tab, appended page by page by loadTopicData and emptied by clear().
	 */
	private List<Topic> currentTopicOfProgramList = new ArrayList<Topic>();
	/**
	 * Media clips for the playinfo tab, appended page by page by loadMedia and emptied by clear().
	 */
	private List<MultiMedia> mediaList=new ArrayList<MultiMedia>();
	/**
	 * One worker thread: the loads share the list and counter fields of this activity, so they run
	 * one at a time.
	 */
	private static int THREADPOOL_SIZE = 1;
	/**
	 * Runs GetTastRunnable tasks on its single thread in the order they were submitted.
	 */
	private ExecutorService executorService;
	private Handler handler;
	private ProgressDialog progressDialog;
    private AsyncImageLoader asyncImageLoader;
    
    /**
     * Topic total from the last topic load, shown in the discussion tab label; clear() does not
     * reset it.
     */
    private int topicTotleCount=0;
    /**
     * Item total the server reported for the tab loaded last; the page count is derived from it.
     */
    private int totleCount=0;
    /**
     * Number of pages for the current tab. It is worked out once after the first page while it is
     * 0, and clear() sets it back to 0.
     */
    private int pageTotleCount=0;
    
    /**
     * Page number of the load just run, copied from the tab's own counter, so the handler can tell
     * whether it was the first page.
     */
    private int currentPage=0;
    /**
     * Per-tab page counters. GetTastRunnable increments the selected one before each load, so
     * after clear() the first load asks for page 1.
     */
    private int currentTopicPage=0;
    private int currentMediaPage=0;
    /**
     * Items per page. It is sent as percount and is also used for pageTotleCount and the scroll
     * position after a load more.
     */
    private int pageSize=10;
    
    /**
     * How the current load was triggered: "init", "refresh" or "loadmore". The handler uses it to
     * close a refresh or to restore the scroll position.
     */
    private String eventType="init";
    /**
     * Selected tab: "topic", "playinfo" or "information". The task, the handler, the adapter and
     * onItemClick all read it.
     */
    private String selectContentType="topic";
    
	//header view
	private ProgramDetailItemViewHolder pdivHolder;
	
	private LayoutInflater programInflater;
	private LinearLayout programView;
	private RelativeLayout watchingView;
	
	/**
	 * Read from the intent in onCreate; it goes into every request URL and is passed on to the
	 * screens opened from here.
	 */
	private int programId;
    /**
     * Null until loadProgramData succeeds, and null again after clear(), which makes the next task
     * fetch the program again.
     */
    private Program program;
    
    private PullToRefreshListView pListView;
    private ProgramDetailListAdapter adapter;
    /**
     * Receives the result of the add-watching request from its background thread and updates the
     * watching row.
     */
    private Handler watchingHandler;
    
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        // Registered in the shared activity pool here and removed again in onDestroy.
        ActivityPoolControler.getInstance().addActivity(this);
  
        this.setContentView(R.layout.programdetail_listview_layout);
        // Spinner shown while the first load runs; GetTastHandler dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getResourceValue(R.string.wait));

        executorService = Executors.newFixedThreadPool(THREADPOOL_SIZE);
        
        asyncImageLoader = new AsyncImageLoader();
     
        // The id may arrive as "id" or as "programid". The second is read only when the first is
        // missing or not positive; if neither is set, 0 remains.
        programId=getIntent().getIntExtra("id", 0);
        if(programId<=0){
        	programId=getIntent().getIntExtra("programid", 0);
        }
        
        pListView=(PullToRefreshListView)getListView();
        // Pull-to-refresh starts over from page one. clear() empties the lists, nulls the program
        // and zeroes the counters, so the task fetches the program and page 1 again.
        pListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener(){
			public void onRefresh() {
				clear();
				eventType="refresh";
				executorService.submit(new GetTastRunnable());
			}
        });
		
		// Load more keeps the lists and counters; the task increments the tab's page counter and
		// appends the next page.
		pListView.setOnLoadMoreListener(new PullToRefreshListView.OnLoadMoreListener() {
			public void onLoadMore() {
				eventType="loadmore";
				executorService.submit(new GetTastRunnable());
			}
		});
        pListView.setOnItemClickListener(this);
        
        //handle program view
        programInflater = LayoutInflater.from(getApplicationContext());
		// The header with the program info, the watching row and the tab buttons is inflated once
		// and kept in pdivHolder, so every load updates the same views.
		programView = (LinearLayout) programInflater.inflate(R.layout.programdetail_listitem_layout, null);
		pdivHolder = new ProgramDetailItemViewHolder();
		pdivHolder.programdetail_pglogo_imgview = (ImageView) programView.findViewById(R.id.programdetail_pglogo_imgview);
		pdivHolder.programdetail_pgname_txt = (TextView) programView.findViewById(R.id.programdetail_pgname_txt);
		pdivHolder.programdetail_onlive_logo_imgview = (ImageView) programView.findViewById(R.id.programdetail_onlive_logo_imgview);
		pdivHolder.programdetail_status_txt = (TextView) programView.findViewById(R.id.programdetail_status_txtview);
		pdivHolder.programdetail_pg_channelname_txt = (TextView) programView.findViewById(R.id.programdetail_pg_channelname_txt);
		pdivHolder.program_pgtime_txt = (TextView) programView.findViewById(R.id.program_pgtime_txt);
		pdivHolder.programdetail_pgfanscount_txt = (TextView) programView.findViewById(R.id.programdetail_pgfanscount_txt);
		pdivHolder.programdetail_pgfav_bt = (Button) programView.findViewById(R.id.programdetail_pgfav_btn);
		pdivHolder.programdetail_pgfav_bt.setOnClickListener(new View.OnClickListener(){
		  public void onClick(View arg0) {
				String sid=getShareValue("sid");
				// A stored sid is taken as logged in and opens the reminder choice dialog; without
				// one the login screen opens.
				if(sid!=null&&!sid.equals(null)){
					favCom();
				}else{
					Intent i=new Intent(ProgramDetailListActivity.this, LoginActivity.class);
					startActivity(i);
				}
			}
		});
		//handle watching view
		watchingView=(RelativeLayout) programView.findViewById(R.id.programdetail_watching_relativelayout);
		pdivHolder.more = (TextView) watchingView.findViewById(R.id.more_users);
		// Opens the full watching list for this program. It first pushes this screen's class name,
		// title and id onto TabMainActivity's three navigation lists, keeping them in step. The
		// title reads watching or watched depending on whether the program is live.
		pdivHolder.more.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					TabMainActivity.backNavigation.add(ProgramDetailListActivity.class.getName());
					TabMainActivity.titleNavigation.add(program.getProgramName());
					TabMainActivity.tempIds.add(programId);
					Intent toWatchingUserListActivity = new Intent(ProgramDetailListActivity.this,WatchingUserListActivity.class);
					toWatchingUserListActivity.putExtra("id", programId);
					toWatchingUserListActivity.putExtra("name", program.isOnLive()?getResourceValue(R.string.watching):getResourceValue(R.string.watched));
					toWatchingUserListActivity.putExtra("watchtitle", program.isOnLive()?getResourceValue(R.string.watching):getResourceValue(R.string.watched));
					addToMainView("fromProgramDetailListActivity", toWatchingUserListActivity);
				}
		});
		pdivHolder.watchingListTitle_txt = (TextView) watchingView.findViewById(R.id.programdetail_watchingviewerlist_title_txt);
		pdivHolder.watchingUserRow = (LinearLayout) watchingView.findViewById(R.id.programdetail_watchingviewerlist_tablerow);
		pdivHolder.watchingBtn = (Button) watchingView.findViewById(R.id.programdetail_iwillwatch_btn);
		pdivHolder.watchingBtn.setOnClickListener(new View.OnClickListener(){
			  public void onClick(View arg0) {
					// Only a stored user id counts as logged in here; without one the login screen
					// opens. The button stays disabled while the request runs, and watchingHandler
					// enables it again in both outcomes.
					if(getShareValue("userid")!=null&&!getShareValue("userid").equals(null)){
						pdivHolder.watchingBtn.setEnabled(false);
						new Thread(){
							public void run() {
								// Command 1 selects the add-watching URL. The request runs here,
								// off the main thread. Only the "success" or "failed" string
								// returns through watchingHandler under the key "result", and that
								// handler touches the views.
								String result=watchingCommand(1,program.getChannel().getChannelId(),program.getProgramId(),getShareValue("sid"));
								Message msg = watchingHandler.obtainMessage();
								Bundle b = new Bundle();
					            b.putString("result",result);
					            msg.setData(b);
					            watchingHandler.sendMessage(msg);
							}
						}.start();
						
					}else{
						Intent i=new Intent(ProgramDetailListActivity.this, LoginActivity.class);
						startActivity(i);
					}
				}
		});
		//handle action bar
		pdivHolder.program_intro_show_layout=(LinearLayout)programView.findViewById(R.id.program_intro_show_layout);
		
		pdivHolder.topic_TotleCount_titleBar_txt=(Button)programView.findViewById(R.id.programdetail_newtopictitle_btn);
		// Switches to the topic tab. This label turns black and loses its background, the other
		// two labels take the unselected colour, and the segment background moves to its left
		// image. The list then reloads from page one with eventType "init". The list is enabled
		// again because the information tab disables it.
		pdivHolder.topic_TotleCount_titleBar_txt.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				pdivHolder.programdetail_intro_titleBar_txt.setText(Html.fromHtml("<font color='#436372'>"+getResourceValue(R.string.program_intro_name)+"</font>"));
				pdivHolder.topic_TotleCount_titleBar_txt.setText(Html.fromHtml("<font color='black'>"+getResourceValue(R.string.areaofdiscuss)+"("+topicTotleCount+")</font>"));
				pdivHolder.topic_TotleCount_titleBar_txt.setBackgroundResource(0);
				if(program!=null)
					pdivHolder.programdetail_playinfo_txt.setText(Html.fromHtml("<font color='#436372'>"+getResourceValue(R.string.unicast)+"("+program.getVedioNum()+")</font>"));
				
				pdivHolder.program_intro_show_layout.setBackgroundResource(R.drawable.segmentbt_l);
				selectContentType="topic";
				clear();
				eventType="init";
				executorService.submit(new GetTastRunnable());
				if(!pListView.isEnabled()){
					pListView.setEnabled(true);
				}
			}
		});
		pdivHolder.programdetail_playinfo_txt=(Button)programView.findViewById(R.id.programdetail_playinfo_btn);
		// The same switch for the media tab, using the middle segment image. The label shows the
		// program's video count only when the program has loaded.
		pdivHolder.programdetail_playinfo_txt.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				pdivHolder.topic_TotleCount_titleBar_txt.setText(Html.fromHtml("<font color='#436372'>"+getResourceValue(R.string.areaofdiscuss)+"("+topicTotleCount+")</font>"));
				pdivHolder.topic_TotleCount_titleBar_txt.setBackgroundResource(0);
				pdivHolder.programdetail_intro_titleBar_txt.setText(Html.fromHtml("<font color='#436372'>"+getResourceValue(R.string.program_intro_name)+"</font>"));
				
				pdivHolder.program_intro_show_layout.setBackgroundResource(R.drawable.segmentbt_m);
				
				if(program!=null)
					pdivHolder.programdetail_playinfo_txt.setText(Html.fromHtml("<font color='black'>"+getResourceValue(R.string.unicast)+"("+program.getVedioNum()+")</font>"));
				
				selectContentType="playinfo";
				clear();
				eventType="init";
				executorService.submit(new GetTastRunnable());
				if(!pListView.isEnabled()){
					pListView.setEnabled(true);
				}
			}
		});
		pdivHolder.programdetail_intro_titleBar_txt=(Button)programView.findViewById(R.id.programdetail_intro_btn);
		// The information tab makes no request. It binds an adapter over programInfoList, which
		// holds the one loaded Program. It also turns off the list and load more, so that single
		// row is neither refreshed nor paged.
		pdivHolder.programdetail_intro_titleBar_txt.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				pdivHolder.topic_TotleCount_titleBar_txt.setText(Html.fromHtml("<font color='#436372'>"+getResourceValue(R.string.areaofdiscuss)+"("+topicTotleCount+")</font>"));
				pdivHolder.topic_TotleCount_titleBar_txt.setBackgroundResource(0);
				pdivHolder.program_intro_show_layout.setBackgroundResource(R.drawable.segmentbt_r);
				pdivHolder.programdetail_intro_titleBar_txt.setText(Html.fromHtml("<font color='black'>"+getResourceValue(R.string.program_intro_name)+"</font>"));
				if(program!=null)
					pdivHolder.programdetail_playinfo_txt.setText(Html.fromHtml("<font color='#436372'>"+getResourceValue(R.string.unicast)+"("+program.getVedioNum()+")</font>"));
				selectContentType="information";
				adapter=new ProgramDetailListAdapter(ProgramDetailListActivity.this,programInfoList);
				pListView.setEnabled(false);
				pListView.setLoadMoreEnable(false);
				pListView.setAdapter(adapter);
			}
		});		
		// The header is added here, before the handler first calls setAdapter, and stays at the
		// top whichever adapter the tabs bind.
		pListView.addHeaderView(programView);
		
        // Both handlers are created on the main thread, so their handleMessage runs there and may
        // change views.
        handler=new GetTastHandler();
        watchingHandler=new Handler(){
 			public void handleMessage(Message msg){
 				// On success a User is built from the stored userid, username and userpic and
 				// appended to the program's watcher list. Integer.parseInt requires the stored
 				// userid to be numeric.
 				if(msg.getData().getString("result").equals("success")){
 					User me=new User();
 					me.setUserId(Integer.parseInt(getShareValue("userid")));
 					me.setUserName(getShareValue("username"));
 					me.setUserImageUrl(getShareValue("userpic"));
 					program.addUserForWatchingProgramUserList(me);
 					ImageView userImageView = new ImageView(ProgramDetailListActivity.this);
 					// The loader may return a cached drawable at once. When it returns null, the
 					// default head image shows until the callback sets the downloaded one.
 					Drawable userhead_cachedimg = asyncImageLoader.loadDrawable(me.getUserImageUrl(), userImageView, new AsyncImageLoader.ImageCallback() {
 						public void imageLoaded(Drawable _imageDrawable, ImageView _imageView, String _imageUrl) {
 							_imageView.setImageDrawable(_imageDrawable);
 				       }
 				      });
 					  if(userhead_cachedimg==null){
 						  userImageView.setImageResource(R.drawable.userhead);
 					  }else{
 						  userImageView.setImageDrawable(userhead_cachedimg);
 					  }
 					  userImageView.setAdjustViewBounds(true);
 					  userImageView.setMaxWidth(50);
 					  userImageView.setMaxHeight(50);
 					  // Tapping one's own new avatar opens one's own space with isFollow false,
 					  // behind the same login check used for the other avatars.
 					  userImageView.setOnClickListener(new View.OnClickListener() {
 					   public void onClick(View arg0) { 
 					    	if(getShareValue("sid")!=null
 					    			&&getShareValue("sid").length()>0
 					    			&&getShareValue("userid")!=null
 					    			&&getShareValue("userid").length()>0){
 					    		TabMainActivity.backNavigation.add(ProgramDetailListActivity.class.getName());
 					    		TabMainActivity.titleNavigation.add(program.getProgramName());
 									TabMainActivity.tempIds.add(programId);
 					    		Intent toMySpaceListActivity = new Intent(ProgramDetailListActivity.this,MySpaceListActivity.class);
 									toMySpaceListActivity.putExtra("name", getShareValue("username")+getResourceValue(R.string.whose_space));
 									toMySpaceListActivity.putExtra("isFollow", false);
 									toMySpaceListActivity.putExtra("programid", programId);
 									toMySpaceListActivity.putExtra("id", Integer.parseInt(getShareValue("userid")));
 									addToMainView("toMySpaceListActivity",toMySpaceListActivity);
 								}else{
 					    		Intent i=new Intent(ProgramDetailListActivity.this, LoginActivity.class);
 								startActivity(i);
 					    	}
 					   }
 					  });
 					  LinearLayout.LayoutParams ul = new LinearLayout.LayoutParams(
 					    LinearLayout.LayoutParams.WRAP_CONTENT, 
 					    LinearLayout.LayoutParams.WRAP_CONTENT);
 					  // The first avatar in the row gets a 25-pixel left margin and every later
 					  // one gets 10, as in showAndSetWatchingView.
 					  if(pdivHolder.watchingUserRow.getChildCount()==0){
 						 ul.leftMargin=25;
 					  }else{
 						 ul.leftMargin=10;
 					  }
 					  // The count shown is getWatchingCount()+1, the same figure
 					  // showAndSetWatchingView writes; the watching count itself is not changed
 					  // here.
 					  if(program.isOnLive()){
 						 pdivHolder.watchingListTitle_txt.setText(Html.fromHtml(getResourceValue(R.string.watching)+"("+"<font color='#901d22'>"+(program.getWatchingCount()+1)+getResourceValue(R.string.person)+"</font>"+")"));
 					  }else{
 						 pdivHolder.watchingListTitle_txt.setText(Html.fromHtml(getResourceValue(R.string.watched)+"("+"<font color='#901d22'>"+(program.getWatchingCount()+1)+getResourceValue(R.string.person)+"</font>"+")"));
 					  }
 					  // The new avatar goes after the ones shown.
 					  pdivHolder.watchingUserRow.addView(userImageView,pdivHolder.watchingUserRow.getChildCount(),ul); 
 					  // The button is hidden after success. showAndSetWatchingView shows it again
 					  // only on a reload that reports the program live with iswp 1.
 					  pdivHolder.watchingBtn.setEnabled(true);
 					  pdivHolder.watchingBtn.setVisibility(View.GONE);
 				}else{
 					// On failure the button is enabled again, so the request can be sent once
 					// more.
 					pdivHolder.watchingBtn.setEnabled(true);
 					alert(getResourceValue(R.string.failed));
 				}
 			}
        };
        // First load: page 1 of the topic tab, which also fetches the program because program is
        // still null.
        executorService.submit(new GetTastRunnable());
 		progressDialog.show();
	}
   
    /**
     * One load step on the executor's thread. Example: right after clear() on the topic tab,
     * program is null, so the program is fetched first. currentTopicPage then goes from 0 to 1,
     * currentPage becomes 1, and page 1 of topics is requested; a later load more makes it 2. On
     * the information tab only the program fetch can happen. The load methods catch their own
     * exceptions, so the handler message is sent whether or not they succeeded.
     */
    class GetTastRunnable implements Runnable {
		public void run() {
			if(program==null){
				loadProgramData();
			}
			if(selectContentType.equals("playinfo")){
				currentMediaPage +=1;
				currentPage=currentMediaPage;
				loadMedia();
			}else if(selectContentType.equals("init")||selectContentType.equals("topic")){
				currentTopicPage +=1;
				currentPage=currentTopicPage;
				loadTopicData();
			}
			Message msg = handler.obtainMessage();
			handler.sendMessage(msg);
        }
    }
    
    /**
     * Runs on the main thread after each task. It dismisses the spinner, sets up the frame's title
     * bar buttons, and fills the header from program. It then binds or refreshes the adapter and
     * updates paging and the pull state.
     */
    class GetTastHandler extends Handler {
        public void handleMessage(Message msg) {
        	if(progressDialog.isShowing())
        		progressDialog.dismiss();
        	
        	// The back button shows the last title pushed onto TabMainActivity.titleNavigation and
        	// calls back() for this activity.
        	getMainFrameView().left_btn.setVisibility(View.VISIBLE);
        	getMainFrameView().left_btn.setText(TabMainActivity.titleNavigation.get(TabMainActivity.titleNavigation.size()-1));
        	getMainFrameView().left_btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					back(ProgramDetailListActivity.this);
				}
        	});
        	getMainFrameView().logo_img.setVisibility(View.GONE);
        	if(program!=null)
        		getMainFrameView().title_txt.setText(program.getProgramName());
        	getMainFrameView().right_btn.setVisibility(View.VISIBLE);
        	getMainFrameView().right_btn.setBackgroundResource(R.drawable.button);
        	getMainFrameView().right_btn.setText(getResourceValue(R.string.string_publishtopic));
        	// Publishing a topic needs both a stored sid and a stored userid; otherwise the login
        	// screen opens.
        	getMainFrameView().right_btn.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					if(getShareValue("sid")!=null&&getShareValue("userid")!=null){
						Intent toPublishTopicActivity=new Intent(ProgramDetailListActivity.this,PublishTopicActivity.class);
						toPublishTopicActivity.putExtra("programid", programId);
						startActivity(toPublishTopicActivity);
					}else{
						Intent i=new Intent(ProgramDetailListActivity.this,LoginActivity.class);
						startActivity(i);
					}
				}
        	});
        	// The header is filled only when the program has loaded. If loadProgramData got
        	// nothing, the header views keep what they showed before.
        	if(program!=null){
        	  // A cached logo shows at once; otherwise the loading image stays until the callback
        	  // sets the downloaded one.
        	  Drawable cachedImage = asyncImageLoader.loadDrawable(program.getProgramLogoUrl(),pdivHolder.programdetail_pglogo_imgview, new AsyncImageLoader.ImageCallback() {
			    public void imageLoaded(Drawable imageDrawable, ImageView imageView,String imageUrl) {
			    imageView.setImageDrawable(imageDrawable);
			      }
		       });
        	  pdivHolder.programdetail_playinfo_txt.setText(getResourceValue(R.string.unicast)+"("+program.getVedioNum()+")");
        	   if(cachedImage ==null){
		    	  pdivHolder.programdetail_pglogo_imgview.setImageResource(R.drawable.image_loading);
		       }else{ 
			     pdivHolder.programdetail_pglogo_imgview.setImageDrawable(cachedImage);
		       }
        	   pdivHolder.programdetail_pgname_txt.setText(program.getProgramName());
			   pdivHolder.programdetail_pg_channelname_txt.setText(program.getChannel().getChannelName());
			   pdivHolder.program_pgtime_txt.setText(program.getBroadcastDay()+" "+program.getStartBroadcastTime()+"-"+program.getEndBroadcastTime());
			   pdivHolder.programdetail_pgfanscount_txt.setText(Html.fromHtml("<font color='#901d22'>"+program.getFansCount()+"</font>"+getResourceValue(R.string.unitfans)));
			   // Rebuilds the watching row and its title from the program's watcher list.
			   showAndSetWatchingView();
        	   // A live program shows the live mark. Otherwise the status text shows for any
        	   // status other than 0, and the live mark is hidden.
        	   if(program.isOnLive()){
        		   if(pdivHolder.programdetail_onlive_logo_imgview.getVisibility()==View.GONE)
        			   pdivHolder.programdetail_onlive_logo_imgview.setVisibility(View.VISIBLE);
        	   }else{
        		   if(program.getStatus()!=0){
        			   pdivHolder.programdetail_status_txt.setVisibility(View.VISIBLE);
        		   }else{
        			   if(pdivHolder.programdetail_status_txt.getVisibility()==View.VISIBLE){
        				   pdivHolder.programdetail_status_txt.setVisibility(View.GONE);
        			   }
        		   }
        		   if(pdivHolder.programdetail_onlive_logo_imgview.getVisibility()==View.VISIBLE){
        			   pdivHolder.programdetail_onlive_logo_imgview.setVisibility(View.GONE);
        		   }
        	   }
        	   // An isfav of 0 shows the plain attention label; a favorited program shows the
        	   // pushFavItems entry at its reminder time.
        	   if(program.getIsfavByUser()==0){
					pdivHolder.programdetail_pgfav_bt.setText(getResourceValue(R.string.attention));
				}else{
					pdivHolder.programdetail_pgfav_bt.setText(Html.fromHtml("  "+pushFavItems.get(program.getRemindNotifiTime())));
				}
			    pdivHolder.topic_TotleCount_titleBar_txt.setText(getResourceValue(R.string.areaofdiscuss)+"("+topicTotleCount+")");
	        }
        	
			// Pages after the first only append to the same list object that the first page's
			// adapter already wraps, so the list is not re-bound and that adapter is notified.
			if(currentPage>1){
				adapter.notifyDataSetChanged();
			}else{
			    // Page one binds a new adapter over the selected tab's list. On the information
			    // tab neither branch matches, so the adapter already held is set again.
			    if(selectContentType.equals("topic")||selectContentType.equals("init")){
			        adapter=new ProgramDetailListAdapter(ProgramDetailListActivity.this,currentTopicOfProgramList);
			    }else if(selectContentType.equals("playinfo")){
			    	adapter=new ProgramDetailListAdapter(ProgramDetailListActivity.this,mediaList);
			    }
			    pListView.setAdapter(adapter);
			}
			// The page count is the ceiling of totleCount / pageSize, worked out once per reset.
			// For 23 items and pageSize 10, 23%10 is 3, so the count is 23/10+1 = 3 pages, and
			// load more turns on because 3 > 1. With 0 items the count stays 0 until the next
			// reset.
			if(currentPage<=1&&pageTotleCount==0){
				pageTotleCount=(totleCount%pageSize==0)?(totleCount/pageSize):(totleCount/pageSize+1);
		        if(pageTotleCount>1){
		        	pListView.setLoadMoreEnable(true);
		        }
			}
			// Load more is turned off once the last page has been fetched. With a single page it
			// was never turned on above, so nothing needs changing.
			if(pageTotleCount!=1){
				// With 3 pages, the load that brings currentPage to 3 turns load more off.
				if(currentPage==pageTotleCount){
		        	pListView.setLoadMoreEnable(false);
		        }
			}
			// Reads the topic list's size on every tab: fewer than pageSize-3 = 7 topics turns
			// pull-to-refresh off.
			if(currentTopicOfProgramList.size()<pageSize-3){
				pListView.setRefreshEnable(false);
	        }
			// A refresh closes the pull header. After a load more the list moves to the first row
			// of the new page; page 3 gives (3-1)*10+1 = 21.
			if(eventType.equals("refresh")){
				pListView.onRefreshComplete();
				
			}else if(eventType.equals("loadmore")){
				pListView.setLastCountPosition((currentPage-1)*pageSize+1);
			}
        }
    }
    
   /**
    * Wraps whichever list the handler or the information tab passes in. Rows are drawn by type
    * according to selectContentType at draw time, not by the element type, so the list passed in
    * must match the selected tab.
    */
   class ProgramDetailListAdapter extends BaseAdapter{
		private List<?> tempList;
		private LayoutInflater contentInflater;
		
		public ProgramDetailListAdapter(Context context,List<?> list){
			tempList=list;
			 this.contentInflater = LayoutInflater.from(context);
		}
		public int getCount() {
			return tempList.size();
		}

		public Object getItem(int position) {
			return tempList.get(position);
		}

		/**
		 * Returns the position, which onItemClick uses as the index into the topic or media list.
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a new row on each call instead of reusing convertView, so rows carry no holder.
		 * Topic rows are tagged with the topic id and information rows with the program id.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if(selectContentType.equals("topic")){
				Topic t=(Topic)tempList.get(position);
				convertView = contentInflater.inflate(R.layout.programdetail_listitem_topiccontent_layout,null);
				ProgramDetailTopicListViewHolder pdlvHolder = new ProgramDetailTopicListViewHolder();
				pdlvHolder.programdetail_topicimagemark_user =(TextView) convertView.findViewById(R.id.programdetail_topicimagemark_user);
				pdlvHolder.programdetail_usettype_image=(ImageView) convertView.findViewById(R.id.programdetail_usettype_image);
				pdlvHolder.topicpublishtimeanduser_txt=(TextView) convertView.findViewById(R.id.topicpublishtimeanduser_txt);
				pdlvHolder.topicimagemark_img =(ImageView)convertView.findViewById(R.id.programdetail_topicimagemark_imgview);
				pdlvHolder.topicsubject_txt = (TextView) convertView.findViewById(R.id.programdetail_topicsubject_txt);
				pdlvHolder.topicreplycount_txt = (TextView) convertView.findViewById(R.id.programdetail_topicreplycount_txt);
				
				// The vote icon is set after the image icon, so a topic that has both shows the
				// vote icon.
				if(t.getHaveImg()>0){
					pdlvHolder.topicimagemark_img.setImageResource(R.drawable.imgtopic);
				}
				if(t.getHaveVote()>0){
					pdlvHolder.topicimagemark_img.setImageResource(R.drawable.votetopic);
				}	
				// The VIP badge shows only for isVIP 1 and is hidden for any other value.
				if(t.getUser().getIsVIP()==1){
					pdlvHolder.programdetail_usettype_image.setVisibility(View.VISIBLE);
				}else{
					pdlvHolder.programdetail_usettype_image.setVisibility(View.GONE);
				}
				pdlvHolder.topicsubject_txt.setText(t.getTopicSubject());
				pdlvHolder.topicpublishtimeanduser_txt.setText(t.getPublishDate());
				pdlvHolder.programdetail_topicimagemark_user.setText(t.getUser().getUserName());
				pdlvHolder.topicreplycount_txt.setText(Html.fromHtml("<font color='#901d22'>"+t.getReplyCount()+"</font>"+getResourceValue(R.string.unitreply)));
				convertView.setTag(t.getTopicId());
				
			}else if(selectContentType.equals("information")){
				// Each line pairs a black label from resources with its value in grey.
				Program p=(Program)tempList.get(position);
				convertView = contentInflater.inflate(R.layout.programdetail_listitem_programinfo_layout,null);
				ProgramDetailInformationItemViewHolder infoViewHolder = new ProgramDetailInformationItemViewHolder();
				infoViewHolder.program_name = (TextView) convertView.findViewById(R.id.programinfo_programname_txt);
				infoViewHolder.program_tvName = (TextView) convertView.findViewById(R.id.programinfo_channelname_txt);
				infoViewHolder.program_broadcast_time = (TextView) convertView.findViewById(R.id.programinfo_broadcasttime_txt);
				infoViewHolder.program_compere_name = (TextView) convertView.findViewById(R.id.programinfo_broadcastshower_txt);
				infoViewHolder.program_intro = (TextView) convertView.findViewById(R.id.programinfo_programinfo_txt);
				infoViewHolder.program_name.setText(Html.fromHtml("<font color='black'>"+getResourceValue(R.string.program_name)+"</font>"+"<font color='#666666'>"+p.getProgramName()+"</font>"));
				infoViewHolder.program_tvName.setText(Html.fromHtml("<font color='black'>"+getResourceValue(R.string.program__tvname)+"</font>"+"<font color='#666666'>"+p.getChannel().getChannelName()+"</font>"));
				infoViewHolder.program_broadcast_time.setText(Html.fromHtml("<font color='black'>"+getResourceValue(R.string.program_broadcast_time)+"</font>"+"<font color='#666666'>"+"\u00ff"+p.getBroadcastDay()+" "+p.getEndBroadcastTime()+"</font>"));
				infoViewHolder.program_compere_name.setText(Html.fromHtml("<font color='black'>"+getResourceValue(R.string.program_compere_name)+"</font>"+"<font color='#666666'>"+p.getCompere()+"</font>"));
				infoViewHolder.program_intro.setText(Html.fromHtml("<font color='black'><b>"+getResourceValue(R.string.program_intro)+"</b></font>"+"<font color='#666666'>"+p.getInfo()+"</font>"));
				convertView.setTag(p.getProgramId());
			}else if(selectContentType.equals("playinfo")){
				// Reads mediaList directly; on this tab the handler binds the adapter to
				// mediaList, so it is the same list.
				MultiMedia media=mediaList.get(position);
				convertView = contentInflater.inflate(R.layout.programdetail_listitem_playinfo_layout,null);
				MultiMediaListViewHolder mediaViewHolder = new MultiMediaListViewHolder();
				mediaViewHolder.mediaImg = (ImageView) convertView.findViewById(R.id.programdetail_media_imgview);
				mediaViewHolder.mediaTitle = (TextView) convertView.findViewById(R.id.programdetail_media_title_txtview);
				mediaViewHolder.mediaTime = (TextView) convertView.findViewById(R.id.programdetail_media_broadcastday_txtview);
				mediaViewHolder.mediaTitle.setText(Html.fromHtml("<font color='#436372'>"+media.getTitle()+"  </font>"+"<font color='#666666'>"+media.getDuration()+"</font>"));
				mediaViewHolder.mediaTime.setText(media.getPublishTIme());
				// A cached thumbnail shows at once; otherwise the loading image stays until the
				// callback sets the downloaded one.
				Drawable cachedImage = asyncImageLoader.loadDrawable(media.getImgUrl(),mediaViewHolder.mediaImg, new AsyncImageLoader.ImageCallback() {
				public void imageLoaded(Drawable imageDrawable, ImageView imageView,String imageUrl) {
				imageView.setImageDrawable(imageDrawable);
				        }
			        });
		       if(cachedImage ==null){
			     mediaViewHolder.mediaImg.setImageResource(R.drawable.image_loading);
		       }else{
			       mediaViewHolder.mediaImg.setImageDrawable(cachedImage);
		       }
			}
			return convertView;
		}
		
   }
   
    /**
     * Widget groups for the information, media and topic rows. getView fills a fresh one for each
     * row and does not keep it.
     */
    static class ProgramDetailInformationItemViewHolder {
		public TextView program_name;
		public TextView program_tvName;
		public TextView program_broadcast_time;
		public TextView program_compere_name;
		public TextView program_intro;
	}
   
    static class MultiMediaListViewHolder {
		public TextView mediaTitle;
		public TextView mediaTime;
		public TextView mediaInfot;
		public ImageView mediaImg;
	}
   
   static class ProgramDetailTopicListViewHolder {
		public TextView programdetail_topicimagemark_user;
		public ImageView topicimagemark_img;
		public TextView topicpublishtimeanduser_txt;
		public TextView topicreplycount_txt;
		public TextView topicsubject_txt;
		public ImageView programdetail_usettype_image;
	}
    
    /**
     * Widgets of the single header view, looked up once in onCreate and then updated by the tab
     * listeners, watchingHandler, GetTastHandler and showAndSetWatchingView.
     */
    static class ProgramDetailItemViewHolder {
		public ImageView programdetail_pglogo_imgview;
		public TextView programdetail_pgname_txt;
		public ImageView programdetail_onlive_logo_imgview;
		public TextView programdetail_status_txt;
		public TextView programdetail_pg_channelname_txt;
		public TextView program_pgtime_txt;
		public TextView programdetail_pgfanscount_txt;
		public Button programdetail_pgfav_bt;
		public TextView watchingListTitle_txt;
		public LinearLayout watchingUserRow;
		public Button watchingBtn;
		private TextView more;
		public Button topic_TotleCount_titleBar_txt;
	    public Button programdetail_playinfo_txt;
	    public Button programdetail_intro_titleBar_txt;
	    public LinearLayout program_intro_show_layout;
	}
   

	/**
	 * Positions below getHeaderViewsCount() are header rows and are ignored. For a list row, id is
	 * the wrapped adapter's getItemId, the row's index without the header offset, so it indexes
	 * the topic or media list directly.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if((pListView.getHeaderViewsCount()-1)<position){
			if(selectContentType.equals("init")||selectContentType.equals("topic")){
			   if(currentTopicOfProgramList.size()>0){
			      // Opens the topic detail with the topic id, its author and the program name,
			      // after pushing this screen onto the navigation lists.
			      TabMainActivity.backNavigation.add(ProgramDetailListActivity.class.getName());
			   	  TabMainActivity.titleNavigation.add(program.getProgramName());
			   	  TabMainActivity.tempIds.add(programId);
				  Intent toTopicDetailListActivity=new Intent(ProgramDetailListActivity.this,TopicDetailListActivity.class);
				  toTopicDetailListActivity.putExtra("id",currentTopicOfProgramList.get((int)id).getTopicId());
			      toTopicDetailListActivity.putExtra("name", getResourceValue(R.string.topic));
			      toTopicDetailListActivity.putExtra("programid", programId);
			      toTopicDetailListActivity.putExtra("replyUserName", currentTopicOfProgramList.get((int)id).getUser().getUserName());
			      toTopicDetailListActivity.putExtra("replyUserId",currentTopicOfProgramList.get((int)id).getUser().getUserId());
			      toTopicDetailListActivity.putExtra("isUserOwn",true);
			      toTopicDetailListActivity.putExtra("program", program.getProgramName());
			      addToMainView("toTopicDetailListActivity", toTopicDetailListActivity);
			   }
		    }else if(selectContentType.equals("playinfo")){
				if(mediaList.size()>0){
					if(isMedia(mediaList.get((int)id).getPlayUrl())){
						Intent mediaIntent = new Intent(Intent.ACTION_VIEW);
						mediaIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);   
						Uri videoUri = Uri.parse(mediaList.get((int)id).getPlayUrl());
						mediaIntent.setDataAndType(videoUri, "video/*");
						startActivity(mediaIntent);
					}else{
						Intent mediaIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(mediaList.get((int)id).getPlayUrl()));
						mediaIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(mediaIntent);
					}
				}
			}
		}
	}
	
	/**
	 * Requests page currentPage of this program's topics and appends each returned item to
	 * currentTopicOfProgramList. Only code 1 is handled; any other code adds nothing. Any
	 * exception, such as a missing field or a non-numeric value, is printed and swallowed. Items
	 * added before it stay in the list, and the handler still runs.
	 */
	private void loadTopicData(){
		try{
			StringBuilder urlBuffer=new StringBuilder(getResources().getString(R.string.getTopicListOfProgramUrl));
			String getUrl=urlBuffer.append("&programid=")
			.append(programId)
			.append("&page=")
			.append(currentPage)
			.append("&percount=")
			.append(pageSize).toString();
			String jsonStr=HttpUtil.getJSONData(getUrl);
			JSONObject j_root = new JSONObject(jsonStr);
			// totalCount replaces totleCount for paging and also becomes the topic total shown in
			// the tab label.
			if(Integer.parseInt(j_root.getString("code"))==1){
				if(totleCount!=Integer.parseInt(j_root.getString("totalCount"))){
					totleCount=Integer.parseInt(j_root.getString("totalCount"));
				}
				topicTotleCount=totleCount;
				JSONArray topicList=j_root.getJSONArray("data");
				if(topicList!=null&&topicList.length()>0){
					for(int i=0;i<topicList.length();i++){
						JSONObject jo=topicList.getJSONObject(i);
						Topic t=new Topic();
						t.setTopicId(Integer.parseInt(jo.getString("postid")));
						t.setTopicSubject(StringUtil.convertToUTF8(jo.getString("subject")));
						t.setHaveVote(Integer.parseInt(jo.getString("havevote")));
						t.setHaveImg(Integer.parseInt(jo.getString("haveimg")));
						t.setDisplayOrder(Integer.parseInt(jo.getString("displayorder")));
						t.setReplyCount(Integer.parseInt(jo.getString("replynum")));
						// created_at is parsed as a long and formatted with the data_format
						// resource pattern.
						t.setPublishDate(TimeUtil.getStandardTime(Long.parseLong(jo.getString("created_at")), getResourceValue(R.string.data_format)));
						// Each topic gets a small Program holding the item's id and channel and
						// the loaded program's name, so program must already be set.
						// GetTastRunnable loads it first. If it is still null, the exception ends
						// the loop inside the catch.
						Program p=new Program();
						p.setProgramId(jo.getString("programid"));
						p.setProgramName(program.getProgramName());
						Channel c=new Channel();
						c.setChannelId(jo.getString("channelid"));
						p.setChannel(c);
						User u=new User();
						u.setUserId(Integer.parseInt(jo.getString("userid")));
						u.setUserName(jo.getString("username"));
						u.setUserImageUrl(jo.getString("userpic"));
						u.setIsVIP(Integer.parseInt(jo.getString("vip")));
						t.setProgram(p);
						t.setUser(u);
						currentTopicOfProgramList.add(t);
				   }
			   }
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Fetches the program and the viewer's relation to it, building program, its channel, its
	 * watcher list and its schedule text, then adds it to programInfoList. Without a stored sid,
	 * an empty sid is sent. A code other than 1 leaves program null. An exception after program is
	 * assigned leaves a partly filled program that is not added to programInfoList.
	 */
	private void loadProgramData(){
		try{
			String sid=getShareValue("sid");
			if(sid==null)
				sid="";
			
			StringBuilder urlBuffer=new StringBuilder(getResources().getString(R.string.getProgramInfoUrl));
			String getUrl=urlBuffer.append(programId).append("&sid=").append(sid).toString();
			String jsonStr=HttpUtil.getJSONData(getUrl);
			JSONObject j_root = new JSONObject(jsonStr);
			if(Integer.parseInt(j_root.getString("code"))==1){
				JSONObject data=j_root.getJSONObject("data");
				log(">>>>>>"+data.toString());
			    JSONObject programjo=data.getJSONObject("program");
			    program=new Program();
			    program.setProgramId(programjo.getString("programid"));
		        program.setProgramName(StringUtil.convertToUTF8(programjo.getString("programname")));
		        program.setProgramLogoUrl(programjo.getString("programlogo"));
		        program.setFansCount(programjo.getString("favnum"));
		        program.setCompere(programjo.getString("compere"));
		        program.setInfo(programjo.getString("info"));
		        // liveFlag 1 marks the program live; any other value leaves the default.
		        if(programjo.getInt("liveFlag")==1){
		        	program.setOnLive(true);
	            }
		        // status may be absent and then defaults to 0.
		        if(programjo.has("status")){
		        	program.setStatus(programjo.getInt("status"));
				}else{
					program.setStatus(0);
				}
		        Channel c=new Channel();
		        c.setChannelId(programjo.getString("channelid"));
		        c.setChannelName(programjo.getString("channelname"));
		        program.setChannel(c);
		        
			    // These flags and counts come from the data object, not from the program object.
			    program.setIsfavByUser(data.getInt("isfav"));
			    program.setRemindNotifiTime(data.getInt("rtime"));
			    program.setIsWatchingProgram(data.getInt("iswp"));
				program.setWatchingCount(data.getInt("wnum"));
				program.setTopicCount(data.getInt("pnum"));
				program.setVedioNum(data.getInt("videonum"));
				
				// Watchers under wper are added in order; showAndSetWatchingView draws the first
				// six.
				JSONArray wperList=data.getJSONArray("wper");
				if(wperList!=null&&wperList.length()>0){
					for(int i=0;i<wperList.length();i++){
						JSONObject jo=wperList.getJSONObject(i);
						User u=new User();
						u.setUserId(jo.getInt("userid"));
						u.setUserName(jo.getString("username"));
						u.setUserImageUrl(jo.getString("userpic"));
						program.addUserForWatchingProgramUserList(u);
					}
				}
				// The schedule text starts with the week resource, followed by the distinct days
				// of the epg entries. The start and end times come from the first entry only.
				String broadcastDay=getResourceValue(R.string.week);
				String temp_day="";
				String startTime="";
				String endTime="";
				JSONArray epgList=programjo.getJSONArray("epg");
				int epgCount=epgList.length();
				if(epgList!=null&&epgCount>0){
					for(int j=0;j<epgList.length();j++){
					    JSONObject eo=epgList.getJSONObject(j);
						Epg e=new Epg();
						// Each day keeps only the single character at index 2 of its converted
						// text. A shorter day string throws, and the catch ends the load.
						e.setDay(StringUtil.convertToUTF8(eo.getString("day")).substring(2,3));
						e.setStartTime(eo.getString("starttime"));
						e.setEndTime(eo.getString("endtime"));
						e.setOrderNum(eo.getInt("order"));
						program.addEpgForList(e);
						// The first day is appended twice, so two entries with days A and B make
						// temp_day "A;A;B", and split yields
						// ["A","A","B"] before duplicates are dropped.
						if(j==0)
							temp_day+=e.getDay();
						temp_day+=";"+e.getDay();
						if(j==0){
							startTime=e.getStartTime();
							endTime=e.getEndTime();
						}
				   }
				}
				String[] days=temp_day.split(";");
				List<String> dayList=new ArrayList<String>();
				if(days!=null){
					for(int d=0;d<days.length;d++){
						dayList.add(days[d]);
					}
					// drop repeated days from the list
					int a=0;
					// Trace for ["A","A","B"]: at a=0, b=1 matches and is removed, leaving
					// ["A","B"]. b is now the last index, so a becomes 1 and the inner loop ends.
					// a is then the last index, so the outer loop stops with ["A","B"].
					while(a<dayList.size()){
						int b=a+1;
						while(b<dayList.size()){
							if(dayList.get(a).equals(dayList.get(b))){
								dayList.remove(b);
							}else{
								b++;
							}
							// When b runs past the end and a was two places back, a moves to the
							// last index, which then stops the outer loop.
							if(b==dayList.size()){
								if(b-a==2){
									a=b-1;
								}
								break;
							}
							if(b==(dayList.size()-1)){
								a++;
								break;
							}
						}
						if(a==dayList.size()-1)
							break;
					}
				}
				// Days follow the week prefix, joined by U+3001: days A and B give the prefix,
				// then A, U+3001, B.
				if(dayList.size()>0){
					int k= dayList.size()>0?dayList.size():0;
					for(int j=0;j<k;j++){
						if(j==0){
							broadcastDay+=dayList.get(j);
						}else{
							broadcastDay+="\u3001"+dayList.get(j);
						}
					}
				}
				// Exactly seven epg entries show the everyday text in place of the day list.
				if(epgCount==7){
					program.setBroadcastDay(getResourceValue(R.string.everyday));
				}else{
					program.setBroadcastDay(broadcastDay);
				}
				
				// Both times are those of the first epg entry, and stay empty when there are no
				// entries.
				program.setStartBroadcastTime(startTime);
				program.setEndBroadcastTime(endTime);
			    programInfoList.add(program);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Requests page currentPage of the program's media and appends each item to mediaList. The
	 * same code-1 check and swallowed exceptions apply as for topics, and totalCount replaces
	 * totleCount for paging.
	 */
	private void loadMedia(){
		try{
			 // The sign is the MD5 of the page, percount and programid pairs run together with no
			 // separators, followed by the commonkey resource. For page 1 and program 5, the
			 // signed text starts "page=1percount=10programid=5". The URL sends the same values as
			 // separate parameters, plus userid, which is empty when none is stored.
			 String pram="page="+currentPage+"percount="+pageSize+"programid="+programId+getResourceValue(R.string.commonkey);       
			 String signByMD5=MD5Util.md5(pram);
			 StringBuilder urlBuffer=new StringBuilder(getResources().getString(R.string.getMediaListOfProgramUrl));
			 String getUrl=urlBuffer.append("&programid=")
			 .append(programId)
			 .append("&page=")
			 .append(currentPage)
			 .append("&percount=")
			 .append(pageSize)
			 .append("&userid=")
			 .append(getShareValue("userid")!=null?getShareValue("userid"):"")
			 .append("&sign=")
			 .append(signByMD5).toString();
			 String jsonStr=HttpUtil.getJSONData(getUrl);
			 JSONObject j_root = new JSONObject(jsonStr);
			 if(Integer.parseInt(j_root.getString("code"))==1){
				 if(totleCount!=Integer.parseInt(j_root.getString("totalCount"))){
					totleCount=Integer.parseInt(j_root.getString("totalCount"));
			    }
				JSONArray dataList=j_root.getJSONArray("data");
				if(dataList!=null&&dataList.length()>0){
					for(int i=0;i<dataList.length();i++){
						JSONObject jo=dataList.getJSONObject(i);
						MultiMedia media=new MultiMedia();
						media.setVedioid(jo.getInt("videoid"));
						media.setImgUrl(jo.getString("imgurl"));
						media.setTitle(jo.getString("title"));
						media.setDesc(jo.getString("description"));
						media.setPlayUrl(jo.getString("url"));
						media.setPorgramid(jo.getInt("programid"));
						media.setDuration(jo.getString("duration"));
						media.setPublishTIme(TimeUtil.converTime(Long.parseLong(jo.getString("created_at"))));
						mediaList.add(media);
					}
				}
			 }
		 }catch(Exception e){
		     e.printStackTrace();
		 }
	  }
	
	/**
	 * Called from the reminder dialog. An rtimeid of 5 or below, 0 included, uses the favorite URL
	 * with that rtimeid; anything above uses the cancel URL without it. Both requests add the
	 * channel id, program id and sid. On code 1 a success message shows and everything reloads
	 * from page one with the spinner. Other codes and exceptions show a failure message.
	 */
	private void favProgramByCondition(int rtimeid){
		String who="";
		try{
			StringBuilder urlBuffer=null;
			if(rtimeid<=5){
				who=getResourceValue(R.string.add_attention);
				urlBuffer=new StringBuilder(getResources().getString(R.string.getFavUrl));
				urlBuffer.append("&rtimeid=").append(rtimeid);
			}else{
				who=getResourceValue(R.string.cancel_attention);
				urlBuffer=new StringBuilder(getResources().getString(R.string.getCancleFavUrl));
			}
			String getUrl=urlBuffer.append("&channelid=")
			.append(program.getChannel().getChannelId())
			.append("&programid=")
			.append(programId)
			.append("&sid=")
			.append(getShareValue("sid")).toString();
			String jsonStr=HttpUtil.getJSONData(getUrl);
			JSONObject j_root = new JSONObject(jsonStr);
			if(j_root.getInt("code")==1){
				alert(who+getResourceValue(R.string.success));
				// clear() nulls program, so the reload fetches the new favorite state and reminder
				// time.
				clear();
				executorService.submit(new GetTastRunnable());
				progressDialog.show();
		    }else{
				alert(who+getResourceValue(R.string.failed));
			}
		 }catch(Exception e){
		    e.printStackTrace();
		    alert(who+getResourceValue(R.string.failed));
		 }
	}
	
	/**
	 * Signs channelid, programid and sid run together, plus the commonkey resource, in the same
	 * way as loadMedia. Command 1 picks the add URL and 0 the cancel URL; any other value leaves
	 * url empty. It returns "failed" only when the reply's code is 0; any other code, and any
	 * exception, return "success".
	 */
	private String watchingCommand(int command,int cid,int pid,String sid) {
		String url="";
		String sign=MD5Util.md5("channelid="+cid+"programid="+pid+"sid="+sid+getResourceValue(R.string.commonkey));
		String params="&channelid="+cid+"&programid="+pid+"&sid="+sid+"&sign="+sign;
		if(command==1){
			url=getResourceValue(R.string.getAddWatchingUrl)+params;
		}else if(command==0){
			url=getResourceValue(R.string.getCancelWatchingUrl)+params;
		}
		try {
			String jstr=HttpUtil.getJSONData(url);
			JSONObject jo=new JSONObject(jstr);
			if(jo.getInt("code")==0){
				return "failed";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	    return "success";
	}
	
	/**
	 * Rebuilds the watching row from program's watcher list. The button shows only for a live
	 * program whose iswp is 1. The more link shows for more than six watchers, and at most six
	 * avatars are drawn. For example, eight watchers give the link and six avatars. Old avatars
	 * are removed first, so reloads do not stack them.
	 */
	private void showAndSetWatchingView() {
		if(program.isOnLive()&&program.getIsWatchingProgram()==1){
			pdivHolder.watchingBtn.setVisibility(View.VISIBLE);
		}else{
			pdivHolder.watchingBtn.setVisibility(View.GONE);
		}
		if(program.isOnLive()){
			pdivHolder.watchingListTitle_txt.setText(Html.fromHtml(getResourceValue(R.string.watching)+"("+"<font color='#901d22'>"+(program.getWatchingCount()+1)+getResourceValue(R.string.person)+"</font>"+")"));
	    }else{
			pdivHolder.watchingListTitle_txt.setText(Html.fromHtml(getResourceValue(R.string.watched)+"("+"<font color='#901d22'>"+(program.getWatchingCount()+1)+getResourceValue(R.string.person)+"</font>"+")"));
		}
		List<User> users=program.getWatchingProgramUserList();
		if(pdivHolder.more.getVisibility()==View.VISIBLE){
			pdivHolder.more.setVisibility(View.GONE);
	    }
		if(users!=null){
			if(users.size()>6){
				pdivHolder.more.setVisibility(View.VISIBLE);
			}else{
				pdivHolder.more.setVisibility(View.GONE);
			}
	        if(pdivHolder.watchingUserRow.getChildCount()>0){
			   pdivHolder.watchingUserRow.removeAllViews();
		    }
	        // The loop bound is the smaller of the list size and 6.
	        for(int a=0;a<(users.size()>=6?6:users.size());a++){
	        	ImageView userImageView = new ImageView(this);
				final User u=users.get(a);
				Drawable userhead_cachedimg = asyncImageLoader.loadDrawable(u.getUserImageUrl(), userImageView, new AsyncImageLoader.ImageCallback() {
				public void imageLoaded(Drawable _imageDrawable, ImageView _imageView, String _imageUrl) {
				_imageView.setImageDrawable(_imageDrawable);
				     }
				 });
				if(userhead_cachedimg==null){
					userImageView.setImageResource(R.drawable.userhead);
				 }else{
					userImageView.setImageDrawable(userhead_cachedimg);
				 }
				 userImageView.setAdjustViewBounds(true);
				 userImageView.setMaxWidth(50);
				 userImageView.setMaxHeight(50);
				 // Each avatar opens that user's space with their follow state, but only if sid
				 // and userid are stored and non-empty; otherwise the login screen opens.
				 userImageView.setOnClickListener(new View.OnClickListener() {
				 public void onClick(View arg0) {
				    if(getShareValue("sid")!=null&&getShareValue("sid").length()>0&&getShareValue("userid")!=null&&getShareValue("userid").length()>0){
						TabMainActivity.backNavigation.add(ProgramDetailListActivity.class.getName());
					    TabMainActivity.titleNavigation.add(program.getProgramName());
						TabMainActivity.tempIds.add(programId);
					    Intent toMySpaceListActivity = new Intent(ProgramDetailListActivity.this,MySpaceListActivity.class);
						toMySpaceListActivity.putExtra("name", u.getUserName()+getResourceValue(R.string.whose_space));
						toMySpaceListActivity.putExtra("programid", programId);
						toMySpaceListActivity.putExtra("id", u.getUserId());
						toMySpaceListActivity.putExtra("isFollow", u.isFollow());
						addToMainView("toMySpaceListActivity",toMySpaceListActivity);
					 }else{
						 Intent i=new Intent(ProgramDetailListActivity.this, LoginActivity.class);
						 startActivity(i);
					 }
				  }
			  });
			  LinearLayout.LayoutParams ul = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, 
					LinearLayout.LayoutParams.WRAP_CONTENT);
			  if(pdivHolder.watchingUserRow.getChildCount()==0){
			 	 ul.leftMargin=25;
			  }else{
				 ul.leftMargin=10;
			  }
			  pdivHolder.watchingUserRow.addView(userImageView,a,ul);
	        }
		 }
	 }
	
	/**
	 * Resets what a load from page one needs. It empties the topic, media and information lists,
	 * nulls program so the next task fetches it again, and zeroes the totals and all page
	 * counters. topicTotleCount and eventType are not touched, so callers set eventType
	 * themselves.
	 */
	private void clear(){
		if(currentTopicOfProgramList!=null&&currentTopicOfProgramList.size()>0){
			currentTopicOfProgramList.clear();
		}
		if(mediaList!=null&&mediaList.size()>0){
			mediaList.clear();
		}
		if(program!=null){
			program=null;
		}
		if(programInfoList!=null&&programInfoList.size()>0){
			programInfoList.clear();
		}
		pageTotleCount=0;
        totleCount=0;
        currentPage=0;
        currentMediaPage=0;
        currentTopicPage=0;
	}
	
	/**
	 * Offers pushAlertItems as a list. Rows 0 to 4 map to rtimeid 1 to 5 and row 5 maps to 0;
	 * these use the favorite URL. Row 6 maps to 9, which favProgramByCondition sends to the cancel
	 * URL. Any other row index does nothing.
	 */
	private void favCom(){
		AlertDialog.Builder builder;
		AlertDialog alertDialog;
	    builder = new AlertDialog.Builder(this);
	    builder.setTitle(getResourceValue(R.string.remind_options))
	    .setItems(pushAlertItems,
	      new DialogInterface.OnClickListener() {
	       public void onClick(DialogInterface dialog, int which) {
	    	 switch(which){
		    	case 0:
		    		favProgramByCondition(1);
		    		break;
		    	case 1:
		    		favProgramByCondition(2);
		    		break;
		    	case 2:
		    		favProgramByCondition(3);
		    		break;
		    	case 3:
		    		favProgramByCondition(4);
		    		break;
		        case 4:
		    		favProgramByCondition(5);
		    		break;
		        case 5:
		    		favProgramByCondition(0);
		    		break;
		    	case 6:
		    		favProgramByCondition(9);
		    		break;
	    	 }
	       }
	      });
	    alertDialog = builder.create();
	    alertDialog.show();
	}
    

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
    
    /**
     * Reports resume and pause to MobclickAgent, paired across these two callbacks.
     */
    protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

    /**
     * Leaves the activity pool it joined in onCreate, before the base teardown.
     */
    protected void onDestroy() {
        ActivityPoolControler.getInstance().removeActivity(this);
        super.onDestroy();
    }
  
    /**
     * Takes the text after the last '.'; with no dot, lastIndexOf gives -1 and the whole path is
     * compared. The match is case-sensitive, so "clip.MP4" returns false. Null returns false.
     */
    protected boolean isMedia(String path){
    	 if(path!=null){
    		String media= path.substring(path.lastIndexOf(".")+1,  
                    path.length());
    		if(media.equals("3gp")||media.equals("mp4")||media.equals("m4v")){
    			return true;
    		}else{
    			return false;
    		}
    	 }else{
    		 return false;
    	 }
    }
    
    /**
     * Back is passed to the parent activity hosting this one, and its answer is returned; other
     * keys go to the base class.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return this.getParent().onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}
}
