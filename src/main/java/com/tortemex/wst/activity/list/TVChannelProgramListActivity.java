/*
 * Shows one TV channel's programs as a paged, pull-to-refresh list, with two buttons that switch
 * between live programs (status 0) and ended programs (status 1). Every load follows one path: a
 * UI action resets or keeps the paging state, then submits GetTVChannelProgramListThread to a
 * one-thread executor. That task advances currentPage, fetches and parses one page through
 * loadData into currentProgramList, then messages the Handler. On the main thread the Handler
 * binds the adapter and sets the paging switches. currentProgramList, currentPage, the two totals,
 * eventType and programListType are shared by the UI thread and the worker.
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
import com.tortemex.wst.entity.Channel;
import com.tortemex.wst.entity.Epg;
import com.tortemex.wst.entity.Program;
import com.tortemex.wst.net.HttpUtil;
import com.tortemex.wst.util.ActivityPoolControler;
import com.tortemex.wst.util.AsyncImageLoader;
import com.tortemex.wst.util.StringUtil;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 电视频道节目列表的Activity.
 */
public class TVChannelProgramListActivity extends BaseListActivity implements AdapterView.OnItemClickListener{

	// 电视电台节目列表视图
	private PullToRefreshListView ptrListView;

	// 电视电台节目数据适配器
	private TVChannelProgramListAdapter tvChannelProgramListAdapter;

	// 定义处理电视频道节目列表的Handler
	private Handler handler;

	// 定义获取电视频道节目列表的ProgressDiallog
	private ProgressDialog progressDialog;

	// 直播中——按钮
	private Button onLive_btn;

	// 直播结束的——按钮
	private Button onStop_btn;

	// 节目列表类型
	private static final int ONPLAY = 0;

	/**
	 * Sent as the status query value, and while it is selected the adapter shows each row's status
	 * text.
	 */
	private static final int ONSTOP = 1;

	/**
	 * Set by the buttons before a task is submitted, then read by the worker to build the URL and
	 * by getView to show or hide the status text.
	 */
	private int programListType;

	// 当前电视频道的节目列表
	private List<Program> currentProgramList = new ArrayList<Program>();

	// 电视频道id
	private int channelId;

	// 设定频道节目总数
	private int programTotleCount = 0;

	// 设定频道节目列表的页数
	private int pageTotleCount = 0;

	// 设定频道节目列表的分页标志
	private int currentPage = 0;

	// 设定频道节目列表的每页的节目数
	private int pageSize = 10;

	// 异步图片加载
	private AsyncImageLoader asyncImageLoader;

	// 定义线程池
	private ExecutorService executorService;

	// 定义处理事件的类型
	private String eventType = "init";
	
	/**
	 * One worker thread: a refresh and a load-more both change currentPage and append to
	 * currentProgramList, so the loads run one at a time.
	 */
	private static int THREADPOOL_SIZE = 1;

