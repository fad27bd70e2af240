/*
 * Searches by keyword for either programs or people and shows the matches in one list. The two
 * mode buttons, the search button and a "keyword" extra in the starting intent all lead to search,
 * which queues a GetSearchThread on a single worker. That task builds a signed request URL and
 * parses the JSON reply into currentProgramList or currentUserList. It then posts one message to
 * GetSearchHandler, which on the main thread either puts in a new adapter or alerts that nothing
 * was found, then dismisses the progress dialog. The shared flag isSearchProgram picks the mode
 * for the loader, the handler and the row clicks alike.
 */
package com.tortemex.wst.activity.list;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tortemex.wst.activity.BaseListActivity;
import com.tortemex.wst.activity.R;
import com.tortemex.wst.activity.TabMainActivity;
import com.tortemex.wst.component.adapter.UserListAdapter;
import com.tortemex.wst.entity.Channel;
import com.tortemex.wst.entity.Epg;
import com.tortemex.wst.entity.Program;
import com.tortemex.wst.entity.User;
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

/**
 * Runs inside a parent activity: the back key is passed to getParent(), and the left title button
 * shows the last entry of TabMainActivity.titleNavigation.
 */
public class SearchProgramListActivity extends BaseListActivity implements
		AdapterView.OnItemClickListener {

	private ListView searchProgramListView;
	private ProgressDialog progressDialog;
	private SearchProgramListAdapter adapter;
	private AsyncImageLoader asyncImageLoader;
	/**
	 * Filled by the worker and handed to a new adapter, so the adapter shows this same list object
	 * rather than a copy made here.
	 */
	private List<Program> currentProgramList = new ArrayList<Program>();
	private EditText keyword_edittext;
	private Button search_program_btn, search_person_btn;
	private ImageButton search_close, search_btn;
	/**
	 * True for program search, false for person search; the worker, the handler and onItemClick
	 * each read it when they run, so all follow whichever mode is set at that moment.
	 */
	private boolean isSearchProgram = true;
	/**
	 * Created in onCreate on the main thread, so its messages are handled there and the list view
	 * is only changed on that thread.
	 */
	private Handler searchHandler;
	private List<User> currentUserList = new ArrayList<User>();
	private UserListAdapter userListAdapter;
	/** Runs the searches one at a time, since each clears and fills the lists shown. */
	private ExecutorService executorService = Executors.newSingleThreadExecutor();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityPoolControler.getInstance().addActivity(this);

		setContentView(R.layout.search_program_listview_layout);
		getMainFrameView().left_btn.setVisibility(View.VISIBLE);
		// Labels the back button with the previous screen's title; titleNavigation must hold at
		// least one entry here or get(size() - 1) throws.
		getMainFrameView().left_btn.setText(TabMainActivity.titleNavigation
				.get(TabMainActivity.titleNavigation.size() - 1));
		getMainFrameView().left_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				back(SearchProgramListActivity.this);
			}

		});
		getMainFrameView().logo_img.setVisibility(View.GONE);
		getMainFrameView().title_txt.setText(getResources().getString(
				R.string.string_search));
		getMainFrameView().right_btn.setVisibility(View.GONE);

		keyword_edittext = (EditText) findViewById(R.id.search_program_inputkeyword_txt);
		search_program_btn = (Button) findViewById(R.id.search_program_btn);
		search_person_btn = (Button) findViewById(R.id.search_person_btn);
		// Switches to program mode; with a keyword already typed it searches at once, otherwise it
		// only puts the last program results back in the list.
		search_program_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (searchProgramListView != null) {
					searchProgramListView = getListView();
				}
				search_program_btn.setEnabled(false);
				search_person_btn.setEnabled(true);
				search_program_btn.setTextColor(Color.WHITE);
				search_program_btn
						.setBackgroundResource(R.drawable.ic_selected_left_bg);
				search_person_btn.setTextColor(Color.BLACK);
				search_person_btn
						.setBackgroundResource(R.drawable.ic_unselected_right_bg);
				isSearchProgram = true;
				if (keyword_edittext.getText().toString() == null
						|| keyword_edittext.getText().toString().length() == 0) {
					// The list shows this mode's results, which the row clicks read.
					searchProgramListView.setAdapter(adapter);
					Toast toast = Toast.makeText(getApplicationContext(),
							getResourceValue(R.string.search_alert),
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					search(keyword_edittext.getText().toString());
					// The dialog stays up until GetSearchHandler dismisses it when the queued
					// search finishes.
					progressDialog.show();
				}
			}

		});
		// Switches to person mode, mirroring the program button with the user list and adapter.
		search_person_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (searchProgramListView != null) {
					searchProgramListView = getListView();
				}
				search_program_btn.setEnabled(true);
				search_person_btn.setEnabled(false);
				search_program_btn.setTextColor(Color.BLACK);
				search_program_btn
						.setBackgroundResource(R.drawable.ic_unselected_left_bg);
				search_person_btn.setTextColor(Color.WHITE);
				search_person_btn
						.setBackgroundResource(R.drawable.ic_selected_right_bg);
				isSearchProgram = false;
				if (keyword_edittext.getText().toString() == null
						|| keyword_edittext.getText().toString().length() == 0) {
					// The list shows this mode's results, which the row clicks read.
					searchProgramListView.setAdapter(userListAdapter);
					Toast toast = Toast.makeText(getApplicationContext(),
							getResourceValue(R.string.search_alert),
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					search(keyword_edittext.getText().toString());
					progressDialog.show();
				}
			}

		});
		search_close = (ImageButton) findViewById(R.id.search_program_search_close_btn);
		search_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears only the typed text; the results already listed stay shown.
				hideSoftKeyboard(keyword_edittext);
				keyword_edittext.setText("");
			}
		});
		search_btn = (ImageButton) findViewById(R.id.search_program_search_btn);
		search_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				hideSoftKeyboard(keyword_edittext);
				// An empty field gives a centered toast and sends no request; the mode stays as it
				// was.
				if (keyword_edittext.getText().toString() == null
						|| keyword_edittext.getText().toString().length() == 0) {
					Toast toast = Toast.makeText(getApplicationContext(),
							getResourceValue(R.string.search_alert),
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					search(keyword_edittext.getText().toString());
					progressDialog.show();
				}
			}
		});
		searchProgramListView = getListView();
		searchProgramListView.setOnItemClickListener(this);
		// The handler and dialog are set up before the intent's keyword search below, since that
		// search posts to the handler and shows the dialog.
		searchHandler = new GetSearchHandler();
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getResourceValue(R.string.wait));
		// A screen that opens this one with a "keyword" extra gets that search run at once, in
		// program mode because the flag starts true.
		if (getIntent().hasExtra("keyword")) {
			keyword_edittext.setText(getIntent().getStringExtra("keyword"));
			search(keyword_edittext.getText().toString());
			progressDialog.show();
		}
	}

	/**
	 * Clears only the list for the current mode. Each call queues its own search on the worker
	 * thread.
	 */
	private void search(String keyword) {
		if (isSearchProgram) {
			if (currentProgramList.size() > 0)
				currentProgramList.clear();
		} else {
			if (currentUserList.size() > 0)
				currentUserList.clear();
		}
		// A new task is queued even while an earlier one is pending; each runs in turn and posts
		// its own message.
		executorService.submit(new GetSearchThread(keyword));
	}

	class GetSearchThread implements Runnable {

		String keyword;

		public GetSearchThread(String keyword) {
			this.keyword = keyword;
		}

		@Override
		public void run() {
			// The mode is read when the task runs, not when it was queued, so a mode switch in
			// between changes which loader runs.
			if (isSearchProgram) {
				loadProgramData(keyword);
			} else {
				isSearchProgram = false;
				loadPersonData(keyword);
			}
			// Sent after the loader returns, including after a failure the loader caught, so the
			// dialog is dismissed in that case too.
			Message msg = searchHandler.obtainMessage();
			searchHandler.sendMessage(msg);
		}
	}

	class GetSearchHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			if (isSearchProgram) {
				// An empty list means no matches, a reply code other than 1, or a failure before
				// the first item was added.
				if (currentProgramList.size() == 0) {
					alert(getResourceValue(R.string.search_result));
				} else {
					// A new adapter is built over the same list on each result and set on the list
					// view directly.
					adapter = new SearchProgramListAdapter(
							SearchProgramListActivity.this, currentProgramList);
					searchProgramListView.setAdapter(adapter);
				}
			} else {
				if (currentUserList.size() == 0) {
					alert(getResourceValue(R.string.search_result));
				} else {
					userListAdapter = new UserListAdapter(
							SearchProgramListActivity.this, currentUserList);
					searchProgramListView.setAdapter(userListAdapter);
				}
			}
			progressDialog.dismiss();
		}

	}

	/**
	 * Fetches page 1, at most 100 people, for the keyword and appends them to currentUserList.
	 * Only a reply whose code parses to 1 yields users; any exception, such as a failed request or
	 * a missing field, is printed and ends the loop, leaving the users parsed before it in the
	 * list.
	 */
	private void loadPersonData(String keyword) {
		try {
			currentProgramList.clear();
			// The sign is the MD5 of the raw keyword and fixed paging values followed by the
			// common key; for keyword "abc" the hashed text begins "keyword=abcpage=1percount=100"
			// with the key appended.
			String signByMD5 = MD5Util.md5("keyword=" + keyword + "page=" + "1"
					+ "percount=" + "100"
					+ getResourceValue(R.string.commonkey));
			// The keyword goes URL-encoded.
			String url = getResources().getString(R.string.searchPersonUrl)
					+ "&keyword=" + Uri.encode(keyword) + "&page=" + "1" + "&percount="
					+ "100" + "&sign=" + signByMD5;

			String jsonStr = HttpUtil.getJSONDataByPost(url);
			JSONObject j_root = new JSONObject(jsonStr);
			// The code arrives as a string and is parsed; a non-numeric value throws and is caught
			// below.
			int j_root_code = Integer.parseInt(j_root.getString("code"));
			if (j_root_code == 1) {
				JSONArray personList = j_root.getJSONArray("data");
				if (personList != null && personList.length() > 0) {
					for (int i = 0; i < personList.length(); i++) {
						JSONObject jo = personList.getJSONObject(i);
						User user = new User();
						user.setUserId(jo.getInt("userid"));
						user.setUserImageUrl(jo.getString("userpic"));
						user.setUserName(jo.getString("username"));
						user.setVipInfo(jo.getString("vip"));
						user.setSex(jo.getInt("sex"));
						user.setFavCount(jo.getInt("fansnum"));
						// The vip field is parsed as an integer for the VIP flag; the vipinfo
						// value set next is the one the user keeps.
						user.setIsVIP(Integer.parseInt(jo.getString("vip")));
						user.setVipInfo(jo.getString("vipinfo"));
						user.setProvince(jo.getString("province"));
						user.setCity(jo.getString("city"));
						currentUserList.add(user);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches page 1, at most 100 programs, and turns each into a Program with its channel, a
	 * broadcast-day text and the first listing's times, appended to currentProgramList. As in the
	 * person search, the first exception is printed and ends parsing, keeping the programs added
	 * before it.
	 */
	private void loadProgramData(String keyword) {
		try {
			currentProgramList.clear();
			// Joins to the same signed text as the person search: "page=" + "1percount=" gives
			// "page=1percount=".
			String signByMD5 = MD5Util.md5("keyword=" + keyword + "page="
					+ "1percount=" + "100"
					+ getResourceValue(R.string.commonkey));
			// Encoded as in the person search.
			String url = getResources().getString(R.string.searchProgramUrl)
					+ "&keyword=" + Uri.encode(keyword) + "&page=1" + "&percount=" + "100"
					+ "&sign=" + signByMD5;
			String jsonStr = HttpUtil.getJSONData(url);
			JSONObject j_root = new JSONObject(jsonStr);
			int j_root_code = Integer.parseInt(j_root.getString("code"));
			if (j_root_code == 1) {
				JSONArray programList = j_root.getJSONArray("data");
				if (programList != null && programList.length() > 0) {
					for (int i = 0; i < programList.length(); i++) {
						JSONObject jo = programList.getJSONObject(i);
						Program p = new Program();
						p.setProgramLogoUrl(jo.getString("programlogo"));
						p.setProgramId(jo.getString("programid"));
						p.setProgramName(StringUtil.convertToUTF8(jo
								.getString("programname")));
						p.setFansCount(jo.getString("favnum"));
						// Any nonzero liveflag marks the program live; zero leaves the Program's
						// default.
						if (jo.getInt("liveflag") != 0) {
							p.setOnLive(true);
						}
						Channel c = new Channel();
						c.setChannelId(jo.getString("channelid"));
						c.setChannelName(StringUtil.convertToUTF8(jo
								.getString("channelname")));
						p.setChannel(c);
						// The day text starts with the week string from resources, and the listed
						// days are appended to it below.
						String broadcastDay = getResourceValue(R.string.week);
						String temp_day = "";
						String startTime = "";
						String endTime = "";
						JSONArray epgList = jo.getJSONArray("epg");
						int epgCount = epgList.length();
						if (epgList != null && epgCount > 0) {
							for (int j = 0; j < epgList.length(); j++) {
								JSONObject eo = epgList.getJSONObject(j);
								Epg e = new Epg();
								e.setEpgId(eo.getInt("epgid"));
								e.setDay(StringUtil.convertToUTF8(
										eo.getString("day")).substring(2, 3));
								e.setStartTime(eo.getString("starttime"));

								e.setEndTime(eo.getString("endtime"));

								if (eo.has("order")) {
									e.setOrderNum(eo.getInt("order"));
								}
								p.addEpgForList(e);
								// The first day is added twice, so days A then B give "A;A;B"; the
								// loop below collapses that doubled first entry.
								if (j == 0)
									temp_day += e.getDay();
								temp_day += ";" + e.getDay();
								// Only the first listing's start and end times are kept for the
								// program.
								if (j == 0) {
									startTime = e.getStartTime();
									endTime = e.getEndTime();
								}
							}
						}
						// drop repeated days from the day list
						String[] days = temp_day.split(";");
						List<String> dayList = new ArrayList<String>();

						if (days != null) {
							for (int d = 0; d < days.length; d++) {
								dayList.add(days[d]);
							}
							// For each index a, a later equal entry is removed while b stays put,
							// otherwise b advances; the inner loop stops once b reaches the last
							// index or the end. Tracing [A, A, B]: a=0, b=1 matches and is
							// removed, leaving [A, B]; b is now the last index, so a becomes 1,
							// the last index, and the outer loop ends.
							int a = 0;
							while (a < dayList.size()) {
								int b = a + 1;
								while (b < dayList.size()) {
									if (dayList.get(a).equals(dayList.get(b))) {
										dayList.remove(b);
									} else {
										b++;
									}
									if (b == dayList.size()) {
										if (b - a == 2) {
											a = b - 1;
										}
										break;
									}
									if (b == dayList.size() - 1) {
										a++;
										break;
									}
								}
								if (a == dayList.size() - 1) {
									break;
								}
							}
						}
						// With no listings, splitting the empty text gives one empty string, so
						// the result is just the week prefix.
						if (dayList.size() > 0) {
							for (int k = 0; k < dayList.size(); k++) {
								if (k == 0) {
									broadcastDay += dayList.get(k);
								} else {
									// Days are joined with "、", so [A, B] gives the prefix
									// followed by "A、B".
									broadcastDay += "、" + dayList.get(k);
								}
							}
						}
						// Exactly seven listings show the everyday text in place of the day list,
						// whatever days they fall on.
						if (epgCount == 7) {
							p.setBroadcastDay(getResourceValue(R.string.everyday));
						} else {
							p.setBroadcastDay(broadcastDay);
						}
						// With no listings both times stay empty strings.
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
	 * Shows one row per Program in the list it was given; getItemId returns the position, which
	 * onItemClick uses as the list index.
	 */
	private class SearchProgramListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<Program> programList;

		public SearchProgramListAdapter(Context context,
				List<Program> programList) {
			this.programList = programList;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return programList.size();
		}

		@Override
		public Object getItem(int position) {
			return programList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is not reused, so each row
			// starts from the layout's own visibility and image.
			View view = inflater.inflate(R.layout.search_program_listitem_layout, null);
			SearchProgramListItemHold spliHold = new SearchProgramListItemHold();
			spliHold.sp_programlogo_img = (ImageView) view.findViewById(R.id.search_program_logo_imgview);
			spliHold.sp_programname_txt = (TextView) view.findViewById(R.id.search_program_name_txtview);
			spliHold.sp_programonlive_img = (ImageView) view.findViewById(R.id.search_program_onlive_imgview);
			spliHold.sp_channelname_txt = (TextView) view.findViewById(R.id.search_program_channel_txtview);
			spliHold.sp_programbroadcastdate_txt = (TextView) view.findViewById(R.id.search_program_broadcastdayandtime_txtview);
			spliHold.sp_programfanscount_txt = (TextView) view.findViewById(R.id.search_program_fanscount_txtview);
			// A new loader is made for each row and stored in the activity field; when
			// loadDrawable returns null the placeholder shows until the callback sets the fetched
			// image.
			asyncImageLoader = new AsyncImageLoader();
			Program p = programList.get(position);
			Drawable cachedImage = asyncImageLoader.loadDrawable(
					p.getProgramLogoUrl(), spliHold.sp_programlogo_img,
					new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Drawable imageDrawable,
								ImageView imageView, String imageUrl) {
							imageView.setImageDrawable(imageDrawable);
						}
					});
			if (cachedImage == null) {
				spliHold.sp_programlogo_img.setImageResource(R.drawable.image_loading);
			} else {
				spliHold.sp_programlogo_img.setImageDrawable(cachedImage);

			}
			spliHold.sp_programname_txt.setText(p.getProgramName());
			// The live icon is only ever made visible here; otherwise the freshly inflated layout
			// decides its state.
			if (p.isOnLive()) {
				spliHold.sp_programonlive_img.setVisibility(View.VISIBLE);
			}
			spliHold.sp_channelname_txt.setText(p.getChannel().getChannelName());
			spliHold.sp_programbroadcastdate_txt.setText(p.getBroadcastDay()
					+ " " + p.getStartBroadcastTime() + "-"
					+ p.getEndBroadcastTime());
			// The fan count is shown in a dark red HTML font, followed by the plain unit text.
			spliHold.sp_programfanscount_txt
					.setText(Html.fromHtml("<font color='#901d22'>"
							+ p.getFansCount() + "</font>"
							+ getResourceValue(R.string.unitfans)));
			return view;
		}

	}// end of adapter

	/**
	 * Holds one row's views while getView fills them; it is not kept with the row afterwards.
	 */
	private static class SearchProgramListItemHold {
		private ImageView sp_programlogo_img;
		private TextView sp_programname_txt;
		private ImageView sp_programonlive_img;
		private TextView sp_channelname_txt;
		private TextView sp_programbroadcastdate_txt;
		private TextView sp_programfanscount_txt;
	}

	/**
	 * Opens the next screen for the clicked result in the current mode. Before handing the intent
	 * to addToMainView it pushes this class name, the search title and 0 onto TabMainActivity's
	 * three navigation lists, and it passes the typed keyword along.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (isSearchProgram) {
			// Nothing happens while the current mode's list is empty; the id is cast to int and
			// used as the index into that list.
			if (currentProgramList.size() > 0) {
				TabMainActivity.backNavigation.add(SearchProgramListActivity.class
						.getName());
				TabMainActivity.titleNavigation.add(getResources().getString(
						R.string.string_search));
				TabMainActivity.tempIds.add(0);
				Intent toProgramDetailListActivity = new Intent(
						SearchProgramListActivity.this,
						ProgramDetailListActivity.class);
				toProgramDetailListActivity.putExtra("id",
						currentProgramList.get((int) id).getProgramId());
				toProgramDetailListActivity.putExtra("name",
						currentProgramList.get((int) id).getProgramName());
				toProgramDetailListActivity.putExtra("keyword", keyword_edittext
						.getText().toString());
				addToMainView("toProgramDetailListActivity",
						toProgramDetailListActivity);
			}
		} else {
			if (currentUserList.size() > 0) {
				TabMainActivity.backNavigation.add(SearchProgramListActivity.class
						.getName());
				TabMainActivity.titleNavigation.add(getResources().getString(
						R.string.string_search));
				TabMainActivity.tempIds.add(0);
				Intent toMySpaceListActivity = new Intent(
						SearchProgramListActivity.this,
						MySpaceListActivity.class);
				// The title passed on is the user name followed by the whose_space text.
				toMySpaceListActivity.putExtra("name", 
						currentUserList.get((int) id).getUserName()+getResourceValue(R.string.whose_space));
				toMySpaceListActivity.putExtra("id",
						currentUserList.get((int) id).getUserId());
				toMySpaceListActivity.putExtra("keyword", keyword_edittext
						.getText().toString());
				addToMainView("toMySpaceListActivity", toMySpaceListActivity);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back goes to the parent activity that hosts this screen; other keys get the default
			// handling.
			return getParent().onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	};

	protected void onResume() {
		super.onResume();
		// Paired with the call in onPause, so the analytics session for this screen opens and
		// closes with it.
		MobclickAgent.onResume(this);
	};

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	};

	@Override
	protected void onDestroy() {
		// Removes the activity that onCreate added to the pool.
		ActivityPoolControler.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
