/*
 * Robolectric tests of the app's start: the launcher route to Home and its list of today's
 * programs, a splash destroyed while its login check runs, paging the hot list up to its total,
 * unread counts on the tab badges at start and through the five-minute poll, and the poll's alarm
 * being cancelled when all screens are removed. Expected values are read through HttpUtil from the
 * same backend URLs the app calls, so the tests follow whatever the server holds.
 */
package com.tortemex.wst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.tortemex.wst.activity.NetPlayerActivity;
import com.tortemex.wst.activity.R;
import com.tortemex.wst.activity.StartActivity;
import com.tortemex.wst.activity.TabMainActivity;
import com.tortemex.wst.activity.list.IndexProgramListActivity;
import com.tortemex.wst.component.PullToRefreshListView;
import com.tortemex.wst.net.HttpUtil;
import com.tortemex.wst.service.TimerReceiver;
import com.tortemex.wst.service.TimerService;
import com.tortemex.wst.util.ActivityPoolControler;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

/** Issue 2: the app starts from its launcher onto Home, filled from the backend stand-in. */
public class StartJobTest extends AppTestBase {

	@Test
	public void launcherOpensHomeWithTodaysPrograms() throws Exception {
		TabMainActivity main = startApp();
		// Home is the tab chosen at start, so the title shows string_home.
		assertEquals(main.getString(R.string.string_home), main.title_txt.getText().toString());
		IndexProgramListActivity home = embedded(main, "home");
		final ListView list = home.getListView();
		// The same URL the app loads, read directly to learn the expected row count and the first
		// row.
		JSONObject today = new JSONObject(HttpUtil.getJSONData(main.getString(R.string.todayProgramUrl)));
		final int expected = today.getJSONArray("data").length();
		assertTrue(expected > 0);
		waitFor(() -> rows(list) == expected);
		JSONObject first = today.getJSONArray("data").getJSONObject(0);
		// The position equal to the header count is the first data row, and it must show data[0]'s
		// program name and a channel text containing its channel name.
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals(first.getString("programname"), text(row, R.id.program_name_txtview));
		assertTrue(text(row, R.id.program_channel_txtview).contains(first.getString("channelname")));
	}

	@Test
	public void leavingTheSplashWhileTheLoginCheckRunsDoesNotCrash() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The package manager's launch intent, which is what a launcher would send.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		List<Throwable> crashes = Collections.synchronizedList(new ArrayList<Throwable>());
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Any exception thrown on a thread without its own handler is recorded here instead of
		// ending the run. The list is synchronized because several such threads may add to it.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
		try {
			// setup() takes the splash through create, start, resume and visible, so its login
			// check is already under way.
			ActivityController<StartActivity> splash = Robolectric.buildActivity(StartActivity.class, launch).setup();
			synchronized (server) { // the stand-in answers the check only once the splash is gone
				// 3000 ms of main-looper time pass while the server lock is held, and the splash
				// is destroyed before any answer can come.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
				splash.pause().stop().destroy();
			}
			// Once the lock is released, the check's answer can only reach a splash that is
			// already destroyed; any crash it causes lands in crashes.
			settle();
		} finally {
			// The previous handler is restored even when a step fails, so later tests are
			// unaffected.
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		assertTrue(crashes.toString(), crashes.isEmpty());
	}

	@Test
	public void hotListLoadsMoreUntilTotalCount() throws Exception {
		TabMainActivity main = startApp();
		IndexProgramListActivity home = embedded(main, "home");
		final PullToRefreshListView list = (PullToRefreshListView) home.getListView();
		// Switches Home to its hot list. The request below asks for page 1 with percount 10, the
		// same first page the list shows, to learn totalCount.
		home.findViewById(R.id.index_hot_program_btn).performClick();
		final int total = new JSONObject(HttpUtil.getJSONData(main.getString(R.string.hotProgramUrl) + "1&percount=10")).getInt("totalCount");
		assertTrue("the seed needs more than one page of hot programs", total > 10);
		waitFor(() -> rows(list) == 10);
		assertTrue(list.getLoadMoreEnable());
		// told[0] counts the change notices the list has heard, and each round needs both more
		// rows and a new notice.
		final int[] told = changes(list);
		// Each footer click loads one more page. A total of 25, for example, takes two clicks (10
		// to 20 to 25), after which load-more turns off and the loop ends.
		while (list.getLoadMoreEnable()) {
			final int before = rows(list);
			final int heard = told[0];
			((View) list.findViewById(R.id.pull_to_loadmore_label).getParent()).performClick(); // the footer
			waitFor(() -> rows(list) > before && told[0] > heard); // the shown adapter tells the list view of the new rows
		}
		assertEquals(total, rows(list));
		assertFalse(list.getLoadMoreEnable());
	}

	@Test
	public void countsReachTheBadgesAtStartAndThroughThePoll() throws Exception {
		// Seeds user 7 with session s7, one unread message to 7 and one unseen follow of 7. That
		// login is then stored in preferences before the app starts.
		server.table("users").add(new JSONObject().put("userid", 7).put("username", "ann").put("nickname", "ann"));
		server.sessions.put("s7", 7);
		server.table("messages").add(new JSONObject().put("msgid", 1).put("touserid", 7).put("fromuserid", 8).put("read", false));
		server.table("follows").add(new JSONObject().put("userid", 8).put("touserid", 7).put("seen", false));
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences(app.getString(R.string.prefs_name), Context.MODE_PRIVATE).edit()
				.putString("sid", "s7").putString("userid", "7").commit();

		TabMainActivity main = startApp();
		// At start, the message badge and the my-space badge each show 1.
		assertEquals(View.VISIBLE, main.main_tab_message_srcnum_mark_txt.getVisibility());
		assertEquals("1", main.main_tab_message_srcnum_mark_txt.getText().toString());
		assertEquals("1", main.main_tab_myspace_srcnum_mark_txt.getText().toString());

		// The 5-minute alarm fires TimerReceiver, which starts TimerService, whose count reaches the badge.
		server.table("messages").add(new JSONObject().put("msgid", 2).put("touserid", 7).put("fromuserid", 8).put("read", false));
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// The repeating alarm scheduled at start, with an interval of 5 * 60 * 1000 = 300000 ms.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertNotNull(alarm);
		assertEquals(5 * 60 * 1000, alarm.interval);
		// The PendingIntent's saved intent is passed to TimerReceiver directly, so the test fires
		// the alarm by hand.
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		new TimerReceiver().onReceive(app, fired);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(TimerService.class.getName(), started.getComponent().getClassName());
		// The started service is built and given one start command (flags 0, startId 1). The
		// second unread message then moves the badge from 1 to 2.
		Robolectric.buildService(TimerService.class, started).create().startCommand(0, 1);
		waitFor(() -> "2".equals(main.main_tab_message_srcnum_mark_txt.getText().toString()));
	}

	@Test
	public void removingAllScreensCancelsThePoll() {
		startApp();
		Context app = RuntimeEnvironment.getApplication();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		assertNotNull(alarms.getNextScheduledAlarm());
		// A player screen is opened as well, and removeAllActivity then takes down the pooled
		// screens; the alarm must be gone afterwards.
		run(NetPlayerActivity.class, new Intent(app, NetPlayerActivity.class).putExtra("url", "http://127.0.0.1:8765/video/2.html"));
		ActivityPoolControler.getInstance().removeAllActivity();
		assertNull(alarms.getNextScheduledAlarm());
	}
}
