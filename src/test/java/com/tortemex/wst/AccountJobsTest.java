/*
 * Robolectric tests that drive the account screens end to end: logging in, registering, recovering
 * a password, and the rows of Settings (log out, change password, edit profile, feedback, push
 * reminders, about, recommended page). They use helpers inherited from the base class (startApp,
 * run, nextStarted, embedded, pref, waitFor, settle) and its server object, whose users table is
 * seeded with two users before each test. The helpers chain: loginScreen opens login from the My
 * space tab, logIn submits user 1's credentials, and settings logs in and then opens Settings.
 * Tests then check toasts, stored preferences, and the server's tables and sessions.
 */
package com.tortemex.wst;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.tortemex.wst.activity.AboutActivity;
import com.tortemex.wst.activity.BaseActivity;
import com.tortemex.wst.activity.FetchPasswordActivity;
import com.tortemex.wst.activity.LoginActivity;
import com.tortemex.wst.activity.R;
import com.tortemex.wst.activity.RegisteActivity;
import com.tortemex.wst.activity.TabMainActivity;
import com.tortemex.wst.activity.list.MySpaceListActivity;
import com.tortemex.wst.activity.list.SettingListActivity;
import com.tortemex.wst.component.pickview.WheelView;
import com.tortemex.wst.util.ImageUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 3: logging in, registering, fetching a password and the Settings screen's rows. */
public class AccountJobsTest extends AppTestBase {

