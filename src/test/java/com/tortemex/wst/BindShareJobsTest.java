/*
 * Drives account binding, topic sharing and friend invites through the app's own screens, and
 * checks both what the screens show and what the server records. Before each test, logIn seeds a
 * user row, a server session and the same sid and userid in the app's shared preferences, so
 * requests the app sends carry a session the server accepts. Helpers reach tab screens by their
 * embedded ids and take started intents from the queue the app filled. Stored tokens are read back
 * as a token and secret joined by a semicolon. Each sign-in flow is completed by running the
 * callback intent the app itself started against the confirm screen it resolves to.
 */
package com.tortemex.wst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tortemex.wst.activity.BindAccountActivity;
import com.tortemex.wst.activity.BindQQWeiboAlertActivity;
import com.tortemex.wst.activity.BindRenrenAlertActivity;
import com.tortemex.wst.activity.BindSinaWeiboAlertActivity;
import com.tortemex.wst.activity.R;
import com.tortemex.wst.activity.SendMessageActivity;
import com.tortemex.wst.activity.TabMainActivity;
import com.tortemex.wst.activity.list.SettingListActivity;
import com.tortemex.wst.net.HttpUtil;
import com.tortemex.wst.util.weibo.sina.Weibo;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendServer;

/** Issue 6: bind and unbind third-party accounts, share a topic, invite friends. */
public class BindShareJobsTest extends AppTestBase {

	/**
	 * Tencent authorization page: compared as a prefix of the browser intent, and also, with the
	 * oauth_token query appended, as its whole data string.
	 */
	private static final String QQ_AUTHORIZE = "http://open.t.qq.com/cgi-bin/authorize";
	/**
	 * Userid seeded for this test; bindings and dynamics are looked up on the server by it.
	 */
	private int me;

	/** A user logged in the way the app stores a login. */
	@Before
	public void logIn() throws Exception {
		// The id is taken from the server's users table, so one value keys the user row, the
		// session, the stored prefs and every later binding lookup.
		me = server.nextId("users", "userid");
		server.table("users").add(new JSONObject().put("userid", me).put("username", "ann").put("password", "123456")
				.put("nickname", "安妮").put("email", "ann@example.com").put("sex", "0").put("province", "重庆")
				.put("city", "重庆").put("userpic", ""));
		// The session key is "sb" plus the id; anUnbindTheServerRefusesKeepsTheToken removes it so
		// the server rejects requests that carry it.
		server.sessions.put("sb" + me, me);
		// commit writes synchronously, so these values are already stored when startApp launches
		// the app.
		prefs().edit().putString("sid", "sb" + me).putString("userid", "" + me).putString("username", "ann")
				.putString("userhome", BackendServer.BASE + "/userhome?userid=" + me).commit();
	}

	/**
	 * Same preferences file that AppTestBase.pref reads, returned whole so tests can also edit and
	 * clear keys.
	 */
	private static android.content.SharedPreferences prefs() {
		Context app = RuntimeEnvironment.getApplication();
		return app.getSharedPreferences(app.getString(R.string.prefs_name), Context.MODE_PRIVATE);
	}

