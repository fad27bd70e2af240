/*
 * Exercises the program features from a fresh launch: the TV channel list and a channel's
 * schedule, program detail tabs, following with reminders, joining a program's watchers,
 * favourites across login, search for programs and people, and the web player. Tests seed users,
 * watchers, topics and favourites into server tables before startApp. They log in by adding a
 * session on the server and writing the same sid into preferences, then drive the embedded screens
 * and poll with waitFor until background loads have landed. Paged lists are checked the same way
 * each time: ten rows first, then a tap on the footer loads the rest. The adapter's change count
 * proves the list view was told, and load-more turns off.
 */
package com.tortemex.wst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.tortemex.wst.activity.LoginActivity;
import com.tortemex.wst.activity.NetPlayerActivity;
import com.tortemex.wst.activity.R;
import com.tortemex.wst.activity.TabMainActivity;
import com.tortemex.wst.activity.list.IndexProgramListActivity;
import com.tortemex.wst.activity.list.MySpaceListActivity;
import com.tortemex.wst.activity.list.ProgramDetailListActivity;
import com.tortemex.wst.activity.list.SearchProgramListActivity;
import com.tortemex.wst.activity.list.TVChannelListActivity;
import com.tortemex.wst.activity.list.TVChannelProgramListActivity;
import com.tortemex.wst.activity.list.TopicDetailListActivity;
import com.tortemex.wst.activity.list.WatchingUserListActivity;
import com.tortemex.wst.component.PullToRefreshListView;

import java.time.ZoneId;
import java.time.ZonedDateTime;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 4: TV channels, program details, follows, watchers, search and the web player, from the app's start. */
public class ProgramJobsTest extends AppTestBase {

