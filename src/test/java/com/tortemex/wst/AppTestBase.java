package com.tortemex.wst;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tortemex.wst.activity.R;
import com.tortemex.wst.activity.StartActivity;
import com.tortemex.wst.activity.TabMainActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.backend.BackendServer;

/** Runs the app as a user starts it, against the backend stand-in, which each test starts from its seed. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected BackendServer server;

	@Before
	public void startBackend() throws Exception {
		server = BackendServer.start();
		server.reset();
		TabMainActivity.clearStatic();
	}

	/** Lets loads that a test left running finish before the next test starts. */
	@After
	public void settle() throws Exception {
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper and waits for background work until the condition holds (10 s at most). */
	protected void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The next activity the app started on its own (not embedded), waiting for it if need be. */
	protected Intent nextStarted() {
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Runs a started intent as its own screen. */
	protected <T extends Activity> T run(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Launches the app from its launcher intent, waits out the splash and returns the main screen. */
	protected TabMainActivity startApp() {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertNotNull(launch);
		Robolectric.buildActivity(StartActivity.class, launch).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		return run(TabMainActivity.class, nextStarted());
	}

	/** The screen embedded in the main screen under the given id (the tab name, or "i" after Back). */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T embedded(TabMainActivity main, String id) {
		return (T) main.getLocalActivityManager().getActivity(id);
	}

	/** Rows of the list, header and footer views left out. */
	protected static int rows(ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Row i of the list (after its headers). */
	protected static View row(ListView list, int i) {
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	protected static void clickRow(ListView list, int i) {
		int p = list.getHeaderViewsCount() + i;
		list.performItemClick(row(list, i), p, list.getAdapter().getItemId(p));
	}

	protected String pref(String key) {
		Context app = RuntimeEnvironment.getApplication();
		return app.getSharedPreferences(app.getString(R.string.prefs_name), Context.MODE_PRIVATE).getString(key, null);
	}

	/** Counts the times the list's shown adapter tells its observers (the list view) that its rows changed. */
	protected static int[] changes(ListView list) {
		final int[] told = new int[1];
		list.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				told[0]++;
			}
		});
		return told;
	}
}