	/**
	 * The handler is assigned before the first task is submitted at the end, because every task
	 * sends its result through it. The live button is coloured by hand here since its click
	 * listener is not run for the first load.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityPoolControler.getInstance().addActivity(this);
		setContentView(R.layout.tv_channel_program_listview_layout);
		// Falls back to channel id 0 when the intent carries no "id" extra.
		channelId = getIntent().getIntExtra("id",0);
		// 初始化线程池
		executorService = Executors.newFixedThreadPool(THREADPOOL_SIZE);

		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getResourceValue(R.string.wait));

		ptrListView = (PullToRefreshListView) getListView();
		ptrListView
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Clearing first makes the worker's increment request page 1 again, so the
						// list is rebuilt rather than appended to. No dialog is shown here; the
						// Handler ends the pull state with onRefreshComplete.
						clear();
						eventType = "refresh";
						executorService.submit(new GetTVChannelProgramListThread());
					}
				});

		ptrListView
				.setOnLoadMoreListener(new PullToRefreshListView.OnLoadMoreListener() {
					@Override
					public void onLoadMore() {
						// Nothing is cleared, so the worker asks for currentPage + 1 and appends
						// that page to the rows already loaded.
						eventType = "loadmore";
						executorService.submit(new GetTVChannelProgramListThread());
					}
				});

		ptrListView.setOnItemClickListener(this);

		onLive_btn = (Button) findViewById(R.id.tv_channel_program_listbar_onplay_btn);
		onLive_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Resets paging so the newly chosen tab starts from page 1. eventType "init" makes
				// the Handler skip both the refresh-complete and the load-more positioning steps.
				clear();
				// 设定处理事件类型参数
				eventType = "init";
				// 正在直播
				onLive_btn.setTextColor(Color.WHITE);
				onLive_btn.setBackgroundColor(Color.parseColor("#901d22"));

				onStop_btn.setTextColor(Color.parseColor("#666666"));
				onStop_btn.setBackgroundColor(Color.parseColor("#EBEBEB"));
				// 设置节目状态值为0
				programListType = ONPLAY;
				executorService.submit(new GetTVChannelProgramListThread());
				// The dialog stays up until handleMessage dismisses it, which happens whether or
				// not the load succeeded.
				progressDialog.show();
			}
		});

		onStop_btn = (Button) findViewById(R.id.tv_channel_program_listbar_onstop_btn);
		onStop_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				clear();
				// 设定处理事件类型参数
				eventType = "init";
				// 直播已结束
				onLive_btn.setTextColor(Color.parseColor("#666666"));
				onLive_btn.setBackgroundColor(Color.parseColor("#EBEBEB"));

				onStop_btn.setTextColor(Color.WHITE);
				onStop_btn.setBackgroundColor(Color.parseColor("#901d22"));
				// 设置节目状态值为1
				programListType = ONSTOP;
				executorService.submit(new GetTVChannelProgramListThread());
				progressDialog.show();
			}
		});
		handler = new GetTVChannelProgramListHandler();
		onLive_btn.setTextColor(Color.WHITE);
		onLive_btn.setBackgroundColor(Color.parseColor("#901d22"));
		clear();
		// 默认进入时加载直播中的列表
		programListType = ONPLAY;
		executorService.submit(new GetTVChannelProgramListThread());
		progressDialog.show();
	}

	/**
	 * 下载并解析json数据.
	 * 
	 * @param loadUrl
	 */
	private void loadData(String loadUrl) {
		// Any failure (network, a missing key, a bad number, a short day string) goes to the
		// catch, so the programs parsed before it stay in the list and the later ones are lost.
		// The caller still messages the Handler.
		try {
			// 解析json文件
			String jsonStr = HttpUtil.getJSONData(loadUrl);
			JSONObject j_root = new JSONObject(jsonStr);

			// Programs are read only when "code" parses to 1. Any other code adds nothing, so the
			// Handler shows the no-result alert if the list is still empty.
			if (Integer.parseInt(j_root.getString("code")) == 1) {
				// 频道节目总数
				if (programTotleCount != Integer.parseInt(j_root.getString("totalCount"))) {
					programTotleCount = Integer.parseInt(j_root.getString("totalCount"));
				}

				JSONArray programList = j_root.getJSONArray("data");

				if (programList != null && programList.length() > 0) {
					for (int i = 0; i < programList.length(); i++) {
						JSONObject jo = programList.getJSONObject(i);
						Program p = new Program();
						// 节目图标URL
						p.setProgramLogoUrl(jo.getString("programlogo"));
						// 节目id
						p.setProgramId(jo.getString("programid"));
						// 节目名称
						p.setProgramName(StringUtil.convertToUTF8(jo.getString("programname")));
						// 节目粉丝人数
						p.setFansCount(jo.getString("favnum"));
						// 节目状态
						if (jo.has("status")) {
							p.setStatus(jo.getInt("status"));
						} else {
							p.setStatus(0);
						}
						// 是否正在直播
						if (jo.getInt("liveflag") != 0) {
							p.setOnLive(true);
						}
						Channel c = new Channel();
						// 频道id
						c.setChannelId(jo.getString("channelid"));
						p.setChannel(c);
						// 节目播出时间信息
						String broadcastDay = getResourceValue(R.string.week);
						String temp_day = "";
						String startTime = "";
						String endTime = "";
						// getJSONArray throws when "epg" is absent, which ends parsing for this
						// and every later program.
						JSONArray epgList = jo.getJSONArray("epg");
						int epgCount = epgList.length();
						if (epgList != null && epgCount > 0) {
							for (int j = 0; j < epgList.length(); j++) {
								JSONObject eo = epgList.getJSONObject(j);
								Epg e = new Epg();
								// 节目单id
								e.setEpgId(eo.getInt("epgid"));
								// 设置播出时间
								e.setDay(StringUtil.convertToUTF8(eo.getString("day")).substring(2,3));
								// 开始播出时间
								e.setStartTime(eo.getString("starttime"));
								// 结束播出时间
								e.setEndTime(eo.getString("endtime"));
								// 排序
								e.setOrderNum(eo.getInt("order"));

								p.addEpgForList(e);

								// The first day is added twice: entries A, B give "A;A;B". The
								// repeat-removal loop below then turns this into [A, B].
								if (j == 0) {
									temp_day = temp_day + e.getDay();
								}
								temp_day = temp_day + ";" + e.getDay();

								// The start and end times shown in the row come from the first
								// schedule entry only.
								if (j == 0) {
									startTime = e.getStartTime();
									endTime = e.getEndTime();
								}
							}
						}

						// 去除重复的播出星期
						String[] days = temp_day.split(";");
						List<String> dayList = new ArrayList<String>();
						if (days != null) {
							for (int d = 0; d < days.length; d++) {
								dayList.add(days[d]);
							}
							int x = 0;
							// Removes later entries equal to dayList[x] while y walks forward. The
							// breaks advance x or stop at the end; for example, [A, A] from a
							// single entry A becomes [A].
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
						// 重新整理播出日期
						if (dayList.size() > 0) {
							for (int k = 0; k < dayList.size(); k++) {
								if (k == 0) {
									broadcastDay += dayList.get(k);
								} else {
									broadcastDay += "、" + dayList.get(k);
								}
							}
						}

						// Exactly seven schedule entries are shown as the "everyday" string
						// instead of the joined day list.
						if (epgCount == 7) {
							p.setBroadcastDay(getResourceValue(R.string.everyday));
						} else {
							p.setBroadcastDay(broadcastDay);
						}
						p.setStartBroadcastTime(startTime);
						p.setEndBroadcastTime(endTime);
						// The adapter holds this same list object, so appended pages appear after
						// notifyDataSetChanged without building a new adapter.
						currentProgramList.add(p);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 数据清空
	 */
	private void clear() {
		// 清空当前频道节目列表
		currentProgramList.clear();
		// 频道节目总数
		programTotleCount = 0;
		// 频道节目列表分页总数
		pageTotleCount = 0;
		// 频道节目列表当前页
		currentPage = 0;
	}

	/**
	 * The id comes from getItemId, which returns the item's index, so it is used directly to index
	 * currentProgramList. The channel id, title and class name are pushed onto TabMainActivity's
	 * static lists so that the back navigation can rebuild this screen.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		if(currentProgramList.size() > 0){
			//记录导航后退键
			TabMainActivity.backNavigation.add(TVChannelProgramListActivity.class.getName());
			//记录导航标题
			TabMainActivity.titleNavigation.add(getIntent().getStringExtra("name"));
			
			TabMainActivity.tempIds.add(channelId);
			//跳转至节目详情
			
			Intent toProgramDetailListActivity = new Intent(this, ProgramDetailListActivity.class);
			
			toProgramDetailListActivity.putExtra("id",currentProgramList.get((int)id).getProgramId());
			toProgramDetailListActivity.putExtra("name",currentProgramList.get((int)id).getProgramName());
			// The program name goes out twice, under "name" and under "programname".
			toProgramDetailListActivity.putExtra("programname", currentProgramList.get((int)id).getProgramName());
			
			addToMainView("toProgramDetailListActivity",toProgramDetailListActivity);
		}	
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handed to the parent activity that hosts this screen, so that navigation is
		// handled there rather than by finishing this activity.
		if (keyCode== KeyEvent.KEYCODE_BACK) {
			// 退出浏览，返回上级页面
			return getParent().onKeyDown(keyCode, event);
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// The analytics session is paired with the onPause call below.
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Removes the entry added to the ActivityPoolControler registry in onCreate.
		ActivityPoolControler.getInstance().removeActivity(this);
		super.onDestroy();
	}
	
	/*
	 * 频道节目列表显示的Handler.
	 */
	class GetTVChannelProgramListHandler extends Handler {

		/**
		 * Runs on the main thread, because the Handler was created in onCreate. It rebuilds the
		 * top bar on every message, so the back button and title are set even after a failed load.
		 */
		public void handleMessage(Message msg) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			// 导航
			getMainFrameView().left_btn.setVisibility(View.VISIBLE);
			getMainFrameView().left_btn.setText(getResources().getString(R.string.string_tv));
			getMainFrameView().left_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					back(TVChannelProgramListActivity.this);
				}
			});
			getMainFrameView().logo_img.setVisibility(View.GONE);

			getMainFrameView().title_txt.setText(getIntent().getStringExtra("name"));
			getMainFrameView().right_btn.setVisibility(View.GONE);

			if (currentProgramList.size() > 0) {
				if (ptrListView.getVisibility() == View.GONE) {
					ptrListView.setVisibility(View.VISIBLE);
				}

				// 设置电视频道节目列表适配器
				if (currentPage > 1) {
					tvChannelProgramListAdapter.notifyDataSetChanged();
				} else {
					tvChannelProgramListAdapter = new TVChannelProgramListAdapter(
							TVChannelProgramListActivity.this,
							currentProgramList);
					ptrListView.setAdapter(tvChannelProgramListAdapter);
				}

				// 电视频道节目列表分页设置
				if (currentPage <= 1 && pageTotleCount == 0) {
					pageTotleCount = programTotleCount % pageSize == 0 ? programTotleCount
							/ pageSize
							: programTotleCount / pageSize + 1;
					if (pageTotleCount > 1) {
						ptrListView.setLoadMoreEnable(true);
					} else {
						ptrListView.setLoadMoreEnable(false);
					}
				}

				// Turns load-more off once the last page is loaded, for example when currentPage
				// reaches 3 in the 23-item case.
				if (pageTotleCount != 1 && currentPage == pageTotleCount) {
					ptrListView.setLoadMoreEnable(false);
				}

				// 如果当前页面的节目列表的节目数小于7，则不启用下拉刷新功能
				if (currentProgramList.size() < 7) {
					ptrListView.setRefreshEnable(false);
				}

				// 设置刷新完成后界面回复初始状态
				if (eventType.equals("refresh")) {
					ptrListView.onRefreshComplete();
					// After a refresh the list is scrolled to position 1.
					ptrListView.setSelection(1);
				} else if (eventType.equals("loadmore")) {
					// Points at the first row of the page just loaded: page 3 with pageSize 10
					// gives (3 − 1) × 10 + 1 = 21.
					ptrListView.setLastCountPosition((currentPage - 1)
							* pageSize + 1);
				}
			} else {
				// After a clear() the list is empty, so an existing adapter is notified to drop
				// its old rows before the list view is hidden.
				if (ptrListView.getAdapter() != null) {
					tvChannelProgramListAdapter.notifyDataSetChanged();
				}
				ptrListView.setVisibility(View.GONE);
				alert(getResourceValue(R.string.no_result));
			}
		}
	}

	/*
	 * 获取当前页面电视频道的节目列表内容的内部类.
	 */
	class GetTVChannelProgramListThread implements Runnable {
		/**
		 * currentPage is incremented before the URL is built, so the first task after clear()
		 * requests page 1. Because the pool has one thread, tasks run in the order they were
		 * submitted.
		 */
		@Override
		public void run() {
			String url = "";
			// 拼装URL地址并获取当前页的节目列表
			currentPage++;

			url = getResources().getString(R.string.getAllProgramOfChannelUrl);
			url = url + "&channelid=" + channelId;
			url = url + "&page=" + currentPage;
			url = url + "&percount=" + pageSize;
			url = url + "&status=" + programListType;
			loadData(url);

			Message msg = handler.obtainMessage();
			// An empty message is sent even when loadData failed, so the dialog is always
			// dismissed and the UI always updates.
			handler.sendMessage(msg);
		}
	}

	/*
	 * 构造电视频道节目列表适配器的内部类.
	 */
	private class TVChannelProgramListAdapter extends BaseAdapter {

		private List<Program> programList;
		private LayoutInflater inflater;

		/**
		 * Keeps the caller's list reference rather than a copy, which is what lets
		 * notifyDataSetChanged show appended pages.
		 */
		public TVChannelProgramListAdapter(Context context, List<Program> programList) {
			this.programList = programList;
			this.inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return programList.size();
		}

		public Object getItem(int position) {
			return programList.get(position);
		}

		/**
		 * The id is the row's index; onItemClick depends on this to look up the program.
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Each call inflates a new row, ignoring convertView, and replaces the activity's
		 * asyncImageLoader field with a new loader. The holder only groups the views found here;
		 * the view's tag holds the program id instead.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			asyncImageLoader = new AsyncImageLoader();
			Program p = programList.get(position);

			View view = inflater.inflate(R.layout.tv_channel_program_listitem_layout, null);

			TVChannelProgramListViewHolder tcplvHolder = new TVChannelProgramListViewHolder();
			tcplvHolder.tc_programLogo_img = (ImageView) view.findViewById(R.id.tv_channel_program_pglogo_imgview);
			tcplvHolder.tc_programName_txt = (TextView) view.findViewById(R.id.tv_channel_program_pgname_txt);
			tcplvHolder.tc_programOnLive_img = (ImageView) view.findViewById(R.id.tv_channel_program_onlive_logo_imgview);
			tcplvHolder.tc_programOnLive_img.setVisibility(View.GONE);
			tcplvHolder.tc_programBroadcastDate_txt = (TextView) view.findViewById(R.id.tv_channel_program_pgtime_txt);
			tcplvHolder.tc_programBroadcastDayLogo_img = (ImageView) view.findViewById(R.id.tv_channel_program_pgtime_logo_imgview);
			tcplvHolder.tc_programStatus_txt = (TextView) view.findViewById(R.id.tv_channel_program_status_txtview);
			tcplvHolder.tc_programFansCount_txt = (TextView) view.findViewById(R.id.tv_channel_program_pgfanscount_txt);
			// 标记频道节目列表的id
			view.setTag(Integer.valueOf(p.getProgramId()));
			// 频道节目名称
			tcplvHolder.tc_programName_txt.setText(p.getProgramName());
			// 是否正在直播
			if (p.isOnLive()) {
				tcplvHolder.tc_programOnLive_img.setVisibility(View.VISIBLE);
			} else {
				tcplvHolder.tc_programOnLive_img.setVisibility(View.GONE);
			}
			// 频道节目播出状态信息
			if (programListType == ONSTOP) {
				tcplvHolder.tc_programStatus_txt.setVisibility(View.VISIBLE);
			} else {
				tcplvHolder.tc_programStatus_txt.setVisibility(View.GONE);
			}
			// 频道节目播出时间
			tcplvHolder.tc_programBroadcastDate_txt.setText(p.getBroadcastDay()+ " " + p.getStartBroadcastTime() + "-"+ p.getEndBroadcastTime());
			tcplvHolder.tc_programBroadcastDayLogo_img.setImageResource(R.drawable.timeicon);
			// 频道节目粉丝数
			tcplvHolder.tc_programFansCount_txt
					.setText(Html.fromHtml("<font color='#901d22'>"+ Integer.toString(p.getFansCount())+ "</font>"+ getResourceValue(R.string.unitfans)));

			// 设置异步下载图片
			Drawable cachedImage = asyncImageLoader.loadDrawable(
					p.getProgramLogoUrl(),
					tcplvHolder.tc_programLogo_img,
					new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(
								Drawable imageDrawable,
								ImageView imageView,
								String imageUrl) {
							imageView.setImageDrawable(imageDrawable);
						}
					});
			// A null result means the image is not ready yet, so a placeholder is shown. The
			// callback above, when it runs, puts the drawable on the ImageView it is given.
			if (cachedImage == null) {
				tcplvHolder.tc_programLogo_img.setImageResource(R.drawable.image_loading);
			}else{
				tcplvHolder.tc_programLogo_img.setImageDrawable(cachedImage);
			}
			return view;
		}
	}

	/*
	 * 定义电视频道节目列表独特的ViewHolder静态类.
	 */
	private static class TVChannelProgramListViewHolder {

		// 电视频道节目logo
		private ImageView tc_programLogo_img;

		// 电视频道节目名称
		private TextView tc_programName_txt;

		// 电视频道节目标志
		private ImageView tc_programOnLive_img;

		// 电视频道节目播出时间
		private TextView tc_programBroadcastDate_txt;

		// 电视频道节目播出时间logo
		private ImageView tc_programBroadcastDayLogo_img;

		// 电视频道节目播出状态
		private TextView tc_programStatus_txt;

		// 电视频道节目粉丝数
		private TextView tc_programFansCount_txt;
	}
}