	/** Taps the list's "more" footer. */
	private static void loadMore(ListView list) {
		((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0).performClick();
	}

	/**
	 * Fields derive from the id: id 21 gives username u21 and password pw21, which the login test
	 * types in. Later puts on the returned object change the row the server holds, as the search
	 * test does for user 31.
	 */
	private JSONObject user(int id, String nick) throws Exception {
		JSONObject u = new JSONObject().put("userid", id).put("username", "u" + id).put("password", "pw" + id).put("nickname", nick)
				.put("email", "u" + id + "@example.com").put("sex", 1).put("province", "重庆").put("city", "渝中").put("userpic", "u" + id + ".png");
		server.table("users").add(u);
		return u;
	}

	/** Logs user id in the way the app stores a login. */
	private void login(int id) throws Exception {
		// Session key "sid" plus the id on the server, with the same value in preferences.
		server.sessions.put("sid" + id, id);
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences(app.getString(R.string.prefs_name), Context.MODE_PRIVATE).edit().putString("sid", "sid" + id)
				.putString("userid", "" + id).putString("username", "u" + id).commit();
	}

	/**
	 * Adds users from to to, inclusive, as watchers of the program with time 1000 + id;
	 * watchers(13, 1, 7) adds seven.
	 */
	private void watchers(int programid, int from, int to) throws Exception {
		for (int id = from; id <= to; id++) {
			user(id, "观众" + id);
			server.table("watching").add(new JSONObject().put("userid", id).put("programid", programid).put("time", 1000 + id));
		}
	}

	/**
	 * Returns this user's favourite row for the program, or null when there is none.
	 */
	private JSONObject fav(int userid, int programid) {
		for (JSONObject f : server.findAll("favs", "userid", userid)) {
			if (f.optInt("programid") == programid) {
				return f;
			}
		}
		return null;
	}

	/** The TV tab's channel list, loaded. */
	private TVChannelListActivity tvTab(TabMainActivity main) {
		main.findViewById(R.id.main_navigation_tv_tab_new).performClick();
		TVChannelListActivity tv = embedded(main, "tv");
		// Channels show two to a row; the seeded channels fill exactly two rows.
		waitFor(() -> rows(tv.getListView()) == 2);
		return tv;
	}

	/** Opens the program from Home's list of today's programs and waits for its header. */
	private ProgramDetailListActivity openFromHome(TabMainActivity main, IndexProgramListActivity home, int programid) {
		ListView list = home.getListView();
		// Waits for more than twelve rows, then matches rows by the program's server name, so the
		// first row with that name is opened.
		waitFor(() -> rows(list) > 12);
		int i = 0;
		while (!text(row(list, i), R.id.program_name_txtview).equals(server.find("programs", "programid", programid).optString("programname"))) {
			i++;
		}
		clickRow(list, i);
		ProgramDetailListActivity d = embedded(main, "toProgramDetailListActivity");
		// Waits only for an adapter, not for rows; callers that need topics or the header's data
		// wait for them themselves.
		waitFor(() -> d.getListView().getAdapter() != null);
		return d;
	}

	private static View header(ProgramDetailListActivity d) {
		ListView list = d.getListView();
		// The program header is the last header view, at position getHeaderViewsCount() - 1.
		return list.getAdapter().getView(list.getHeaderViewsCount() - 1, null, list);
	}

	/** Lets the screens' background loads finish inside the test that started them. */
	@Test
	public void tvTabListsChannelsTwoToARowAndOpensAChannel() throws Exception {
		TabMainActivity main = startApp();
		TVChannelListActivity tv = tvTab(main);
		View first = row(tv.getListView(), 0);
		assertEquals("新闻综合", text(first, R.id.tv_channel_channelname_one_txt));
		assertEquals("影视频道", text(first, R.id.tv_channel_channelname_two_txt));
		first.findViewById(R.id.tv_channel_channelname_two_txt).performClick();
		TVChannelProgramListActivity ch = embedded(main, "toTVChannelProgramListActivity");
		// The right half of the first row opens channel 2, with its id and name passed as extras.
		assertEquals(2, ch.getIntent().getIntExtra("id", 0));
		assertEquals("影视频道", ch.getIntent().getStringExtra("name"));
		waitFor(() -> rows(ch.getListView()) == 1);
		assertEquals("全天电影", text(row(ch.getListView(), 0), R.id.tv_channel_program_pgname_txt));
		// Inside a channel the title shows its name, and the left button, labelled with the TV tab
		// name, goes back.
		assertEquals("影视频道", main.title_txt.getText().toString());
		assertEquals(main.getString(R.string.string_tv), main.left_btn.getText().toString());

		main.left_btn.performClick();
		// Back replaces the channel screen with a reloaded channel list under "i".
		TVChannelListActivity back = embedded(main, "i");
		waitFor(() -> rows(back.getListView()) == 2);
		assertEquals(main.getString(R.string.string_tv), main.title_txt.getText().toString());
	}

	@Test
	public void channelProgramsFollowTheClockAndEndedOnesPageToTheEnd() throws Exception {
		TabMainActivity main = startApp();
		row(tvTab(main).getListView(), 0).findViewById(R.id.tv_channel_channellogo_one_img).performClick();
		TVChannelProgramListActivity ch = embedded(main, "toTVChannelProgramListActivity");
		PullToRefreshListView list = (PullToRefreshListView) ch.getListView();
		waitFor(() -> rows(list) == 1);
		// channel 1 airs twelve programs in two-hour slots, every day
		int slot = ZonedDateTime.now(ZoneId.of("Asia/Chongqing")).getHour() / 2 + 1;
		// slot = Chongqing hour / 2 + 1: at 13:40 it is 6 + 1 = 7, so the single row must be
		// program 7, with the live mark shown.
		assertEquals(server.find("programs", "programid", slot).getString("programname"), text(row(list, 0), R.id.tv_channel_program_pgname_txt));
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.tv_channel_program_onlive_logo_imgview).getVisibility());

