/*
 * Robolectric tests of publishing a topic, topic detail, voting, replies, my space, follows and
 * fans, messages and trends, each run against the backend server. Before each test, register()
 * creates three users and keeps their sessions in sid and their ids in id, indexed 0 to 2 like
 * NAME. login(u) makes user u the app's signed-in user through shared preferences. Helpers seed
 * data through HttpUtil (topic, reply, post, get) and read results back (messages, vote), so each
 * test seeds data, drives the UI, then checks both the screen and the server.
 */
package com.tortemex.wst;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.tortemex.wst.activity.R.id.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tortemex.wst.activity.PublishTopicActivity;
import com.tortemex.wst.activity.PublishTopicAddVoteActivity;
import com.tortemex.wst.activity.R;
import com.tortemex.wst.activity.TabMainActivity;
import com.tortemex.wst.activity.list.ProgramDetailListActivity;
import com.tortemex.wst.component.PullToRefreshListView;
import com.tortemex.wst.net.HttpUtil;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendServer;

/** Issue 5: publish a topic, topic detail, vote, reply, my space, follows and fans, messages, trends. */
public class TopicJobsTest extends AppTestBase {

	/**
	 * Base for endpoint names: a request goes to B plus a name such as getRegisteUrl, then "?" and
	 * a query.
	 */
	private static final String B = BackendServer.BASE + "/";
	/**
	 * Bytes used both as the uploaded topic picture and as the gallery content, and later compared
	 * with what the server stored.
	 */
	private static final byte[] PNG = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", 0);

	private static final String[] NAME = { "话题甲", "话题乙", "话题丙" };
	/**
	 * sid[u] and id[u] hold the session and numeric id of user u from register(), for u from 0 to
	 * 2.
	 */
	private final String[] sid = new String[3];
	private final int[] id = new int[3];

	@Before
	public void register() throws Exception {
		// Three registrations in a row, each answered with data holding sid and userid, which the
		// tests address by index.
		for (int u = 0; u < 3; u++) {
			JSONObject d = post("getRegisteUrl", "username", NAME[u], "password", "123456", "email", "t" + u + "@example.com")
					.getJSONObject("data");
			sid[u] = d.getString("sid");
			id[u] = d.getInt("userid");
		}
	}

	/** Logs user u in the way the app stores a login. */
	private void login(int u) {
		Context app = RuntimeEnvironment.getApplication();
		// commit() writes synchronously, so the login is in place before the next screen starts.
		app.getSharedPreferences(app.getString(R.string.prefs_name), Context.MODE_PRIVATE).edit().putString("sid", sid[u])
				.putString("userid", "" + id[u]).putString("username", NAME[u]).commit();
	}

	/**
	 * GET to B + name + "?" + query; an empty query leaves a trailing "?", as in program().
	 */
	private JSONObject get(String name, String query) throws Exception {
		return new JSONObject(HttpUtil.getJSONData(B + name + "?" + query));
	}

	/**
	 * kv alternates names and values, so ("postid", "5", "content", "x") gives two pairs. An odd
	 * length throws at kv[i + 1].
	 */
	private JSONObject post(String name, String... kv) throws Exception {
		List<NameValuePair> l = new ArrayList<NameValuePair>();
		for (int i = 0; i < kv.length; i += 2) {
			l.add(new BasicNameValuePair(kv[i], kv[i + 1]));
		}
		return new JSONObject(HttpUtil.postByParams(B + name + "?", l));
	}

	/**
	 * The programid of the first row of today's list. openProgram clicks that same first row, so
	 * seeded topics and UI checks meet on one program.
	 */
	private int program() throws Exception {
		return get("todayProgramUrl", "").getJSONArray("data").getJSONObject(0).getInt("programid");
	}

	/** User u publishes a topic with a picture and a vote (红, 绿, 蓝) on the first of today's programs. */
	private int topic(int u, String subject) throws Exception {
		// Three requests in order: the vote with its three items, the picture as base64 of PNG,
		// then the topic carrying both returned ids and user u's sid. Each answer's data field is
		// the new id.
		int vote = new JSONObject(HttpUtil.post(B + "getVoteIdUrl?", "{\"subject\":\"" + subject + "\",\"type\":0,\"items\":[\"红\",\"绿\",\"蓝\"]}")).getInt("data");
		int img = new JSONObject(HttpUtil.post(B + "getImageIdUrl?", "{\"data\":\"" + Base64.encodeToString(PNG, 2) + "\",\"type\":\"png\"}")).getInt("data");
		return new JSONObject(HttpUtil.post(B + "getPublishTopicUrl?", new JSONObject().put("subject", subject).put("content", subject + "的内容")
				.put("imageid", img).put("voteid", vote).put("programid", program()).put("sid", sid[u]).toString())).getInt("data");
	}