	/**
	 * Expected labels and toasts come from string resources, so the checks follow the app's text
	 * rather than copies of it.
	 */
	private static String s(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/**
	 * Overload of the base text(View, int) for a whole screen; an id that is not a TextView throws
	 * ClassCastException.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * A screen that has not been embedded yet gives null here and then a NullPointerException, so
	 * callers wait for the screen first.
	 */
	private ListView list(TabMainActivity main, String id) {
		return ((ListActivity) embedded(main, id)).getListView();
	}

	/** The user comes back from another app (the browser) to the main screen. */
	private static void returnTo(TabMainActivity main) {
		// Pausing and then resuming the main screen through Instrumentation stands for coming back
		// from the browser, which is when the app checks a sign-in result.
		Instrumentation in = new Instrumentation();
		in.callActivityOnPause(main);
		in.callActivityOnResume(main);
	}

	/** Picks an item of the dialog the app shows last. */
	private static void choose(int which) {
		// Acts on the most recent AlertDialog, so each call must come right after the tap that
		// shows the dialog.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
	}

	/**
	 * Polls through waitFor, so it fails after the base's ten-second limit; only the latest toast
	 * is compared.
	 */
	private void waitToast(String t) {
		waitFor(() -> t.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Idles the main looper first so a pending start is queued before the assertion that none is.
	 */
	private void noMoreStarted() {
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	private SettingListActivity settings(TabMainActivity main) {
		// The My space tab is selected before right_btn is clicked, since the settings screen is
		// reached from that tab's title bar.
		main.findViewById(R.id.main_navigation_myspace_tab_new).performClick();
		main.right_btn.performClick();
		return embedded(main, "toSettingListActivity");
	}

	private BindAccountActivity accountBinding(TabMainActivity main) {
		// Account binding opens in the same tab in place of settings and is then found under "i".
		settings(main).findViewById(R.id.setting_accountbind_ll).performClick();
		return embedded(main, "i");
	}

	/** Home, the first of today's programs, its first topic: the topic's header once loaded. */
	private View openTopic(TabMainActivity main) {
		ListView home = list(main, "home");
		waitFor(() -> rows(home) > 0);
		clickRow(home, 0);
		// Waits for the screen and for its rows, because clicking row 0 of an empty adapter would
		// fail.
		waitFor(() -> embedded(main, "toProgramDetailListActivity") != null && rows(list(main, "toProgramDetailListActivity")) > 0);
		clickRow(list(main, "toProgramDetailListActivity"), 0);
		waitFor(() -> embedded(main, "toTopicDetailListActivity") != null);
		ListView l = list(main, "toTopicDetailListActivity");
		// Position 1 of the adapter is the topic's info view; the wait ends once its subject text
		// is non-empty, meaning the topic has loaded.
		waitFor(() -> l.getAdapter() != null && ((TextView) l.getAdapter().getView(1, null, l)
				.findViewById(R.id.topicdetail_topicinfo_topicsubject_txtview)).getText().length() > 0);
		return l.getAdapter().getView(1, null, l);
	}

	/** The confirm screen the callback intent is routed to: OK pressed; it then opens the main screen. */
	private <T extends Activity> void confirm(Class<T> cls, Intent callback) {
		// Checks that the manifest routes the callback intent to the expected confirm activity, so
		// a wrong intent filter fails here rather than the given class being run directly.
		assertEquals(cls.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(callback, 0).activityInfo.name);
		run(cls, callback);
		// OK starts the bind request; waitToast then covers its background call.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitToast(s(R.string.bind_success));
		// After the toast the confirm screen starts the main screen; taking that intent off the
		// queue keeps later nextStarted calls in step.
		assertEquals(TabMainActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	private SendMessageActivity compose() {
		// The compose screen is expected as the next started activity, never embedded in the main
		// screen.
		Intent i = nextStarted();
		assertEquals(SendMessageActivity.class.getName(), i.getComponent().getClassName());
		return run(SendMessageActivity.class, i);
	}

	/** Sends the composed text as it stands: the share recorded by the server. */
	private JSONObject send(SendMessageActivity send, String label, String done) {
		assertEquals(label, text(send, R.id.sendmessage_submit_btn));
		// The share count before sending locates the new row by index, even when earlier sends in
		// the same test added rows.
		int before = server.table("shares").size();
		send.findViewById(R.id.sendmessage_submit_btn).performClick();
		// Checked without waitFor: the toast must already be shown when performClick returns.
		assertEquals(done, ShadowToast.getTextOfLatestToast());
		assertTrue(send.isFinishing());
		// A send must start no further screen.
		noMoreStarted();
		List<JSONObject> shares = server.table("shares");
		assertEquals(before + 1, shares.size());
		// The new share is the row at the old size, the one this send appended.
		return shares.get(before);
	}

	/**
	 * Stored tokens have the form token;secret: "tok;sec" gives part 0 = "tok" and part 1 = "sec".
	 * A missing key throws NullPointerException.
	 */
	private static String part(String pref, int i) {
		return prefs().getString(pref, null).split(";")[i];
	}

	/**
	 * Returns this user's first binding with the given source ("sina", "tx" or "rr" in these
	 * tests), or null when there is none.
	 */
	private JSONObject binding(String source) {
		for (JSONObject b : server.findAll("bindings", "userid", me)) {
			if (b.optString("source").equals(source)) {
				return b;
			}
		}
		return null;
	}

	@Test
	public void bindAndUnbindEachServiceFromAccountBinding() throws Exception {
		TabMainActivity main = startApp();
		BindAccountActivity bind = accountBinding(main);
		int[] buttons = { R.id.bind_weibo_sina_bind_btn, R.id.bind_weibo_qq_bind_btn, R.id.bind_renren_btn };
		for (int b : buttons) {
			// With nothing bound, each button shows the unbind string; once bound it shows
			// cancel_bind.
			assertEquals(s(R.string.unbind), text(bind, b));
		}

		// Sina: a request token, the browser, then its callback to the confirm screen
		bind.findViewById(R.id.bind_weibo_sina_bind_btn).performClick();
		Intent callback = nextStarted(); // the newest first: the callback follows the browser
		Intent browser = nextStarted();
		// The sign-in page opens with display=wap2.0 and the request token as its query.
		assertTrue(browser.getDataString().startsWith(Weibo.URL_AUTHENTICATION + "?display=wap2.0&oauth_token="));
		// The browser and the callback carry the same request token, so the confirm screen can
		// match the two.
		assertEquals(browser.getData().getQueryParameter("oauth_token"), callback.getData().getQueryParameter("oauth_token"));
		// refused in the browser: the callback brings no verifier, and the confirm screen says the binding failed
		run(BindSinaWeiboAlertActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("weishitong://SinaWeiboAuthActivity?oauth_token="
				+ callback.getData().getQueryParameter("oauth_token"))));
		// OK on the refused callback still shows a toast and starts the main screen, but no
		// binding row is written.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitToast(s(R.string.bind_failed));
		assertEquals(TabMainActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertNull(binding("sina"));
		bind.findViewById(R.id.bind_weibo_sina_bind_btn).performClick();
		callback = nextStarted();
		// The second attempt keeps the new callback and drops the browser intent, so the queue
		// holds nothing stale when confirm runs.
		nextStarted();
		confirm(BindSinaWeiboAlertActivity.class, callback);
		JSONObject sina = binding("sina");
		// The server binding holds the same token and secret as the stored preference pair.
		assertEquals(part("sina_accesstoken", 0), sina.getString("accessToken"));
		assertEquals(part("sina_accesstoken", 1), sina.getString("accessTokenSecret"));
		// The account name for this service is all digits.
		assertTrue(sina.getString("accountname").matches("\\d+"));

		// Tencent: left in the browser without authorizing, the account is not shown as bound
		bind.findViewById(R.id.bind_weibo_qq_bind_btn).performClick();
		nextStarted();
		// Both the callback and the browser intent are dropped: the user never finishes signing
		// in.
		nextStarted();
		// Resuming with no callback leaves the button label unchanged and stores no token.
		returnTo(main);
		assertEquals(s(R.string.unbind), text(bind, R.id.bind_weibo_qq_bind_btn));
		assertNull(prefs().getString("qq_accesstoken", null));
		// the request token opens the browser; its callback binds it, and then it is stored
		bind.findViewById(R.id.bind_weibo_qq_bind_btn).performClick();
		callback = nextStarted();
		// Here the browser URL is exactly the authorize prefix plus the callback's request token.
		assertEquals(QQ_AUTHORIZE + "?oauth_token=" + callback.getData().getQueryParameter("oauth_token"), nextStarted().getDataString());
		confirm(BindQQWeiboAlertActivity.class, callback);
		assertEquals(part("qq_accesstoken", 0), binding("tx").getString("accessToken"));
		assertEquals(part("qq_accesstoken", 1), binding("tx").getString("accessTokenSecret"));

		// Renren: the sign-in completes and opens the confirm screen
		bind.findViewById(R.id.bind_renren_btn).performClick();
		// No browser intent to drop here: sign-in finishes inside the app, and the next start is
		// the confirm screen itself.
		Intent rr = nextStarted();
		assertEquals(BindRenrenAlertActivity.class.getName(), rr.getComponent().getClassName());
		confirm(BindRenrenAlertActivity.class, rr);
		assertEquals(prefs().getString("renren_access_token", null), binding("rr").getString("accessToken"));
		// The account name is the user id the SDK kept in preferences, as a decimal string; a
		// missing key would give "0".
		assertEquals("" + prefs().getLong("renren_sdk_config_prop_user_id", 0), binding("rr").getString("accountname"));

		// Resuming refreshes the labels, after which every button offers cancel_bind.
		returnTo(main);
		for (int b : buttons) {
			assertEquals(s(R.string.cancel_bind), text(bind, b));
		}
		String[] keys = { "sina_accesstoken", "qq_accesstoken", "renren_access_token" };
		// Unbinds in button order; keys[i] is the preference that button i must clear.
		for (int i = 0; i < 3; i++) {
			int b = buttons[i];
			bind.findViewById(b).performClick();
			// Waits until the label turns back to unbind, then checks the success toast and the
			// cleared key.
			waitFor(() -> text(bind, b).equals(s(R.string.unbind)));
			assertEquals(s(R.string.cancel_bind) + s(R.string.success), ShadowToast.getTextOfLatestToast());
			assertNull(prefs().getString(keys[i], null));
		}
		// None of this user's binding rows remain on the server.
		assertEquals(0, server.findAll("bindings", "userid", me).size());
	}

	@Test
	public void shareATopicThroughEachServiceMailAndSms() throws Exception {
		// Publishes a topic on today's first program through the HTTP API before launch, so
		// openTopic, which takes the first topic of the first program, reaches it; post is the new
		// postid from the response's data field.
		int post = new JSONObject(HttpUtil.post(BackendServer.BASE + "/getPublishTopicUrl?", new JSONObject()
				.put("subject", "今晚谁赢").put("content", "大家来猜").put("programid", new JSONObject(HttpUtil.getJSONData(
						s(R.string.todayProgramUrl))).getJSONArray("data").getJSONObject(0).getInt("programid"))
				.put("sid", "sb" + me).toString())).getInt("data");
		// The topic's info gives the program name and post url that the app puts in the share
		// text.
		JSONObject info = new JSONObject(HttpUtil.getJSONData(s(R.string.getTopicInformationUrl) + post)).getJSONObject("data");
		// Expected text: the shared and topic resources around the program name between # signs,
		// inside 【】, followed by the subject and the post url.
		String message = "【" + s(R.string.shared) + "#" + info.getString("programname") + "#" + s(R.string.topic) + "】今晚谁赢"
				+ info.getString("posturl");
		TabMainActivity main = startApp();
		View share = openTopic(main).findViewById(R.id.topicdetail_topicinfo_sharetopic_btn);
		// Kept so that later identity checks can show sharing leaves this topic screen in place.
		Activity detail = embedded(main, "toTopicDetailListActivity");
		String done = s(R.string.share) + s(R.string.success);

		// Sina, no token yet: sign-in in the browser; back from it the screen composes
		share.performClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(s(R.string.share_title), shadowOf(menu).getTitle().toString());
		// Five choices, indexed 0 to 4 in the choose calls below: three services, then mail, then
		// SMS.
		assertEquals(5, menu.getListView().getAdapter().getCount());
		choose(0);
		// With no token stored, choice 0 opens the sign-in page; resuming afterwards opens the
		// compose screen.
		assertTrue(nextStarted().getDataString().startsWith(Weibo.URL_AUTHENTICATION));
		returnTo(main);
		SendMessageActivity c = compose();
		assertEquals(message, text(c, R.id.sendmessage_content_edittxt));
		// The submit label names the target: shareTo followed by the service name.
		JSONObject sent = send(c, s(R.string.shareTo) + s(R.string.sina_weibo), done);
		assertEquals("Sina", sent.getString("to"));
		assertEquals(post, sent.getInt("postid"));
		assertEquals(message, sent.getString("replycontent"));
		// The share carries the token part of the stored pair.
		assertEquals(part("sina_accesstoken", 0), sent.getString("token"));
		returnTo(main);
		noMoreStarted();
		// Identity check: the same embedded topic screen, not a new instance.
		assertTrue(embedded(main, "toTopicDetailListActivity") == detail);

		// Tencent: the first choice stores a request token and opens the browser, the next composes
		share.performClick();
		choose(1);
		assertTrue(nextStarted().getDataString().startsWith(QQ_AUTHORIZE));
		// No returnTo between the two taps: the second choice, with a token now stored, goes
		// straight to compose.
		share.performClick();
		choose(1);
		sent = send(compose(), s(R.string.shareTo) + s(R.string.tecent_weibo), done);
		assertEquals("Tx", sent.getString("to"));
		// For this service the share also carries the secret part, in tokensecret.
		assertEquals(part("qq_accesstoken", 1), sent.getString("tokensecret"));

		// Renren: sign-in, then compose
		share.performClick();
		choose(2);
		// No browser step: compose opens right after the choice.
		sent = send(compose(), s(R.string.shareTo) + s(R.string.renren_weibo), done);
		assertEquals("Rr", sent.getString("to"));
		assertEquals(prefs().getString("renren_access_token", null), sent.getString("token"));

		share.performClick();
		choose(3);
		Intent mail = nextStarted();
		// Mail uses ACTION_SENDTO with a bare mailto: and the share text in EXTRA_TEXT.
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:", mail.getDataString());
		assertEquals(message, mail.getStringExtra(Intent.EXTRA_TEXT));
		share.performClick();
		choose(4);
		Intent sms = nextStarted();
		// SMS is an intent typed vnd.android-dir/mms-sms with the text in the sms_body extra.
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals(message, sms.getStringExtra("sms_body"));
	}

	@Test
	public void inviteFriendsFromSettingsThroughEachServiceMailAndSms() throws Exception {
		TabMainActivity main = startApp();
		SettingListActivity set = settings(main);
		// Invite text is the push_message resource followed by the userhome URL stored at login.
		String message = s(R.string.push_message) + prefs().getString("userhome", null);
		String done = s(R.string.invite) + s(R.string.success);
		View row = set.findViewById(R.id.setting_invotefriends_ll);

		row.performClick();
		assertEquals(s(R.string.invite_friends), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		choose(0);
		assertTrue(nextStarted().getDataString().startsWith(Weibo.URL_AUTHENTICATION));
		// refused in the browser: the callback brings no verifier; nothing is stored and no compose screen opens
		set.getIntent().setData(Uri.parse(Weibo.INVOTE_CALL_BACK_URL + "?oauth_token=" + set.getIntent().getData().getQueryParameter("oauth_token")));
		returnTo(main);
		waitToast(s(R.string.author_failed));
		noMoreStarted();
		assertNull(prefs().getString("sina_accesstoken", null));
		row.performClick();
		choose(0);
		assertTrue(nextStarted().getDataString().startsWith(Weibo.URL_AUTHENTICATION));
		returnTo(main);
		SendMessageActivity c = compose();
		assertEquals(message, text(c, R.id.sendmessage_content_edittxt));
		JSONObject sent = send(c, s(R.string.inviteTo) + s(R.string.sina_weibo), done);
		assertEquals("Sina", sent.getString("to"));
		// An invite is recorded with postid 0, as opposed to a topic's postid when sharing.
		assertEquals(0, sent.getInt("postid"));
		assertEquals(message, sent.getString("replycontent"));
		// Inviting leaves the same settings screen embedded.
		assertTrue(embedded(main, "toSettingListActivity") == set);

		row.performClick();
		choose(1);
		assertTrue(nextStarted().getDataString().startsWith(QQ_AUTHORIZE));
		row.performClick();
		choose(1);
		// As with sharing, the first Tencent choice only opens the browser; the second composes.
		assertEquals("Tx", send(compose(), s(R.string.inviteTo) + s(R.string.tecent_weibo), done).getString("to"));
		row.performClick();
		choose(2);
		assertEquals("Rr", send(compose(), s(R.string.inviteTo) + s(R.string.renren_weibo), done).getString("to"));

		row.performClick();
		choose(3);
		Intent mail = nextStarted();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		// Only the ending is checked: the mail text ends with the userhome URL.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith(prefs().getString("userhome", null)));
		row.performClick();
		choose(4);
		// The SMS body equals the mail text.
		assertEquals(mail.getStringExtra(Intent.EXTRA_TEXT), nextStarted().getStringExtra("sms_body"));
	}

	@Test
	public void anEmptyMessageIsRefusedAndCancelGoesBack() {
		TabMainActivity main = startApp();
		SettingListActivity set = settings(main);
		set.findViewById(R.id.setting_invotefriends_ll).performClick();
		// Choice 2 composes directly, with no browser step.
		choose(2);
		SendMessageActivity c = compose();
		((EditText) c.findViewById(R.id.sendmessage_content_edittxt)).setText("");
		c.findViewById(R.id.sendmessage_submit_btn).performClick();
		// An empty text only toasts input_content and keeps the screen open.
		assertEquals(s(R.string.input_content), ShadowToast.getTextOfLatestToast());
		assertFalse(c.isFinishing());
		c.findViewById(R.id.sendmessage_cancel_btn).performClick();
		assertTrue(c.isFinishing());
		noMoreStarted();
		// Neither the refused send nor cancel adds a share.
		assertEquals(0, server.table("shares").size());
		assertTrue(embedded(main, "toSettingListActivity") == set);
	}

	@Test
	public void anUnbindTheServerRefusesKeepsTheToken() throws Exception {
		// A stored pair and a matching server binding make the screen start in the bound state.
		prefs().edit().putString("sina_accesstoken", "tok;sec").commit();
		server.table("bindings").add(new JSONObject().put("userid", me).put("source", "sina").put("accessToken", "tok")
				.put("accessTokenSecret", "sec").put("accountname", "42"));
		TabMainActivity main = startApp();
		BindAccountActivity bind = accountBinding(main);
		assertEquals(s(R.string.cancel_bind), text(bind, R.id.bind_weibo_sina_bind_btn));
		// Dropping the session makes the server reject the unbind request.
		server.sessions.remove("sb" + me);
		bind.findViewById(R.id.bind_weibo_sina_bind_btn).performClick();
		// After the refusal the label, the stored pair and the server row all stay as they were.
		waitToast(s(R.string.cancel_bind) + s(R.string.failed));
		assertEquals(s(R.string.cancel_bind), text(bind, R.id.bind_weibo_sina_bind_btn));
		assertEquals("tok;sec", prefs().getString("sina_accesstoken", null));
		assertNotNull(binding("sina"));
	}
}