		// The ended-programs tab shows a first page of ten rows, each with a status text, and
		// load-more on.
		ch.findViewById(R.id.tv_channel_program_listbar_onstop_btn).performClick();
		waitFor(() -> rows(list) == 10);
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.tv_channel_program_status_txtview).getVisibility());
		assertTrue(list.getLoadMoreEnable());
		// Attached after the first page so that only changes from the load below are counted.
		int[] told = changes(list);
		loadMore(list);
		waitFor(() -> rows(list) == 11 && told[0] > 0); // the shown adapter tells the list view of the new row
		assertFalse(list.getLoadMoreEnable());
	}

	@Test
	public void programDetailShowsHeaderIntroTopicsAndVideos() throws Exception {
		// With seven watchers the header row holds six children and more_users is shown.
		watchers(13, 1, 7);
		// Topic 1's time exceeds each 1600000000 + i of topics 2 to 11, so it is the first row;
		// eleven topics make a second page.
		server.table("topics").add(new JSONObject().put("postid", 1).put("programid", 13).put("userid", 1).put("subject", "好看")
				.put("content", "真好看").put("image", "").put("voteid", 0).put("time", 1700000000L));
		for (int i = 2; i <= 11; i++) { // older topics: a second page
			server.table("topics").add(new JSONObject().put("postid", i).put("programid", 13).put("userid", 1).put("subject", "旧帖" + i)
					.put("content", "旧帖").put("image", "").put("voteid", 0).put("time", 1600000000L + i));
		}
		TabMainActivity main = startApp();
		ProgramDetailListActivity d = openFromHome(main, embedded(main, "home"), 13);
		PullToRefreshListView list = (PullToRefreshListView) d.getListView();
		waitFor(() -> rows(list) == 10);
		View h = header(d);
		assertEquals("全天电影", text(h, R.id.programdetail_pgname_txt));
		assertEquals("影视频道", text(h, R.id.programdetail_pg_channelname_txt));
		assertEquals(main.getString(R.string.attention), text(h, R.id.programdetail_pgfav_btn));
		// Six children in the watcher row although seven users watch, with more_users visible.
		assertEquals(6, ((LinearLayout) h.findViewById(R.id.programdetail_watchingviewerlist_tablerow)).getChildCount());
		assertEquals(View.VISIBLE, h.findViewById(R.id.more_users).getVisibility());
		assertEquals("好看", text(row(list, 0), R.id.programdetail_topicsubject_txt));

		h.findViewById(R.id.programdetail_intro_btn).performClick();
		// The intro tab replaces the topics with a single info row that includes the host's name.
		waitFor(() -> rows(list) == 1 && text(row(list, 0), R.id.programinfo_programinfo_txt).contains("不间断播放经典电影"));
		assertTrue(text(row(list, 0), R.id.programinfo_broadcastshower_txt).contains("主持人13"));

		h.findViewById(R.id.programdetail_playinfo_btn).performClick();
		waitFor(() -> rows(list) == 2);
		clickRow(list, 0);
		Intent video = nextStarted();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals("video/*", video.getType());
		assertTrue(video.getData().toString().endsWith(".mp4"));
		clickRow(list, 1);
		Intent page = nextStarted();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertTrue(page.getData().toString().endsWith(".html"));

		h.findViewById(R.id.programdetail_newtopictitle_btn).performClick();
		// Back on the topics tab the list starts again at a first page of ten.
		waitFor(() -> rows(list) == 10);
		assertTrue(list.getLoadMoreEnable());
		int[] told = changes(list);
		loadMore(list);
		waitFor(() -> rows(list) == 11 && told[0] > 0); // the shown adapter tells the list view of the new row
		assertFalse(list.getLoadMoreEnable());
		clickRow(list, 0);
		TopicDetailListActivity topic = embedded(main, "toTopicDetailListActivity");
		// The opened topic is id 1, the first row.
		assertEquals(1, topic.getIntent().getIntExtra("id", 0));
		// The topic screen is ready once the right title button offers to reply.
		waitFor(() -> main.getString(R.string.string_replytopic).equals(main.right_btn.getText().toString()));
	}

	@Test
	public void aProgramTheServerNoLongerKnowsOpensWithoutItsHeader() throws Exception {
		TabMainActivity main = startApp();
		IndexProgramListActivity home = embedded(main, "home");
		ListView list = home.getListView();
		waitFor(() -> rows(list) > 12);
		// The row's tag holds its program id; removing that program from the server before the
		// click leaves the detail request nothing to find.
		server.table("programs").remove(server.find("programs", "programid", row(list, 0).getTag()));
		clickRow(list, 0);
		ProgramDetailListActivity d = embedded(main, "toProgramDetailListActivity");
		waitFor(() -> d.getListView().getAdapter() != null);
		assertEquals(0, rows(d.getListView()));
		header(d).findViewById(R.id.programdetail_playinfo_btn).performClick(); // the tabs still answer
		// rows == 0 already holds, so this waitFor only idles the looper once to let the tab's
		// load run.
		waitFor(() -> rows(d.getListView()) == 0);
	}

	@Test
	public void followWithAReminderThenChangeItOnTheFavouriteRow() throws Exception {
		user(20, "小明");
		login(20);
		TabMainActivity main = startApp();
		ProgramDetailListActivity d = openFromHome(main, embedded(main, "home"), 14);
		// Follower count before following, to check that it rises by one.
		int fans = server.find("programs", "programid", 14).getInt("favnum");
		header(d).findViewById(R.id.programdetail_pgfav_btn).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // 30 minutes
		waitFor(() -> text(header(d), R.id.programdetail_pgfav_btn).contains("已关注（30分钟）"));
		// The server records the reminder as rtime 30 and the user's first dynamic as type 4.
		assertEquals(30, fav(20, 14).getInt("rtime"));
		assertEquals(fans + 1, server.find("programs", "programid", 14).getInt("favnum"));
		assertEquals(4, server.findAll("dynamics", "userid", 20).get(0).getInt("type"));

		main.left_btn.performClick(); // back to Home
		// Home comes back under "i".
		IndexProgramListActivity home = embedded(main, "i");
		home.findViewById(R.id.index_my_fav_program_btn).performClick();
		ListView list = home.getListView();
		// The favourites list has the one followed program, with its reminder shown on the row's
		// button.
		waitFor(() -> rows(list) == 1 && text(row(list, 0), R.id.program_conllection_btn).contains("30分钟"));
		row(list, 0).findViewById(R.id.program_conllection_btn).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3); // 1 hour
		waitFor(() -> rows(list) == 1 && text(row(list, 0), R.id.program_conllection_btn).contains("1小时"));
		// Choosing 1 hour on the row stores rtime 60.
		assertEquals(60, fav(20, 14).getInt("rtime"));
	}

	@Test
	public void unfollowFromTheDetailHeader() throws Exception {
		user(20, "小明");
		login(20);
		// A preset favourite with rtime 0, which the header shows as no reminder.
		server.table("favs").add(new JSONObject().put("userid", 20).put("programid", 14).put("rtime", 0));
		int fans = server.find("programs", "programid", 14).getInt("favnum");
		TabMainActivity main = startApp();
		ProgramDetailListActivity d = openFromHome(main, embedded(main, "home"), 14);
		waitFor(() -> text(header(d), R.id.programdetail_pgfav_btn).contains("不提醒"));
		header(d).findViewById(R.id.programdetail_pgfav_btn).performClick();
		// Item 6 of the reminder dialog unfollows.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(6);
		waitFor(() -> text(header(d), R.id.programdetail_pgfav_btn).equals(main.getString(R.string.attention)));
		assertNull(fav(20, 14));
		assertEquals(fans - 1, server.find("programs", "programid", 14).getInt("favnum"));
		// Unfollowing writes a dynamic of type 5, following type 4 and joining watchers type 2.
		assertEquals(5, server.findAll("dynamics", "userid", 20).get(0).getInt("type"));
	}

	@Test
	public void imWatchingJoinsTheWatchersAndMoreListsThem() throws Exception {
		// Eleven watchers: the header row is full and more_users is shown before the user joins.
		watchers(13, 1, 11);
		user(20, "小明");
		login(20);
		TabMainActivity main = startApp();
		ProgramDetailListActivity d = openFromHome(main, embedded(main, "home"), 13);
		View h = header(d);
		View join = h.findViewById(R.id.programdetail_iwillwatch_btn);
		waitFor(() -> join.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, h.findViewById(R.id.more_users).getVisibility());
		join.performClick();
		waitFor(() -> join.getVisibility() == View.GONE);
		// After joining, the header row has seven children and the server twelve watching rows for
		// the program.
		assertEquals(7, ((LinearLayout) h.findViewById(R.id.programdetail_watchingviewerlist_tablerow)).getChildCount());
		assertEquals(12, server.findAll("watching", "programid", 13).size());
		assertEquals(2, server.findAll("dynamics", "userid", 20).get(0).getInt("type"));

		h.findViewById(R.id.more_users).performClick();
		// More opens the watcher list embedded under fromProgramDetailListActivity.
		WatchingUserListActivity w = embedded(main, "fromProgramDetailListActivity");
		PullToRefreshListView list = (PullToRefreshListView) w.getListView();
		waitFor(() -> rows(list) == 10);
		assertTrue(list.getLoadMoreEnable());
		final int[] told = changes(list);
		loadMore(list);
		// Twelve watchers come as ten and then two more; the user who just joined is last, at row
		// 11.
		waitFor(() -> rows(list) == 12 && told[0] > 0);
		assertFalse(list.getLoadMoreEnable());
		assertEquals("小明", text(row(list, 11), R.id.watching_listitem_userinfo_username_imageview));
	}

	@Test
	public void myFavouritesCarryTheStoredUserWhenLoggedInAndThroughLogin() throws Exception {
		user(21, "小红");
		// Favourite program 3 with rtime 10, a 10-minute reminder.
		server.table("favs").add(new JSONObject().put("userid", 21).put("programid", 3).put("rtime", 10));
		login(21);
		TabMainActivity main = startApp();
		IndexProgramListActivity home = embedded(main, "home");
		home.findViewById(R.id.index_my_fav_program_btn).performClick();
		waitFor(() -> rows(home.getListView()) == 1);
		assertEquals("凌晨音乐", text(row(home.getListView(), 0), R.id.program_name_txtview));

		// logged out: the login screen, then straight back to the favourites
		Context app = RuntimeEnvironment.getApplication();
		// Clearing every preference logs the app out.
		app.getSharedPreferences(app.getString(R.string.prefs_name), Context.MODE_PRIVATE).edit().clear().commit();
		home.findViewById(R.id.index_my_fav_program_btn).performClick();
		// With no login, the favourites button opens the login screen.
		Intent toLogin = nextStarted();
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
		LoginActivity login = run(LoginActivity.class, toLogin);
		((EditText) login.findViewById(R.id.login_loginname_edittxt)).setText("u21");
		((EditText) login.findViewById(R.id.login_loginpwd_edittxt)).setText("pw21");
		login.findViewById(R.id.login_login_btn).performClick();
		// Logging in with u21 and pw21 starts a new main screen, whose Home shows the favourites
		// at once.
		TabMainActivity after = run(TabMainActivity.class, nextStarted());
		ListView list = ((IndexProgramListActivity) embedded(after, "home")).getListView();
		waitFor(() -> rows(list) == 1);
		assertEquals("凌晨音乐", text(row(list, 0), R.id.program_name_txtview));
		// The login stores the user's id in preferences.
		assertEquals("21", pref("userid"));
	}

	@Test
	public void searchFindsProgramsAndPeopleAndSaysWhenNothingMatches() throws Exception {
		user(30, "张三");
		// User 31 has sex 2 and an empty province and city, shown as female with blank places.
		user(31, "张三丰").put("sex", 2).put("province", "").put("city", "");
		user(32, "李四");
		user(33, "李四&王五");
		// User 32 follows user 30, so user 30 shows one follower.
		server.table("follows").add(new JSONObject().put("userid", 32).put("touserid", 30));
		TabMainActivity main = startApp();
		main.right_btn.performClick();
		SearchProgramListActivity s = embedded(main, "toSearchProgramListActivity");
		EditText key = (EditText) s.findViewById(R.id.search_program_inputkeyword_txt);
		ListView list = s.getListView();
		key.setText("新闻");
		s.findViewById(R.id.search_program_search_btn).performClick();
		// Four programs match the news keyword.
		waitFor(() -> rows(list) == 4);
		assertEquals("早间新闻", text(row(list, 0), R.id.search_program_name_txtview));

		key.setText("张三");
		s.findViewById(R.id.search_person_btn).performClick();
		// Person search lists both users whose nickname contains the keyword, in id order.
		waitFor(() -> rows(list) == 2);
		assertEquals("张三", text(row(list, 0), R.id.watching_listitem_userinfo_username_imageview));
		assertEquals("张三丰", text(row(list, 1), R.id.watching_listitem_userinfo_username_imageview));
		// Row info reads sex, then province and city, then follower count; empty places leave
		// blanks between the commas.
		assertEquals("男 , 重庆 渝中 , 1人关注", text(row(list, 0), R.id.watching_listitem_userinfo_userinfo_imageview));
		assertEquals("女 ,   , 0人关注", text(row(list, 1), R.id.watching_listitem_userinfo_userinfo_imageview));

		key.setText("没有这个人");
		s.findViewById(R.id.search_program_search_btn).performClick();
		// No match shows the search_result toast.
		waitFor(() -> main.getString(R.string.search_result).equals(ShadowToast.getTextOfLatestToast()));

		key.setText("李四&王五");
		s.findViewById(R.id.search_program_search_btn).performClick();
		// The & must reach the server and come back intact to match user 33 alone.
		waitFor(() -> rows(list) == 1 && "李四&王五".equals(text(row(list, 0), R.id.watching_listitem_userinfo_username_imageview)));

		// programs shown, then the person mode picked with no keyword: rows open what they show
		key.setText("新闻");
		s.findViewById(R.id.search_program_btn).performClick();
		waitFor(() -> rows(list) == 4);
		s.findViewById(R.id.search_program_search_close_btn).performClick();
		s.findViewById(R.id.search_person_btn).performClick();
		// The person mode with an empty keyword shows the last person results again; clicking a
		// row opens that user's space.
		assertEquals("李四&王五", text(row(list, 0), R.id.watching_listitem_userinfo_username_imageview));
		clickRow(list, 0);
		assertEquals(33, ((MySpaceListActivity) embedded(main, "toMySpaceListActivity")).getIntent().getIntExtra("id", 0));
	}

	@Test
	public void anEmptyKeywordAlertsAndSearchesNothing() throws Exception {
		TabMainActivity main = startApp();
		main.right_btn.performClick();
		SearchProgramListActivity s = embedded(main, "toSearchProgramListActivity");
		s.findViewById(R.id.search_person_btn).performClick();
		// An empty keyword toasts search_alert at once.
		assertEquals(main.getString(R.string.search_alert), ShadowToast.getTextOfLatestToast());
		waitFor(() -> true);
		// waitFor with true idles the looper once, so any load would have run; the list still has
		// no adapter.
		assertNull(s.getListView().getAdapter());
	}

	@Test
	public void netPlayerPlaysItsUrlInTheWebView() throws Exception {
		String url = "http://127.0.0.1:8765/video/2.html";
		// The url extra is loaded into the web view when the player opens.
		NetPlayerActivity p = run(NetPlayerActivity.class, new Intent(RuntimeEnvironment.getApplication(), NetPlayerActivity.class).putExtra("url", url));
		WebView web = (WebView) p.findViewById(R.id.recommend_soft);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
		// A page starting starts no other activity.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:8765/video/1.mp4");
		Intent video = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(video);
		assertEquals(Uri.parse("http://127.0.0.1:8765/video/1.mp4"), video.getData());
		assertEquals("video/*", video.getType());
		// a volume key leaves the player open; back closes it
		p.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		// Volume keys do not close the player.
		assertFalse(p.isFinishing());
		p.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(p.isFinishing());
	}
}
