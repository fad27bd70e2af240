/*
 * Shows the home tab's program list in three modes: today, hot, and the signed-in user's followed
 * programs. A tab button, pull-to-refresh, load-more or onResume resets or advances the shared
 * paging state. It then submits a GetIndexProgramListThread to the one-thread executor. That task
 * builds the mode's URL, lets loadData append parsed Program objects to currentProgramList, and
 * always posts a message. GetIndexProgramListHandler handles it on the main thread, rebinding or
 * refreshing the adapter, working out paging limits and closing whichever loading indicator
 * eventType names. In the followed mode each row carries a button whose dialog calls
 * favProgramByCondition, which reloads the list from page 1 on success.
 */
package com.tortemex.wst.activity.list;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.tortemex.wst.activity.LoginActivity;
import com.tortemex.wst.activity.R;
import com.tortemex.wst.activity.TabMainActivity;
import com.tortemex.wst.component.PullToRefreshListView;
import com.tortemex.wst.entity.Channel;
import com.tortemex.wst.entity.Epg;
import com.tortemex.wst.entity.Program;
import com.tortemex.wst.net.HttpUtil;
import com.tortemex.wst.util.ActivityPoolControler;
import com.tortemex.wst.util.AsyncImageLoader;
import com.tortemex.wst.util.MD5Util;
import com.tortemex.wst.util.StringUtil;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class IndexProgramListActivity extends BaseListActivity implements android.widget.AdapterView.OnItemClickListener {

	private Handler handler;
	private List<Program> currentProgramList = new ArrayList<Program>();
	private int programListType;
	private IndexProgramListAdapter adapter;
	private PullToRefreshListView pullToRefreshListView;
	private ExecutorService executorService;
	/**
	 * Pool size for executorService; with one thread, submitted loads run in submission order.
	 */
	private static int THREADPOOL_SIZE = 1;
	/**
	 * List mode codes stored in programListType; they pick the URL in GetIndexProgramListThread
	 * and the paging and row-button rules in the handler and adapter.
	 */
	private static final int HOT = 1;
	private static final int TODAY = 0;
	private static final int CONLLECTION = 2;
	private int programTotleCount = 0; // 节目的总数
	private int pageTotleCount = 0; // 总页数
	private int currentPage = 0; // 当前页
	private int pageSize = 10; // 显示的页大小
	/**
	 * Holds "init", "refresh" or "loadmore"; the handler reads it to choose how to finish a load:
	 * close the pull header, move the list to the first new row, or dismiss the progress dialog.
	 */
	private String eventType = "init";
	private ProgressDialog progressDialog;
	private Button today_program_btn, hot_program_btn, my_fav_program_btn;
	/**
	 * Set from the shared "userid" value each time a followed-list page is built; used in both the
	 * signature and the query string.
	 */
	private String userId;
	/**
	 * Replaced with a new loader on every getView call, so each row's logo request goes through
	 * its own loader.
	 */
	private AsyncImageLoader asyncImageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registered here and removed in onDestroy, so the pool's entry lives exactly as long as
		// this activity.
		ActivityPoolControler.getInstance().addActivity(this);
		setContentView(R.layout.homeprogram_listview_layout);
		System.out.println("onCreate");
		handler = new GetIndexProgramListHandler();
		// Loads run one at a time, because each writes currentProgramList and the paging fields from
		// the pool thread, and the handler reads them on the main thread.
		executorService = Executors.newFixedThreadPool(THREADPOOL_SIZE);

		if (null != progressDialog && progressDialog.isShowing())
			progressDialog.cancel();
		// One dialog is made per activity and reused; each tab click, onResume and successful
		// follow change shows it, and the handler dismisses it only for "init" loads.
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getResourceValue(R.string.wait));

		pullToRefreshListView = (PullToRefreshListView) getListView();

		// A pull-down throws away every loaded row and paging value, then asks again for the
		// current mode's first page.
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			public void onRefresh() {
				clear();
				eventType = "refresh";
				executorService.submit(new GetIndexProgramListThread());
			}

		});
		// Load-more keeps the loaded rows; the task bumps currentPage and the new items are
		// appended to the same list.
		pullToRefreshListView.setOnLoadMoreListener(new PullToRefreshListView.OnLoadMoreListener() {
			public void onLoadMore() {
				eventType = "loadmore";
				executorService.submit(new GetIndexProgramListThread());
			}
		});

		pullToRefreshListView.setOnItemClickListener(this);

		today_program_btn = (Button) findViewById(R.id.index_today_program_btn);
		today_program_btn.setOnClickListener(new View.OnClickListener() {

			// Each tab click resets paging, restyles the three buttons so only the chosen one is
			// highlighted, switches the mode, then loads page 1 with the spinner shown.
			public void onClick(View v) {
				clear();
				eventType = "init";

				hot_program_btn.setTextColor(Color.parseColor("#666666"));
				hot_program_btn.setBackgroundColor(Color.parseColor("#EBEBEB"));

				my_fav_program_btn.setTextColor(Color.parseColor("#666666"));
				my_fav_program_btn.setBackgroundColor(Color.parseColor(("#EBEBEB")));

				today_program_btn.setTextColor(Color.WHITE);
				today_program_btn.setBackgroundColor(Color
						.parseColor("#901d22"));

				programListType = TODAY;

				executorService.submit(new GetIndexProgramListThread());
				progressDialog.show();
			}

		});

		hot_program_btn = (Button) findViewById(R.id.index_hot_program_btn);
		hot_program_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				clear();
				eventType = "init";

				today_program_btn.setTextColor(Color.parseColor("#666666"));
				today_program_btn.setBackgroundColor(Color.parseColor(("#EBEBEB")));

				my_fav_program_btn.setTextColor(Color.parseColor("#666666"));
				my_fav_program_btn.setBackgroundColor(Color.parseColor(("#EBEBEB")));

				hot_program_btn.setTextColor(Color.WHITE);
				hot_program_btn.setBackgroundColor(Color.parseColor("#901d22"));

				programListType = HOT;

				executorService.submit(new GetIndexProgramListThread());
				progressDialog.show();
			}

		});

		my_fav_program_btn = (Button) findViewById(R.id.index_my_fav_program_btn);
		my_fav_program_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				clear();
				eventType = "init";

				today_program_btn.setTextColor(Color.parseColor("#666666"));
				today_program_btn.setBackgroundColor(Color.parseColor(("#EBEBEB")));

				hot_program_btn.setTextColor(Color.parseColor("#666666"));
				hot_program_btn.setBackgroundColor(Color.parseColor(("#EBEBEB")));

				my_fav_program_btn.setTextColor(Color.WHITE);
				my_fav_program_btn.setBackgroundColor(Color
						.parseColor("#901d22"));

				// The login screen opens only when both the "sid" and "userid" values are missing;
				// the "myfavofindex" extra marks that login was reached from this tab. No load is
				// started in that case.
				if (null == getShareValue("sid")
						&& null == getShareValue("userid")) {
					Intent i = new Intent(IndexProgramListActivity.this, LoginActivity.class);
					i.putExtra("myfavofindex", "myfav");
					startActivity(i);
				} else {
					programListType = CONLLECTION;

					executorService.submit(new GetIndexProgramListThread());
					progressDialog.show();
				}
			}

		});
	}

	/**
	 * Resets the list and all paging counters. With currentPage back at 0, the next paged task
	 * asks for page 1 and the handler builds a new adapter instead of refreshing the old one.
	 */
	private void clear() {
		if (null != currentProgramList && currentProgramList.size() > 0)
			currentProgramList.clear();

		programTotleCount = 0;
		pageTotleCount = 0;
		currentPage = 0;
	}

	/**
	 * Created in onCreate on the main thread, so handleMessage runs there and can touch the views
	 * that the pool thread must not touch.
	 */
	class GetIndexProgramListHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			setTitleView();

			// Pages after the first only grew currentProgramList, which the adapter already holds,
			// so a data-changed notice is enough. The first page, and every today load (which
			// never moves currentPage past 0), gets a new adapter.
			if (currentPage > 1)
				adapter.notifyDataSetChanged();
			else {
				adapter = new IndexProgramListAdapter(
						IndexProgramListActivity.this, currentProgramList);
				pullToRefreshListView.setAdapter(adapter);
			}

			// Only the hot and followed modes page; the today list arrives in one response, so
			// load-more is turned off for it.
			if (programListType != TODAY) {
				// Page count is the rounded-up quotient, worked out once per reset. For 23
				// programs at 10 per page: 23 % 10 = 3, so 23 / 10 + 1 = 3 pages, and load-more is
				// turned on.
				if (currentPage <= 1 && pageTotleCount == 0) {
					pageTotleCount = (programTotleCount % pageSize == 0 ? programTotleCount
							/ pageSize
							: (programTotleCount / pageSize + 1));
					if (pageTotleCount > 1)
						pullToRefreshListView.setLoadMoreEnable(true);
				}

				// Once the last page has arrived (for example currentPage 3 of 3), load-more is
				// turned off; a single-page list never had it turned on.
				if (pageTotleCount != 1 && currentPage == pageTotleCount) {
					pullToRefreshListView.setLoadMoreEnable(false);
				}

				// Pull-to-refresh is turned off when fewer than seven rows are loaded.
				if (currentProgramList.size() < 7)
					pullToRefreshListView.setRefreshEnable(false);
			} else {
				if (pullToRefreshListView.getLoadMoreEnable())
					pullToRefreshListView.setLoadMoreEnable(false);
			}

			if (eventType.equals("refresh")) {
				pullToRefreshListView.onRefreshComplete();
				pullToRefreshListView.setSelection(1);
			} else if (eventType.equals("loadmore")) {
				// After page 2 with 10 per page the position is (2 - 1) * 10 + 1 = 11, the first
				// row of the new page.
				pullToRefreshListView.setLastCountPosition((currentPage - 1)
						* pageSize + 1);
			} else {
				try {
					if (progressDialog.isShowing())
						progressDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Runs on the executor thread. It reads programListType and currentPage as set by the main
	 * thread just before submission and writes them back through loadData.
	 */
	class GetIndexProgramListThread implements Runnable {
		private String url;

		public void run() {
			// The today URL is used as stored, with no page or size added.
			if (programListType == TODAY) {
				url = getResources().getString(R.string.todayProgramUrl);
				loadData(url);
			} else if (programListType == HOT) {
				// The page is advanced before the URL is built, so after clear() the first request
				// asks for page 1.
				currentPage++;
				url = new StringBuilder(getResources().getString(R.string.hotProgramUrl))
						.append(currentPage).append("&percount=").append(pageSize).toString();
				loadData(url);
			} else if (programListType == CONLLECTION) {
				currentPage++;
				userId = getShareValue("userid");
				// The sign value is the MD5 of the parameters concatenated without separators,
				// such as "page=1percount=10userid=" plus the user id and then the commonkey
				// string resource. The same page, percount and userid values are then sent in the
				// query.
				String md5 = MD5Util.md5(new StringBuilder("page=")
						.append(currentPage).append("percount=")
						.append(pageSize).append("userid=").append(userId)
						.append(getResourceValue(R.string.commonkey))
						.toString());
				url = new StringBuilder(
						getResourceValue(R.string.getUserConllectionProgramListUrl))
						.append("&userid=").append(userId).append("&sign=")
						.append(md5).append("&page=").append(currentPage)
						.append("&percount=").append(pageSize).toString();
				loadData(url);
			}
			// A message is sent whether or not loadData added anything, so the handler still runs
			// and the spinner is dismissed after a failed or empty load.
			Message msg = handler.obtainMessage();
			handler.sendMessage(msg);
		}
	}

	/**
	 * Reads straight from currentProgramList, which it receives by reference, so rows appended by
	 * loadData show up after notifyDataSetChanged.
	 */
	private class IndexProgramListAdapter extends BaseAdapter {

		private List<Program> programList;
		private LayoutInflater inflater;

		public IndexProgramListAdapter(Context context, List<Program> list) {
			programList = list;
			inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return programList.size();
		}

		public Object getItem(int position) {
			return programList.get(position);
		}

		/**
		 * The id is the row's position, which onItemClick uses as the index into
		 * currentProgramList.
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Every call inflates a fresh row instead of reusing convertView, so no earlier row's
		 * state can carry over, and every view below is set for this program.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			asyncImageLoader = new AsyncImageLoader();

			final Program p = programList.get(position);
			convertView = inflater.inflate(
					R.layout.program_listitem_layout, null);

			IndexProgramListViewHolder tplvHolder = new IndexProgramListViewHolder();
			tplvHolder.programLogo_img = (ImageView) convertView
					.findViewById(R.id.program_logo_imgview);
			tplvHolder.programName_txt = (TextView) convertView
					.findViewById(R.id.program_name_txtview);
			tplvHolder.programOnLive_img = (ImageView) convertView
					.findViewById(R.id.program_onlive_imgview);
			tplvHolder.programOnLive_img.setVisibility(View.GONE);
			tplvHolder.channelName_txt = (TextView) convertView
					.findViewById(R.id.program_channel_txtview);
			tplvHolder.programBroadcastDay_txt = (TextView) convertView
					.findViewById(R.id.program_broadcastday_txtview);
			tplvHolder.programBroadcastTime_txt = (TextView) convertView
					.findViewById(R.id.program_broadcasttime_txtview);
			tplvHolder.programBroadcastDayLogo_img = (ImageView) convertView
					.findViewById(R.id.program_broadcastday_logo_imgview);
			tplvHolder.programFansCount_txt = (TextView) convertView
					.findViewById(R.id.program_fanscount_txtview);
			tplvHolder.conllection_btn = (Button) convertView
					.findViewById(R.id.program_conllection_btn);
			// Only followed-list rows show the reminder button. Its label is the attention text
			// when the program is neither favoured nor has a reminder time (rtime missing gives
			// -1); otherwise it is the pushFavItems entry keyed by that reminder time.
			if (programListType == CONLLECTION) {
				if (p.getIsfavByUser() == 0 && p.getRemindNotifiTime() == -1)
					tplvHolder.conllection_btn
							.setText(getResourceValue(R.string.attention));
				else {
					tplvHolder.conllection_btn
							.setText(Html
									.fromHtml(pushFavItems.get(Integer.valueOf(p.getRemindNotifiTime()))));
				}

				if (tplvHolder.conllection_btn.getVisibility() == View.GONE)
					tplvHolder.conllection_btn.setVisibility(View.VISIBLE);

				tplvHolder.conllection_btn
						.setOnClickListener(new View.OnClickListener() {

							public void onClick(View v) {
								AlertDialog.Builder builder = new AlertDialog.Builder(
										IndexProgramListActivity.this);
								builder.setTitle(
										getResourceValue(R.string.remind_options))
										.setItems(pushAlertItems,
												new DialogInterface.OnClickListener() {

													public void onClick(
															DialogInterface dialog,
															int which) {
														// Dialog items 0 to 4 send rtimeid 1 to 5, item 5
														// sends 0, and item 6 sends 9, which by
														// favProgramByCondition's rule unfollows the
														// program.
														switch (which) {
														case 0: {
															favProgramByCondition(
																	1, p);
															break;
														}
														case 1: {
															favProgramByCondition(
																	2, p);
															break;
														}
														case 2: {
															favProgramByCondition(
																	3, p);
															break;
														}
														case 3: {
															favProgramByCondition(
																	4, p);
															break;
														}
														case 4: {
															favProgramByCondition(
																	5, p);
															break;
														}
														case 5: {
															favProgramByCondition(
																	0, p);
															break;
														}
														case 6: {
															favProgramByCondition(
																	9, p);
															break;
														}
														}
													}
												});
								AlertDialog alert = builder.create();
								alert.show();
							}
						});
			} else {
				if (tplvHolder.conllection_btn.getVisibility() == View.VISIBLE)
					tplvHolder.conllection_btn.setVisibility(View.GONE);
			}

			// Both branches are needed: the row starts with the live icon hidden, and the flag
			// comes from liveflag in the response.
			if (p.isOnLive())
				tplvHolder.programOnLive_img.setVisibility(View.VISIBLE);
			else
				tplvHolder.programOnLive_img.setVisibility(View.GONE);

			tplvHolder.channelName_txt.setText(p.getChannel().getChannelName());
			tplvHolder.programBroadcastDay_txt.setText(p.getBroadcastDay());
			tplvHolder.programBroadcastTime_txt.setText(p
					.getStartBroadcastTime()
					+ "-"
					+ p.getEndBroadcastTime());

			tplvHolder.programBroadcastDayLogo_img
					.setImageResource(R.drawable.timeicon);
			// The fan count is drawn in the highlight colour through an HTML font tag, followed by
			// the plain unit text.
			tplvHolder.programFansCount_txt.setText(Html.fromHtml("<font color='#901d22'>"
					+ Integer.toString(p.getFansCount()) + "</font>"
					+ getResourceValue(R.string.unitfans)));

			// The row's tag holds the program id as an Integer.
			convertView.setTag(Integer.valueOf(p.getProgramId()));
			tplvHolder.programName_txt.setText(p.getProgramName());
			// loadDrawable returns a drawable only when it has one at hand; until the callback
			// fires, the row shows the loading placeholder.
			Drawable cachedImage = asyncImageLoader.loadDrawable(
					p.getProgramLogoUrl(), tplvHolder.programLogo_img,
					new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Drawable imageDrawable,
								ImageView imageView, String imageUrl) {
							imageView.setImageDrawable(imageDrawable);
						}
					});
			if (null == cachedImage)
				tplvHolder.programLogo_img
						.setImageResource(R.drawable.image_loading);
			else
				tplvHolder.programLogo_img.setImageDrawable(cachedImage);
			return convertView;
		}
	}

	private static class IndexProgramListViewHolder {
		private ImageView programLogo_img;
		private TextView programName_txt;
		private ImageView programOnLive_img;
		private TextView channelName_txt;
		private TextView programBroadcastDay_txt;
		private TextView programBroadcastTime_txt;
		private ImageView programBroadcastDayLogo_img;
		private TextView programFansCount_txt;
		private Button conllection_btn;
	}

	/**
	 * Runs on the executor thread and appends to currentProgramList without clearing it, so
	 * callers must call clear() first for a fresh list. Any exception, from the network, the JSON
	 * or a short string, is printed and ends the parse; programs added before it stay in the list.
	 */
	private void loadData(String loadUrl) {
		try {
			String jsonStr = HttpUtil.getJSONData(loadUrl);
			JSONObject j_root = new JSONObject(jsonStr);

			// Items are read only when the response code is 1; any other code leaves the list and
			// counters unchanged.
			if (Integer.parseInt(j_root.getString("code")) == 1) {
				if (programTotleCount != Integer.parseInt(j_root.getString("totalCount")))
					programTotleCount = Integer.parseInt(j_root.getString("totalCount"));

				JSONArray programList = j_root.getJSONArray("data");

				if (null != programList && programList.length() > 0) {
					for (int i = 0; i < programList.length(); i++) {
						JSONObject jo = programList.getJSONObject(i);
						Program p = new Program();
						p.setProgramLogoUrl(jo.getString("programlogo"));
						p.setProgramId(jo.getString("programid"));
						p.setProgramName(StringUtil.convertToUTF8(jo.getString("programname")));
						p.setFansCount(jo.getString("favnum"));
						// A missing rtime is stored as -1, which the adapter reads as "no reminder
						// set".
						if (jo.has("rtime"))
							p.setRemindNotifiTime(Integer.parseInt(jo.getString("rtime")));
						else
							p.setRemindNotifiTime(-1);
						if (jo.getInt("liveflag") != 0)
							p.setOnLive(true);
						Channel c = new Channel();
						c.setChannelId(jo.getString("channelid"));
						c.setChannelName(StringUtil.convertToUTF8(jo.getString("channelname")));
						p.setChannel(c);
						String broadcastDay = getResourceValue(R.string.week);
						String temp_day = "";
						String startTime = "";
						String endTime = "";

						JSONArray epgList = jo.getJSONArray("epg");

						int epgCount = epgList.length();

						// Each epg entry's day is the third character of its day text (substring 2
						// to 3). temp_day collects these joined by ";", with the first day written
						// twice; start and end times come only from the first entry.
						if (null != epgList && epgCount > 0) {
							for (int j = 0; j < epgList.length(); j++) {
								JSONObject eo = epgList.getJSONObject(j);
								Epg e = new Epg();
								e.setEpgId(eo.getInt("epgid"));
								e.setDay(StringUtil.convertToUTF8(eo.getString("day")).substring(2, 3));
								e.setStartTime(eo.getString("starttime"));
								e.setEndTime(eo.getString("endtime"));
								e.setOrderNum(eo.getInt("order"));
								p.addEpgForList(e);
								if (j == 0)
									temp_day += e.getDay();
								temp_day += ";" + e.getDay();
								if (j == 0) {
									startTime = e.getStartTime();
									endTime = e.getEndTime();
								}
							}
						}

						// With no epg entries temp_day is empty and split gives one empty string,
						// so broadcastDay ends up as the week label alone.
						String[] days = temp_day.split(";");
						List<String> dayList = new ArrayList<String>();
						if (days != null) {
							for (int d = 0; d < days.length; d++) {
								dayList.add(days[d]);
							}
							// 去除重复的播出日
							int one = 0;
							// Removes repeats of dayList[one] while scanning forward. For one
							// entry with day X the list is [X, X]; the match at index 1 is
							// removed, two then equals the size, and the outer test one == size -
							// 1 ends the loop with [X].
							while (one < dayList.size()) {
								int two = one + 1;
								while (two < dayList.size()) {
									if (dayList.get(one)
											.equals(dayList.get(two))) {
										dayList.remove(two);
									} else {
										two++;
									}
									if (two == dayList.size()) {
										if (two - one == 2) {
											one = two - 1;
										}
										break;
									}
									if (two == dayList.size() - 1) {
										one++;
										break;
									}
								}
								if (one == dayList.size() - 1) {
									break;
								}
							}
						}
						// Days are joined after the week label with "、", the first without a
						// separator, for example week label + "A、B".
						if (dayList.size() > 0)
							for (int k = 0; k < dayList.size(); k++) {
								if (k == 0)
									broadcastDay += dayList.get(k);
								else
									broadcastDay += "、" + dayList.get(k);
							}
						// Exactly seven epg entries give the "every day" label instead of the
						// joined day list.
						if (epgCount == 7)
							p.setBroadcastDay(getResourceValue(R.string.everyday));
						else
							p.setBroadcastDay(broadcastDay);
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
	 * An rtimeid of 0 to 5 follows the program with that reminder id, and any larger value
	 * unfollows it. On success the collection list reloads from page 1. Both branches alert with
	 * the matching success or failure text, and a request that fails alerts the failure text.
	 */
	private void favProgramByCondition(int rtimeid, Program program) {
		String who = "";
		try {
			String url;
			// As well as the rtimeid rule above, the follow URL carries rtimeid while the unfollow
			// URL does not; both get channelid, programid and the stored sid.
			if (rtimeid <= 5) {
				who = getResourceValue(R.string.add_attention);
				url = new StringBuilder(
						getResources().getString(R.string.getFavUrl))
						.append("&rtimeid=").append(rtimeid).toString();
			} else {
				who = getResourceValue(R.string.cancel_attention);
				url = getResources().getString(R.string.getCancleFavUrl);
			}

			String jsonStr = HttpUtil.getJSONData(new StringBuilder(url)
					.append("&channelid=")
					.append(program.getChannel().getChannelId())
					.append("&programid=").append(program.getProgramId())
					.append("&sid=").append(getShareValue("sid")).toString());
			JSONObject j_root = new JSONObject(jsonStr);
			// Success resets paging and reloads the followed list from page 1, so changed reminder
			// labels are shown.
			if (j_root.getInt("code") == 1) {
				alert(who + getResourceValue(R.string.success));
				clear();
				eventType = "init";
				programListType = CONLLECTION;
				executorService.submit(new GetIndexProgramListThread());
				progressDialog.show();
			} else
				alert(who + getResourceValue(R.string.failed));
		} catch (Exception e) {
			e.printStackTrace();
			alert(who + getResourceValue(R.string.failed));
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The clicked id is the adapter position, as returned by getItemId. The home entry is
		// pushed onto the three TabMainActivity navigation lists before the detail screen is added
		// to the main view.
		if (currentProgramList.size() > 0) {
			TabMainActivity.backNavigation.add(IndexProgramListActivity.class.getName());
			TabMainActivity.titleNavigation.add(getResourceValue(R.string.string_home));
			TabMainActivity.tempIds.add(0);
			Intent toProgramDetailListActivity = new Intent(this, ProgramDetailListActivity.class);
			toProgramDetailListActivity.putExtra("id",currentProgramList.get((int) id).getProgramId());
			addToMainView("toProgramDetailListActivity",toProgramDetailListActivity);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is passed to the parent activity, so leaving this tab is handled by its container.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return getParent().onKeyDown(keyCode, event);
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	@Override
	protected void onResume() {
		System.out.println("onResume");
		setTitleView();

		clear();
		eventType = "init";

		hot_program_btn.setTextColor(Color.parseColor("#666666"));
		hot_program_btn.setBackgroundColor(Color.parseColor("#EBEBEB"));

		if (getParent().getIntent().hasExtra("myfavofindex")
				&& getParent().getIntent().getStringExtra("myfavofindex").equals("myfav")) {
			today_program_btn.setTextColor(Color.parseColor("#666666"));
			today_program_btn.setBackgroundColor(Color.parseColor(("#EBEBEB")));

			my_fav_program_btn.setTextColor(Color.WHITE);
			my_fav_program_btn.setBackgroundColor(Color
					.parseColor("#901d22"));
			programListType = CONLLECTION;
		} else {
			today_program_btn.setTextColor(Color.WHITE);
			today_program_btn
					.setBackgroundColor(Color.parseColor("#901d22"));

			my_fav_program_btn.setTextColor(Color.parseColor("#666666"));
			my_fav_program_btn.setBackgroundColor(Color.parseColor(("#EBEBEB")));

			programListType = TODAY;
		}

		executorService.submit(new GetIndexProgramListThread());
		progressDialog.show();

		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		System.out.println("onPause");
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		System.out.println("onDestory");
		ActivityPoolControler.getInstance().removeActivity(this);
		super.onDestroy();
	}

	/**
	 * Sets the shared title bar for this screen: back button hidden, logo and home title shown,
	 * and the right button turned into a search icon. That icon pushes the same navigation entries
	 * as onItemClick before opening SearchProgramListActivity. Called on resume and after each
	 * load, so the bar is reapplied after other screens change it.
	 */
	private void setTitleView() {
		getMainFrameView().left_btn.setVisibility(View.GONE);
		getMainFrameView().logo_img.setVisibility(View.VISIBLE);

		getMainFrameView().title_txt.setText(getResources().getString(
				R.string.string_home));

		getMainFrameView().right_btn.setVisibility(View.VISIBLE);
		getMainFrameView().right_btn.setText("");
		getMainFrameView().right_btn.setBackgroundResource(R.drawable.search);
		getMainFrameView().right_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				TabMainActivity.backNavigation.add(IndexProgramListActivity.class.getName());
				TabMainActivity.titleNavigation.add(getResourceValue(R.string.string_home));
				TabMainActivity.tempIds.add(0);
				Intent toSearchProgramListActivity = new Intent(IndexProgramListActivity.this,SearchProgramListActivity.class);
				addToMainView("toSearchProgramListActivity",toSearchProgramListActivity);
			}
		});
	}
}