	/**
	 * Posts a reply as user u and ignores the answer.
	 */
	private void reply(int u, int post, String text) throws Exception {
		post("getReplyTopicUrl", "postid", "" + post, "content", text, "sid", sid[u]);
	}

	/**
	 * The totalCount of user u's messages of the given type, read with one page of up to 100.
	 */
	private int messages(int type, int u) throws Exception {
		return get("getMsgForUserUrl", "type=" + type + "&userid=" + id[u] + "&page=1&percount=100").getInt("totalCount");
	}

	/**
	 * The topic's vote info, with its total count and itemlist.
	 */
	private JSONObject vote(int post) throws Exception {
		return get("getTopicInformationUrl", "postid=" + post).getJSONObject("data").getJSONObject("voteinfo");
	}

	/**
	 * Positions include the header views, so small i addresses the list's headers.
	 */
	private static View header(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	private ListView list(TabMainActivity main, String id) {
		return ((ListActivity) embedded(main, id)).getListView();
	}

	private static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/**
	 * Shows which embedded screen is in front, by comparing the right button's text with a string
	 * resource.
	 */
	private static boolean rightIs(TabMainActivity main, int title) {
		return main.right_btn.getText().toString().equals(str(title));
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Accepts either a View or an Activity, because tests click inside rows and headers as well as
	 * on whole screens; anything else throws ClassCastException.
	 */
	private static void click(Object o, int id) {
		(o instanceof View ? ((View) o).findViewById(id) : ((Activity) o).findViewById(id)).performClick();
	}

	/**
	 * Chooses an item of the latest AlertDialog, so a dialog must have been opened first.
	 */
	private static void pick(int item) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	private TabMainActivity tab(int tabId) {
		TabMainActivity main = startApp();
		main.findViewById(tabId).performClick();
		return main;
	}

	/** Home, then the first of today's programs. */
	private void openProgram(TabMainActivity main) {
		ListView home = list(main, "home");
		waitFor(() -> rows(home) > 0);
		clickRow(home, 0);
		// The right button turning into publish-topic marks that the program screen has replaced
		// Home.
		waitFor(() -> rightIs(main, R.string.string_publishtopic));
	}

	/** Home, the first of today's programs, its newest topic: the topic's header once loaded. */
	private View openTopic(TabMainActivity main) {
		openProgram(main);
		// toProgramDetailListActivity is the id under which the program screen is embedded.
		ListView topics = list(main, "toProgramDetailListActivity");
		waitFor(() -> rows(topics) > 0);
		clickRow(topics, 0);
		return topicHeader(main, "toTopicDetailListActivity");
	}

	/**
	 * Waits for a screen embedded under id, then for the header at position 1 to show a non-empty
	 * subject, which marks the topic as loaded.
	 */
	private View topicHeader(TabMainActivity main, String id) {
		waitFor(() -> embedded(main, id) != null);
		ListView l = list(main, id);
		waitFor(() -> l.getAdapter() != null && text(header(l, 1), topicdetail_topicinfo_topicsubject_txtview).length() > 0);
		return header(l, 1);
	}

	private PublishTopicActivity openPublish() {
		TabMainActivity main = startApp();
		openProgram(main);
		// On the program screen the right button starts publishing, and the started intent is then
		// built into the publish activity.
		main.right_btn.performClick();
		return run(PublishTopicActivity.class, nextStarted());
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/**
	 * Sends DOWN then UP, as a real key press does, so handlers on either action see it.
	 */
	private static void back(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void publishTopicWithVoteAndGalleryPicture() throws Exception {
		login(0);
		PublishTopicActivity publish = openPublish();
		type(publish, publish_topic_subject_txt, "今晚谁赢");
		type(publish, publish_topic_content_txt, "大家来猜一猜");
		click(publish, publish_topic_addvotebtn);
		// The vote screen is started for a result but not run, so the test builds it from the
		// recorded intent and hands its result back to publish.
		Intent voteIntent = shadowOf(publish).getNextStartedActivityForResult().intent;
		PublishTopicAddVoteActivity vote = run(PublishTopicAddVoteActivity.class, voteIntent);
		type(vote, publish_topic_addvote_item1_edittxt, "主队");
		type(vote, publish_topic_addvote_item2_edittxt, "客队");
		click(vote, publish_topic_addvote_finish_btn);
		waitFor(vote::isFinishing);
		shadowOf(publish).receiveResult(voteIntent, shadowOf(vote).getResultCode(), shadowOf(vote).getResultIntent());

		click(publish, publish_topic_addimagebtn);
		// Item 0 of the picture dialog starts the activity whose result is answered below with a
		// content Uri.
		pick(0);
		Intent gallery = shadowOf(publish).getNextStartedActivityForResult().intent;
		Uri photo = Uri.parse("content://media/external/images/photo.png");
		// The content resolver returns the PNG bytes for that Uri, so these bytes are what gets
		// uploaded.
		shadowOf(publish.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(PNG));
		shadowOf(publish).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(photo));
		// The delete-image button appearing marks a finished upload.
		waitFor(() -> publish.findViewById(publish_topic_delimagebtn).getVisibility() == View.VISIBLE);
		assertEquals(str(R.string.upload_image_success), toast());

		click(publish, publish_topic_publish_btn);
		waitFor(publish::isFinishing);
		assertEquals(str(R.string.publish_topic_success), toast());
		// The program's first listed topic is the one just published, and its detail holds the
		// content, the vote items and the picture path.
		JSONObject listed = get("getTopicListOfProgramUrl", "programid=" + program() + "&page=1&percount=10").getJSONArray("data").getJSONObject(0);
		assertEquals("今晚谁赢", listed.getString("subject"));
		JSONObject t = get("getTopicInformationUrl", "postid=" + listed.getInt("postid")).getJSONObject("data");
		assertEquals("大家来猜一猜", t.getString("content"));
		assertTrue(t.getJSONObject("voteinfo").toString().contains("\"itemname\":\"客队\""));
		// picpath is B + "img/" + key, and server.images under that key must hold exactly the
		// uploaded bytes.
		assertArrayEquals(PNG, server.images.get(t.getString("picpath").substring((B + "img/").length())));
	}

	@Test
	public void topicDetailShowsPictureVoteAndPagesReplies() throws Exception {
		int post = topic(0, "周末看什么");
		// Twelve replies from users 1, 2 and 0 in turn (i % 3), which is more than one page of 10.
		for (int i = 1; i <= 12; i++) {
			reply(i % 3, post, "回复" + i);
		}
		TabMainActivity main = startApp();
		View topic = openTopic(main);
		assertEquals("周末看什么的内容", text(topic, topicdetail_topicinfo_topiccontent_txtview));
		assertEquals("共0人参与投票", text(topic, 91));
		click(topic, topicdetail_topicinfo_containimage_imgview);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		PullToRefreshListView replies = (PullToRefreshListView) list(main, "toTopicDetailListActivity");
		// The first page has ten rows, oldest reply first.
		waitFor(() -> rows(replies) == 10);
		assertEquals("回复1", text(row(replies, 0), topicdetail_reply_topicinfo_topicsubject_txtview));
		int[] told = changes(replies);
		((View) replies.findViewById(pull_to_loadmore_label).getParent()).performClick();
		// Loading more adds the last two (10 + 2 = 12) and then disables loading, since nothing is
		// left.
		waitFor(() -> rows(replies) == 12);
		assertFalse(replies.getLoadMoreEnable());
		// the list's own adapter is told of page two, and the vote (three options, button, count) is not added again
		waitFor(() -> told[0] > 0);
		assertEquals(5, ((ViewGroup) topic.findViewById(topicdetail_topicinfo_viewvoteinfo_relativelayout)).getChildCount());
	}

	@Test
	public void voteCountsOnceForAUserAndDrawsItsBar() throws Exception {
		int post = topic(0, "最喜欢的颜色");
		// A user other than the topic's author votes.
		login(1);
		View votes = openTopic(startApp()).findViewById(topicdetail_topicinfo_viewvoteinfo_relativelayout);
		click(votes, 90);
		// Picks the dialog's second option; itemlist entry 1 on the server is checked below.
		pick(1);
		assertEquals(str(R.string.vote_success), toast());
		assertEquals("共1人参与投票", text(votes, 91));
		// A Canvas whose drawRect records each paint colour in order instead of drawing, so the
		// vote bar's colours can be read.
		final List<Integer> fills = new ArrayList<Integer>();
		votes.findViewById(71).draw(new Canvas() {
			@Override
			public void drawRect(float l, float t, float r, float b, Paint p) {
				fills.add(p.getColor());
			}
		});
		assertEquals("the chosen option's bar, after its track, is drawn in the second colour", 0xffda8389, (int) fills.get(2));
		// A second vote by the same user, even for another option, is refused and leaves both
		// counts at 1.
		click(votes, 90);
		pick(2);
		assertEquals("您已经投过票了", toast());
		assertEquals(1, vote(post).getInt("count"));
		assertEquals(1, vote(post).getJSONArray("itemlist").getJSONObject(1).getInt("count"));
	}

	@Test
	public void replyAndAtReplyShowUnderTheTopicAndLeaveMessages() throws Exception {
		int post = topic(0, "聊聊新闻");
		// User 2's reply becomes row 0, whose reply button is used later for the @ reply.
		reply(2, post, "第一");
		login(1);
		TabMainActivity main = startApp();
		openTopic(main);
		// The first right-button press opens the reply screen embedded as toReplyTopicActivity,
		// and the second press sends.
		main.right_btn.performClick();
		type(embedded(main, "toReplyTopicActivity"), reply_topic_content_txt, "说得好");
		main.right_btn.performClick();
		// After sending, the topic reloads under id i.
		topicHeader(main, "i");
		ListView replies = list(main, "i");
		waitFor(() -> rows(replies) == 2);
		assertEquals("说得好", text(row(replies, 1), topicdetail_reply_topicinfo_topicsubject_txtview));

		// Replying to row 0 (user 2) prefills the box with an @ prefix that names that user.
		click(row(replies, 0), reply_topic_btn);
		Activity before = embedded(main, "i");
		EditText box = (EditText) embedded(main, "toReplyTopicActivity").findViewById(reply_topic_content_txt);
		assertEquals("回复@" + NAME[2] + " :", box.getText().toString());
		// Sending only the prefix counts as empty and shows input_content.
		main.right_btn.performClick();
		assertEquals(str(R.string.input_content), toast());
		box.append("同意");
		main.right_btn.performClick();
		// Waiting for a new embedded instance, not just for three rows, ensures the rows come from
		// the reload after sending.
		waitFor(() -> embedded(main, "i") != before && rows(list(main, "i")) == 3);
		assertEquals("回复@" + NAME[2] + " :同意", text(row(list(main, "i"), 2), topicdetail_reply_topicinfo_topicsubject_txtview));
		// On the server, user 0 as author has two type-0 messages, one for each reply, and user 2
		// has one type-1 message for the @.
		assertEquals(2, messages(0, 0));
		assertEquals(1, messages(1, 2));
	}

	@Test
	public void mySpaceShowsCountsDynamicTopicsWatchedAndFavourites() throws Exception {
		// User 0's own topic, reply, favourite and watch are seeded before the four rows are
		// checked.
		int post = topic(0, "我的话题");
		reply(0, post, "补充一下");
		get("getFavUrl", "rtimeid=1&channelid=1&programid=" + program() + "&sid=" + sid[0]);
		get("getAddWatchingUrl", "channelid=1&programid=" + program() + "&sid=" + sid[0]);
		login(0);
		TabMainActivity main = tab(main_navigation_myspace_tab_new);
		ListView list = list(main, "myspace");
		waitFor(() -> rows(list) == 4);
		// Header position 2 holds the record buttons, and the publish-topic button's text starts
		// with 2, for the topic plus the reply.
		View record = header(list, 2);
		assertTrue(text(record, myspace_listitem_userrecord_publishtopiclist_btn).startsWith("2"));
		assertEquals("我的话题", text(row(list, 3), myspace_topicstyle_contenttitle_txt));

		// Each record button refills the same list: topics and replies (the newer reply as row 0),
		// watched programs, then favourite programs.
		click(record, myspace_listitem_userrecord_publishtopiclist_btn);
		waitFor(() -> rows(list) == 2 && text(row(list, 0), myspace_topicstyle_contenttype_txt).equals(str(R.string.reply_topic)));
		click(record, myspace_listitem_userrecord_watchinglist_btn);
		waitFor(() -> rows(list) == 1 && text(row(list, 0), myspace_topicstyle_contenttype_txt).equals(str(R.string.watching_program)));
		click(record, myspace_listitem_userrecord_conllectionprogramlist_btn);
		waitFor(() -> rows(list) == 1 && row(list, 0).findViewById(myspace_program_name_txtview) != null);

		// Four more replies make six topics and replies. The list first shows five, and loading
		// more adds the sixth.
		for (int i = 0; i < 4; i++) {
			reply(0, post, "再补充" + i);
		}
		click(record, myspace_listitem_userrecord_publishtopiclist_btn);
		waitFor(() -> rows(list) == 5);
		int[] told = changes(list);
		((View) list.findViewById(pull_to_loadmore_label).getParent()).performClick();
		waitFor(() -> rows(list) == 6 && told[0] > 0);
	}

	@Test
	public void followFromTheirSpaceThenFollowsAndFansListsFollowAndUnfollow() throws Exception {
		// User 1's topic gives the one trends row; user 1 also follows user 2, so user 1's follows
		// list is not empty.
		topic(1, "话题乙的话题");
		get("addAttentionUserUrl", "userid=" + id[2] + "&sid=" + sid[1]);
		login(0);
		TabMainActivity main = tab(main_navigation_action_tab_new);
		ListView trends = list(main, "action");
		waitFor(() -> rows(trends) == 1);
		// Tapping the row's head image opens user 1's space.
		click(row(trends, 0), trands_listitem_userhead_imageview);
		ListView space = list(main, "toMySpaceListActivity");
		waitFor(() -> rows(space) == 1);
		View user = header(space, 1);
		TextView follow = (TextView) user.findViewById(myspace_listitem_userinfo_acctntion_btn);
		waitFor(() -> follow.getText().toString().equals("+关注"));
		// Clicking a record button starts a profile reload, and the follow tap lands while that
		// reload is waiting on the server.
		synchronized (server) { // the stand-in answers no request meanwhile
			click(header(space, 2), myspace_listitem_userrecord_publishtopiclist_btn);
			follow.performClick(); // while the profile reloads: nothing happens
		}
		// Once answers resume, the button still shows +关注, so the tap during the reload followed
		// no one.
		waitFor(() -> rows(space) == 1 && follow.getText().toString().equals("+关注"));
		follow.performClick();
		assertEquals("关注成功", toast());
		// Following updates both the button and user 1's fan count, which becomes one.
		waitFor(() -> follow.getText().toString().equals("取消关注") && text(user, my_fan_btn).equals("粉丝1"));

		// User 1's follows list shows user 2, whom user 0 does not follow, so the row's button
		// first follows and then unfollows.
		click(user, my_acction_btn);
		ListView people = list(main, "toAttention");
		waitFor(() -> rows(people) == 1 && text(row(people, 0), watching_listitem_userinfo_username_imageview).equals(NAME[2]));
		click(row(people, 0), watching_listitem_action_btn);
		waitFor(() -> rows(people) == 1 && text(row(people, 0), watching_listitem_action_btn).equals("取消关注"));
		click(row(people, 0), watching_listitem_action_btn);
		assertEquals("取消关注成功", toast());
		waitFor(() -> rows(people) == 1 && text(row(people, 0), watching_listitem_action_btn).equals("+关注"));
		// User 1's only fan is user 0, whose own row hides the action button.
		click(embedded(main, "toAttention"), my_fan_oper_btn);
		waitFor(() -> rows(people) == 1 && text(row(people, 0), watching_listitem_userinfo_username_imageview).equals(NAME[0]));
		assertEquals(View.GONE, row(people, 0).findViewById(watching_listitem_action_btn).getVisibility());

		// more than a page of fans: the next page is added under the first and the list is told
		for (int f = 0; f < 10; f++) {
			// Ten newly registered users follow user 1, which gives eleven fans.
			JSONObject d = post("getRegisteUrl", "username", "粉丝" + f, "password", "123456", "email", "f" + f + "@example.com").getJSONObject("data");
			get("addAttentionUserUrl", "userid=" + id[1] + "&sid=" + d.getString("sid"));
		}
		// Switching to follows and back reloads the fans list: a page of 10, then load more adds
		// user 0, the earliest fan, as row 10.
		click(embedded(main, "toAttention"), my_acction_oper_btn);
		waitFor(() -> rows(people) == 1 && text(row(people, 0), watching_listitem_userinfo_username_imageview).equals(NAME[2]));
		click(embedded(main, "toAttention"), my_fan_oper_btn);
		waitFor(() -> rows(people) == 10 && ((PullToRefreshListView) people).getLoadMoreEnable());
		int[] told = changes(people);
		((View) people.findViewById(pull_to_loadmore_label).getParent()).performClick();
		waitFor(() -> rows(people) == 11 && told[0] > 0);
		assertEquals(NAME[0], text(row(people, 10), watching_listitem_userinfo_username_imageview));
	}

	@Test
	public void messagesListAtAndRepliesOpenTheTopicAndLongPressDeletes() throws Exception {
		// Seeds user 2's @ reply to user 0, then plain replies by users 1 and 2.
		int post = topic(0, "有问必答");
		post("doReplyAtTopicUrl", "userid", "" + id[0], "postid", "" + post, "content", "回复@话题甲 :你好", "sid", sid[2]);
		reply(1, post, "我来答");
		reply(2, post, "再答");
		login(0);
		TabMainActivity main = tab(main_navigation_message_tab_new);
		Activity messages = embedded(main, "message");
		ListView list = list(main, "message");
		waitFor(() -> list.getAdapter() != null);
		// The @ tab shows one row from user 2, whose content is the topic's subject.
		click(messages, my_message_btn);
		waitFor(() -> rows(list) == 1 && text(row(list, 0), message_user_name).equals(NAME[2]));
		assertEquals("有问必答", text(row(list, 0), message_user_content));
		// The replies tab lists both plain replies, newest first, so user 1's reply is row 1.
		click(messages, my_reply_message_btn);
		waitFor(() -> rows(list) == 2 && text(row(list, 1), message_user_name).equals(NAME[1]));

		// The adapter position of data row 1 is the header count plus 1.
		int p = list.getHeaderViewsCount() + 1;
		assertTrue("the long press is consumed, so no item click follows", list.getOnItemLongClickListener().onItemLongClick(list, row(list, 1), p, list.getAdapter().getItemId(p)));
		// Item 0 of the long-press dialog deletes user 1's reply, which leaves user 2's reply and
		// one type-0 message on the server.
		pick(0);
		assertEquals("删除成功", toast());
		waitFor(() -> rows(list) == 1);
		assertEquals(NAME[2], text(row(list, 0), message_user_name));
		assertEquals(1, messages(0, 0));

		// a hundred older @ messages: the @ tab, opened after the one-page replies tab, pages on to them
		for (int m = 0; m < 100; m++) {
			// Type-1 messages to user 0 with times 0 to 99, none of which displaces user 2's @
			// message from row 0.
			server.table("messages").add(new JSONObject().put("msgid", server.nextId("messages", "msgid")).put("touserid", id[0])
					.put("fromuserid", id[1]).put("type", 1).put("postid", post).put("replyid", 0).put("time", m).put("read", false));
		}
		click(messages, my_message_btn);
		// The @ tab now shows a first page of 100 out of 101 messages; loading more adds the last
		// one.
		waitFor(() -> rows(list) == 100 && ((PullToRefreshListView) list).getLoadMoreEnable());
		int[] told = changes(list);
		((View) list.findViewById(pull_to_loadmore_label).getParent()).performClick();
		waitFor(() -> rows(list) == 101 && told[0] > 0);
		assertEquals(NAME[2], text(row(list, 0), message_user_name));
		click(messages, my_reply_message_btn);
		waitFor(() -> rows(list) == 1);
		// Clicking the remaining reply opens its topic under id i.
		clickRow(list, 0);
		assertEquals("有问必答", text(topicHeader(main, "i"), topicdetail_topicinfo_topicsubject_txtview));
	}

	@Test
	public void trendsRowsOpenTheirProgramOrTopicAndFriendsShowOnlyFollowedUsers() throws Exception {
		// User 1's topic, user 2's favourite and its cancellation, and user 0 following user 1
		// together give user 0 three trends rows.
		topic(1, "李四的话题");
		get("getFavUrl", "rtimeid=1&channelid=1&programid=" + program() + "&sid=" + sid[2]);
		get("getCancleFavUrl", "channelid=1&programid=" + program() + "&sid=" + sid[2]);
		get("addAttentionUserUrl", "userid=" + id[1] + "&sid=" + sid[0]);
		login(0);
		TabMainActivity main = tab(main_navigation_action_tab_new);
		ListView all = list(main, "action");
		waitFor(() -> rows(all) == 3);
		// Row 0 opens a program screen and row 2 opens a topic, so a row's target depends on its
		// kind.
		click(row(all, 0), trands_listitem_operation);
		assertTrue(embedded(main, "i") instanceof ProgramDetailListActivity);
		waitFor(() -> rightIs(main, R.string.string_publishtopic));
		// left_btn returns to trends under id i, reloaded with three rows.
		main.left_btn.performClick();
		waitFor(() -> rows(list(main, "i")) == 3);
		click(row(list(main, "i"), 2), trands_listitem_operation);
		assertEquals("李四的话题", text(topicHeader(main, "i"), topicdetail_topicinfo_topicsubject_txtview));
		main.left_btn.performClick();
		ListView friends = list(main, "i");
		waitFor(() -> rows(friends) == 3);
		// The friends view keeps only users that user 0 follows, which leaves user 1's one row.
		click(embedded(main, "i"), my_friends_trands_btn);
		waitFor(() -> rows(friends) == 1);
		assertTrue(text(row(friends, 0), trands_listitem_info).startsWith(NAME[1]));
		click(row(friends, 0), trands_listitem_operation);
		// That row's operation opens the program screen for the topic's program.
		assertEquals(program(), embedded(main, "i").getIntent().getIntExtra("programid", 0));
	}

	@Test
	public void trendsLoadMoreShowsTheSecondPage() throws Exception {
		// One topic plus 100 replies gives 101 trends rows: a first page of 100, then one more,
		// after which loading stops.
		int post = topic(1, "回复很多的话题");
		for (int i = 0; i < 100; i++) {
			reply(i % 3, post, "第" + i + "条");
		}
		login(0);
		TabMainActivity main = tab(main_navigation_action_tab_new);
		PullToRefreshListView all = (PullToRefreshListView) list(main, "action");
		waitFor(() -> rows(all) == 100 && all.getLoadMoreEnable());
		int[] told = changes(all);
		((View) all.findViewById(pull_to_loadmore_label).getParent()).performClick();
		waitFor(() -> rows(all) == 101 && !all.getLoadMoreEnable() && told[0] > 0);
	}

	@Test
	public void publishRefusesShortSubjectOrContentAndVoteNeedsTheFirstTwoOptions() throws Exception {
		login(0);
		PublishTopicActivity publish = openPublish();
		// Each pair triggers its own refusal: both fields empty, then a two-character subject,
		// then a valid three-character subject with a two-character content.
		String[] subjects = { "", "ab", "abc" }, contents = { "", "abcd", "ab" };
		int[] alerts = { R.string.input_title_and_content, R.string.input_topic_title, R.string.input_topic_content };
		for (int i = 0; i < alerts.length; i++) {
			type(publish, publish_topic_subject_txt, subjects[i]);
			type(publish, publish_topic_content_txt, contents[i]);
			click(publish, publish_topic_publish_btn);
			assertEquals(str(alerts[i]), toast());
		}
		// None of the refused attempts stored a topic for user 0.
		assertTrue(server.findAll("topics", "userid", id[0]).isEmpty());
		int votes = server.table("votes").size();
		click(publish, publish_topic_addvotebtn);
		PublishTopicAddVoteActivity vote = run(PublishTopicAddVoteActivity.class, shadowOf(publish).getNextStartedActivityForResult().intent);
		// Only the first option is filled, and the vote needs the first two, so finishing shows
		// vote_limit and creates no vote.
		type(vote, publish_topic_addvote_item1_edittxt, "甲");
		click(vote, publish_topic_addvote_finish_btn);
		assertEquals(str(R.string.vote_limit), toast());
		assertEquals(votes, server.table("votes").size());
		// Back leaves the vote screen with RESULT_CANCELED and keeps the publish screen open.
		back(vote);
		assertTrue(vote.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(vote).getResultCode());
		assertFalse(publish.isFinishing());
		// With the subject cleared, back closes the publish screen.
		type(publish, publish_topic_subject_txt, "");
		back(publish);
		assertTrue(publish.isFinishing());
		// Real time for background threads, then any queued main-looper work, so a publish started
		// by back would have shown its toast before the check.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("back publishes nothing", str(R.string.vote_limit), toast());
	}
}