	/**
	 * Resolves a string resource, so assertions compare against the app's own text rather than
	 * copies that could drift.
	 */
	private static String s(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/**
	 * Sets the text directly, without key events, so no Enter handler fires; enter sends those
	 * keys.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Polls until the newest toast matches, for results that arrive after a background request;
	 * checks made right after a local validation read the toast directly instead.
	 */
	private void waitToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Only the key-down event is dispatched.
	 */
	private static void pressBack(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * Asserts that the next started intent targets cls, then runs that activity with it, so each
	 * step checks where navigation went.
	 */
	private <T extends Activity> T started(Class<T> cls) {
		Intent i = nextStarted();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return run(cls, i);
	}

	/** The login screen, as the My space tab opens it while logged out. */
	private LoginActivity loginScreen() {
		// While logged out, tapping My space starts the login screen instead of showing the tab.
		click(startApp(), R.id.main_navigation_myspace_tab_new);
		return started(LoginActivity.class);
	}

	/** Logs zhangsan in through the login screen: the main screen that opens then. */
	private TabMainActivity logIn() {
		LoginActivity login = loginScreen();
		type(login, R.id.login_loginname_edittxt, "zhangsan");
		type(login, R.id.login_loginpwd_edittxt, "123456");
		click(login, R.id.login_login_btn);
		return started(TabMainActivity.class);
	}

	/** Logs in and opens Settings through My space's Setting button, once My space shows the profile. */
	private TabMainActivity settings() {
		TabMainActivity main = logIn();
		click(main, R.id.main_navigation_myspace_tab_new);
		mySpaceLoaded();
		click(main, R.id.main_right_btn_new);
		// Settings must be embedded under this key before row can tap any of its rows.
		assertTrue(embedded(main, "toSettingListActivity") instanceof SettingListActivity);
		return main;
	}

	/** Waits until My space has shown the profile and its list (its wait dialog is gone). */
	private void mySpaceLoaded() {
		// Both conditions are needed: the nickname preference shows the profile arrived, and the
		// hidden dialog shows the list request has finished too.
		waitFor(() -> pref("usernickname") != null && !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Taps a row of Settings: the screen it embeds. */
	private <T extends Activity> T row(TabMainActivity main, int id) {
		// The row is tapped inside the embedded Settings screen, and the screen it opens is read
		// back under the key "i".
		click(embedded(main, "toSettingListActivity"), id);
		return embedded(main, "i");
	}

	@Before
	public void addUsers() throws Exception {
		// User 1 is male with a province and city set, user 2 is female; the fields match what the
		// login and profile tests assert.
		server.table("users").add(new JSONObject("{\"userid\": 1, \"username\": \"zhangsan\", \"password\": \"123456\", \"nickname\": \"张三\", "
				+ "\"email\": \"zhangsan@example.com\", \"sex\": 1, \"province\": \"重庆\", \"city\": \"渝中\", \"userpic\": \"u1.png\"}"));
		server.table("users").add(new JSONObject("{\"userid\": 2, \"username\": \"lisi\", \"password\": \"123456\", \"nickname\": \"李四\", "
				+ "\"email\": \"lisi@example.com\", \"sex\": 0, \"province\": \"四川\", \"city\": \"成都\", \"userpic\": \"u2.png\"}"));
	}

	private JSONObject zhangsan() {
		// Tests read this row after a request to see the server's changes, and one test changes
		// its password in place before logging in.
		return server.find("users", "userid", 1);
	}

	/** While broken, the stand-in answers each request that looks a user up with HTTP 500, as a failing server does. */
	private void usersBroken(boolean broken) {
		// Adding null at index 0 makes lookups fail, and remove(null) takes out that single entry,
		// so each call with true must be followed by one with false before the test goes on.
		synchronized (server) {
			if (broken) {
				server.table("users").add(0, null);
			} else {
				server.table("users").remove(null);
			}
		}
	}

	/** Presses and releases Enter in the field. */
	private static void enter(Activity a, int id) {
		// Both halves are sent, so the tests can check that an Enter handler submits once, not
		// once per event.
		a.findViewById(id).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		a.findViewById(id).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}

	@Test
	public void logInFromMySpaceStoresTheSessionAndOpensTheTab() {
		TabMainActivity main = logIn();
		assertEquals(s(R.string.login_in_ok), ShadowToast.getTextOfLatestToast());
		// The session map links the stored sid to user id 1.
		assertEquals(Integer.valueOf(1), server.sessions.get(pref("sid")));
		assertEquals("1", pref("userid"));
		assertEquals("张三", pref("username"));
		// Sex is stored as the localized label, not the server's number 1.
		assertEquals(s(R.string.man), pref("sex"));
		assertEquals("重庆", pref("province"));
		click(main, R.id.main_navigation_myspace_tab_new);
		assertTrue(embedded(main, "myspace") instanceof MySpaceListActivity);
		mySpaceLoaded();
	}

	@Test
	public void logInByEnterSendsThePasswordWholeAndOnce() throws Exception {
		// A space and an '&' in the password check that it arrives whole through encoding, not
		// split into extra parameters.
		zhangsan().put("password", "pass word&1");
		LoginActivity login = loginScreen();
		type(login, R.id.login_loginname_edittxt, "zhangsan");
		type(login, R.id.login_loginpwd_edittxt, "pass word&1");
		enter(login, R.id.login_loginpwd_edittxt);
		started(TabMainActivity.class);
		assertEquals(s(R.string.login_in_ok), ShadowToast.getTextOfLatestToast());
		settle();
		// After settling, exactly one session means exactly one login request was sent.
		assertEquals(1, server.sessions.size());
	}

	@Test
	public void logInRefusesEmptyFieldsAndAWrongPassword() {
		LoginActivity login = loginScreen();
		// Checks run in order: the account is checked first, then the password, and only then is
		// the server asked.
		click(login, R.id.login_login_btn);
		assertEquals(s(R.string.input_account), ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_loginname_edittxt, "zhangsan");
		click(login, R.id.login_login_btn);
		assertEquals(s(R.string.input_password), ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_loginpwd_edittxt, "654321");
		click(login, R.id.login_login_btn);
		// The wrong password reaches the server and its refusal arrives later, hence waiting for
		// the toast.
		waitToast(s(R.string.login_failed_alert));
		assertNull(pref("sid"));
		assertTrue(server.sessions.isEmpty());
	}

	@Test
	public void registerFromLoginCreatesTheUserAndLogsIn() {
		click(loginScreen(), R.id.login_free_registe_ll);
		RegisteActivity reg = started(RegisteActivity.class);
		type(reg, R.id.registe_username_edittxt, "xiaoming");
		type(reg, R.id.registe_email_edittxt, "xiaoming@example.com");
		type(reg, R.id.registe_password_edittxt, "abcdef");
		click(reg, R.id.registe_submit_btn);
		started(TabMainActivity.class);
		JSONObject u = server.find("users", "username", "xiaoming");
		assertEquals("abcdef", u.optString("password"));
		// The session belongs to the newly created user's id, so registering also logs in.
		assertEquals(Integer.valueOf(u.optInt("userid")), server.sessions.get(pref("sid")));
		// With no nickname given, the username stands in as the nickname.
		assertEquals("xiaoming", pref("usernickname"));
		// stored as the label, as login stores it and the profile screen compares it
		assertEquals(s(R.string.man), pref("sex"));
	}

	@Test
	public void registerByEnterInThePasswordFieldSendsOneRequest() throws Exception {
		click(loginScreen(), R.id.login_free_registe_ll);
		RegisteActivity reg = started(RegisteActivity.class);
		type(reg, R.id.registe_username_edittxt, "xiaoming");
		type(reg, R.id.registe_email_edittxt, "xiaoming@example.com");
		type(reg, R.id.registe_password_edittxt, "abcdef");
		int toasts = ShadowToast.shownToastCount();
		enter(reg, R.id.registe_password_edittxt);
		started(TabMainActivity.class);
		settle();
		// Exactly one new toast: a second request would have shown another.
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith(s(R.string.improve_perso_info)));
	}

	@Test
	public void registerChecksFieldsLengthsAndTakenNamesAndBackReturnsToLogin() {
		click(loginScreen(), R.id.login_free_registe_ll);
		RegisteActivity reg = started(RegisteActivity.class);
		click(reg, R.id.registe_submit_btn);
		assertEquals(s(R.string.input_account_alert), ShadowToast.getTextOfLatestToast());
		type(reg, R.id.registe_username_edittxt, "abc");
		type(reg, R.id.registe_email_edittxt, "abc@example.com");
		type(reg, R.id.registe_password_edittxt, "abcdef");
		click(reg, R.id.registe_submit_btn);
		// "abc" counts 3, below the account length limit; the next case counts 4 and passes this
		// check.
		assertEquals(s(R.string.account_limit), ShadowToast.getTextOfLatestToast());
		type(reg, R.id.registe_username_edittxt, "小明"); // CJK counts 2 each: 4
		type(reg, R.id.registe_password_edittxt, "abcde");
		click(reg, R.id.registe_submit_btn);
		// "abcde" has 5 characters and fails the password limit; "abcdef" with 6 passes below.
		assertEquals(s(R.string.password_limit), ShadowToast.getTextOfLatestToast());
		type(reg, R.id.registe_username_edittxt, "zhangsan");
		type(reg, R.id.registe_password_edittxt, "abcdef");
		click(reg, R.id.registe_submit_btn);
		waitToast("用户名已存在");
		// Still 2 rows: the taken name added nothing.
		assertEquals(2, server.table("users").size());
		// a failed post closes the wait dialog and gives the button back
		usersBroken(true);
		type(reg, R.id.registe_username_edittxt, "xiaoming");
		click(reg, R.id.registe_submit_btn);
		waitFor(() -> reg.findViewById(R.id.registe_submit_btn).isEnabled() && !ShadowDialog.getLatestDialog().isShowing());
		usersBroken(false);
		pressBack(reg);
		// Back from registering starts the login screen again.
		started(LoginActivity.class);
	}

	@Test
	public void fetchPasswordAnswersAKnownEmailAndRefusesOthers() {
		click(loginScreen(), R.id.login_fetch_password_ll);
		FetchPasswordActivity fetch = started(FetchPasswordActivity.class);
		type(fetch, R.id.fetchpassword_input_email_edittxt, "");
		click(fetch, R.id.fetchpassword_submit_btn);
		// An empty email is refused locally before any request is sent.
		assertEquals(s(R.string.input_your_email), ShadowToast.getTextOfLatestToast());
		type(fetch, R.id.fetchpassword_input_email_edittxt, "nobody@example.com");
		click(fetch, R.id.fetchpassword_submit_btn);
		// An unknown email is refused by the server, so the toast arrives later.
		waitToast(s(R.string.request_failed));
		// a failed request closes the wait dialog and gives the button back
		usersBroken(true);
		click(fetch, R.id.fetchpassword_submit_btn);
		// The lambda needs an effectively final variable, and fetch is reassigned below.
		FetchPasswordActivity failing = fetch;
		waitFor(() -> failing.findViewById(R.id.fetchpassword_submit_btn).isEnabled() && !ShadowDialog.getLatestDialog().isShowing());
		usersBroken(false);
		pressBack(fetch);
		click(started(LoginActivity.class), R.id.login_fetch_password_ll);
		fetch = started(FetchPasswordActivity.class);
		type(fetch, R.id.fetchpassword_input_email_edittxt, "lisi@example.com");
		click(fetch, R.id.fetchpassword_submit_btn);
		// A known email ends on the main screen, with a toast naming the address.
		started(TabMainActivity.class);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("lisi@example.com"));
	}

	@Test
	public void logOutFromSettingsEndsTheSession() {
		TabMainActivity main = settings();
		Activity set = embedded(main, "toSettingListActivity");
		// The sid is captured before logging out, to check afterwards that the server dropped it.
		String sid = pref("sid");
		assertEquals(s(R.string.log_out), text(set, R.id.setting_login_logout_textview));
		click(set, R.id.setting_logout_ll);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitToast(s(R.string.log_out_ok));
		assertNull(pref("sid"));
		assertNull(pref("userid"));
		assertFalse(server.sessions.containsKey(sid));
		// The row's label switches back to log in.
		assertEquals(s(R.string.log_in), text(set, R.id.setting_login_logout_textview));
	}

	@Test
	public void changePasswordSetsItAndEndsTheSessionOnBothSides() {
		TabMainActivity main = settings();
		Activity mp = row(main, R.id.setting_modifypassword_ll);
		String sid = pref("sid");
		type(mp, R.id.modifypassword_oldpassword_edittxt, "123456");
		// A new password with a space in it must be stored unchanged.
		type(mp, R.id.modifypassword_newpassword_edittxt, "654 321");
		type(mp, R.id.modifypassword_validatepassword_edittxt, "654 321");
		// Submitting goes through the main screen's right title button, not a button inside the
		// embedded screen.
		click(main, R.id.main_right_btn_new);
		// Success clears the local sid; the server also drops its session, as checked below.
		waitFor(() -> pref("sid") == null);
		assertEquals("654 321", zhangsan().optString("password"));
		assertFalse(server.sessions.containsKey(sid));
		assertNull(pref("userid"));
		// After the change, Settings is back on screen and offers log in.
		Activity back = embedded(main, "i");
		assertTrue(back instanceof SettingListActivity);
		assertEquals(s(R.string.log_in), text(back, R.id.setting_login_logout_textview));
	}

	@Test
	public void changePasswordChecksItsFieldsAndTheOldPassword() {
		TabMainActivity main = settings();
		Activity mp = row(main, R.id.setting_modifypassword_ll);
		// Checks run in order: empty old, empty new, empty confirmation, mismatch, too short, and
		// finally a wrong old password, which only the server detects.
		type(mp, R.id.modifypassword_oldpassword_edittxt, "");
		click(main, R.id.main_right_btn_new);
		assertEquals(s(R.string.input_old_password_alert), ShadowToast.getTextOfLatestToast());
		type(mp, R.id.modifypassword_oldpassword_edittxt, "123456");
		type(mp, R.id.modifypassword_newpassword_edittxt, "");
		click(main, R.id.main_right_btn_new);
		assertEquals(s(R.string.input_new_password_alert), ShadowToast.getTextOfLatestToast());
		type(mp, R.id.modifypassword_newpassword_edittxt, "654321");
		type(mp, R.id.modifypassword_validatepassword_edittxt, "");
		click(main, R.id.main_right_btn_new);
		assertEquals(s(R.string.input_password_confirm_alert), ShadowToast.getTextOfLatestToast());
		type(mp, R.id.modifypassword_validatepassword_edittxt, "654322");
		click(main, R.id.main_right_btn_new);
		assertEquals(s(R.string.modify_password_error), ShadowToast.getTextOfLatestToast());
		// A mismatch clears the confirmation field.
		assertEquals("", text(mp, R.id.modifypassword_validatepassword_edittxt));
		type(mp, R.id.modifypassword_newpassword_edittxt, "abc");
		type(mp, R.id.modifypassword_validatepassword_edittxt, "abc");
		click(main, R.id.main_right_btn_new);
		assertEquals(s(R.string.modify_password_error1), ShadowToast.getTextOfLatestToast());
		type(mp, R.id.modifypassword_oldpassword_edittxt, "000000");
		type(mp, R.id.modifypassword_newpassword_edittxt, "654321");
		type(mp, R.id.modifypassword_validatepassword_edittxt, "654321");
		click(main, R.id.main_right_btn_new);
		waitToast(s(R.string.modify_failed));
		// The refused change leaves the stored password and the session as they were.
		assertEquals("123456", zhangsan().optString("password"));
		assertNotNull(pref("sid"));
		// a failed request closes the wait dialog and says so
		usersBroken(true);
		// Resetting the toasts keeps waitToast from matching the earlier modify_failed toast.
		ShadowToast.reset();
		type(mp, R.id.modifypassword_oldpassword_edittxt, "123456");
		click(main, R.id.main_right_btn_new);
		waitToast(s(R.string.modify_failed));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		usersBroken(false);
		assertEquals("123456", zhangsan().optString("password"));
	}

	@Test
	public void editProfileWithTheWheelsAndAGalleryImage() throws Exception {
		TabMainActivity main = settings();
		Activity ed = row(main, R.id.setting_edituserinfo_ll);
		WheelView provinces = (WheelView) ed.findViewById(R.id.modify_userinfo_country_pickview);
		WheelView cities = (WheelView) ed.findViewById(R.id.modify_userinfo_city_pickview);
		// The wheels are filled asynchronously, so wait for the adapter before reading them.
		waitFor(() -> provinces.getAdapter() != null);
		// The province wheel starts at the stored province.
		assertEquals("重庆", provinces.getAdapter().getItem(provinces.getCurrentItem()));
		click(ed, R.id.modify_userinfo_sex_female_btn);
		click(ed, R.id.modify_userinfo_city_ll);
		assertEquals(View.VISIBLE, ed.findViewById(R.id.modify_userinfo_city_llayout).getVisibility());
		// Index 4 must be the province whose second city the next line asserts; the order comes
		// from the app's data.
		provinces.setCurrentItem(4);
		assertEquals("深圳", cities.getAdapter().getItem(1));
		cities.setCurrentItem(1);
		// The text shows the province and city joined with no separator.
		assertEquals("广东深圳", text(ed, R.id.modify_userinfo_city_txt));
		// Confirming the wheels sends the change at once, so the server row is polled for it.
		click(ed, R.id.modify_userinfo_finish_pc_pickview_btn);
		JSONObject u = zhangsan();
		waitFor(() -> "深圳".equals(u.optString("city")));
		assertEquals("广东", u.optString("province"));
		assertEquals(0, u.optInt("sex"));
		assertEquals("张三", u.optString("nickname")); // nickname left blank: the stored one is kept
		// wheels moved, then cancelled: the confirmed province and city stay
		click(ed, R.id.modify_userinfo_city_ll);
		provinces.setCurrentItem(0);
		cities.setCurrentItem(1);
		click(ed, R.id.modify_userinfo_cancle_pc_pickview_btn);
		assertEquals("广东深圳", text(ed, R.id.modify_userinfo_city_txt));

		// a gallery that returns only the picture's address, no bitmap: nothing is sent
		click(ed, R.id.modify_userinfo_userhead_imgview_layout);
		// Item 0 of the photo dialog starts the gallery pick.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		shadowOf(ed).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		// Checked at once: a result holding only a URI sends nothing, so the stored picture is
		// unchanged.
		assertEquals("u1.png", u.optString("userpic"));

		click(ed, R.id.modify_userinfo_userhead_imgview_layout);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		Intent pick = nextStarted();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		Bitmap photo = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		// This time the result carries the bitmap in the "data" extra, which is uploaded.
		shadowOf(ed).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		waitToast("头像修改成功");
		String url = "http://127.0.0.1:8765/img/" + u.optString("userpic");
		// The bytes the server serves for the new picture must equal Bitmap2Bytes of the same
		// bitmap.
		assertArrayEquals(ImageUtil.Bitmap2Bytes(photo), new URL(url).openStream().readAllBytes());
		assertEquals("深圳", pref("city"));
		assertEquals(s(R.string.female), pref("sex"));
		assertEquals("张三", pref("username"));

		// a submit that fails says so and stays, whatever an earlier one answered
		usersBroken(true);
		click(main, R.id.main_right_btn_new);
		waitToast(s(R.string.modify_failed));
		// The failed submit leaves the same edit screen embedded.
		assertSame(ed, embedded(main, "i"));
		usersBroken(false);

		// a new nickname, submitted from the title bar, then back to My space through Settings
		type(ed, R.id.modify_userinfo_sex_txt, "小张 & Co");
		// A submit with only the nickname changed must keep the province and city saved earlier.
		click(main, R.id.main_right_btn_new);
		waitFor(() -> embedded(main, "i") instanceof SettingListActivity);
		assertEquals("小张 & Co", u.optString("nickname"));
		assertEquals("小张 & Co", pref("username"));
		assertEquals("广东", u.optString("province"));
		assertEquals("深圳", u.optString("city"));
		// The left title button leads back, and My space then reloads with the new picture URL and
		// nickname.
		click(main, R.id.main_left_btn_new);
		waitFor(() -> url.equals(pref("userpic")));
		mySpaceLoaded();
		assertEquals("小张 & Co", pref("usernickname"));
	}

	@Test
	public void feedbackIsStoredAndEmptyTextRefused() {
		TabMainActivity main = settings();
		Activity sg = row(main, R.id.setting_suggestion_ll);
		type(sg, R.id.suggesting_input_mind_edittxt, "");
		click(main, R.id.main_right_btn_new);
		// Empty feedback is refused locally with a toast.
		assertEquals(s(R.string.suggestion_content_alert), ShadowToast.getTextOfLatestToast());
		type(sg, R.id.suggesting_input_mind_edittxt, "节目表能再全一点吗");
		click(main, R.id.main_right_btn_new);
		waitFor(() -> embedded(main, "i") instanceof SettingListActivity);
		JSONObject f = server.table("feedback").get(0);
		assertEquals("节目表能再全一点吗", f.optString("content"));
		// The feedback row records the logged-in user's id, 1.
		assertEquals(1, f.optInt("userid"));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("感谢"));
	}

	@Test
	public void pushRemindersTurnOffAndOn() {
		TabMainActivity main = settings();
		Activity push = row(main, R.id.setting_pushnotify_ll);
		ToggleButton toggle = (ToggleButton) push.findViewById(R.id.push_command_com_btn);
		// Reminders start switched on.
		assertTrue(toggle.isChecked());
		toggle.performClick();
		// Turning them off stores "off" and stops the service manager; turning them on reverses
		// both.
		assertEquals("off", pref("comService"));
		assertFalse(BaseActivity.serviceManager.isStarted());
		assertEquals(s(R.string.close_remind_success), ShadowToast.getTextOfLatestToast());
		toggle.performClick();
		assertEquals("on", pref("comService"));
		assertTrue(BaseActivity.serviceManager.isStarted());
		assertEquals(s(R.string.open_remind_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutOpensFromSettingsAndGoesBack() {
		TabMainActivity main = settings();
		Activity about = row(main, R.id.setting_aboutapp_ll);
		assertTrue(about instanceof AboutActivity);
		assertNotNull(about.findViewById(R.id.about_imageview));
		// The left title button returns from About to Settings.
		click(main, R.id.main_left_btn_new);
		assertTrue(embedded(main, "i") instanceof SettingListActivity);
	}

	@Test
	public void recommendedPageIsLoadedFromTheServer() throws Exception {
		TabMainActivity main = settings();
		Activity rec = row(main, R.id.setting_recommend_ll);
		WebView web = (WebView) rec.findViewById(R.id.recommend_soft);
		String url = shadowOf(web).getLastLoadedUrl();
		// The web view loads the URL from the string resource.
		assertEquals(s(R.string.getRecommendUrl), url);
		// The same URL is fetched directly to check that the server answers it with an HTML list.
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		assertTrue(c.getContentType().startsWith("text/html"));
		assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("<li>"));
	}
}
