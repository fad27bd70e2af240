/*
 * Part of the backend stand-in (see BackendServer): the program endpoints — channels, programs and
 * their weekly schedule, today/hot lists, favourites with reminders, watchers, program topics and
 * media, searches, and the unread counts. Reads the tables programs, channels, media (seed.json),
 * favs, watching, users, follows, messages, topics, replies; appends to dynamics.
 */
package stub.backend;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class ProgramApi {

	static final ZoneId ZONE = ZoneId.of("Asia/Chongqing");

	/** Reminder minutes by the rtimeid the client sends (0 = no reminder). */
	static final int[] RTIME = { 0, 5, 10, 30, 60, 120 };

	/** The app's R.string.commonkey, the key its request signs end with. */
	static final String COMMON_KEY = "wst-common-key";

	static void register(final BackendServer s) {
		s.route("getUserNewNumUrl", r -> newNum(s, r));
		// The badge poll's sign is checked: MD5("sid=" + sid + commonkey), as the app signs its calls.
		s.route("getValidateLoginUrl", r -> r.get("sign", "").equals(md5("sid=" + r.get("sid", "") + COMMON_KEY))
				? newNum(s, r) : BackendServer.fail("签名错误"));

		s.route("todayProgramUrl", r -> {
			List<JSONObject> l = new ArrayList<JSONObject>();
			int today = now().getDayOfWeek().getValue();
			for (JSONObject p : s.table("programs")) {
				if (!slotsOn(p, today).isEmpty()) {
					l.add(item(s, p));
				}
			}
			return BackendServer.ok(new JSONArray(l)).put("totalCount", l.size());
		});

		s.route("hotProgramUrl", r -> {
			List<JSONObject> l = new ArrayList<JSONObject>(s.table("programs"));
			Collections.sort(l, new Comparator<JSONObject>() {
				public int compare(JSONObject a, JSONObject b) {
					return b.optInt("favnum") - a.optInt("favnum");
				}
			});
			List<JSONObject> items = new ArrayList<JSONObject>();
			for (JSONObject p : l) {
				items.add(item(s, p));
			}
			return BackendServer.page(r, items);
		});

		s.route("getAllChannelUrl", r -> {
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject c : s.table("channels")) {
				l.add(new JSONObject().put("channelid", c.getInt("channelid")).put("channelname", c.getString("channelname"))
						.put("channellogo", img(c.optString("channellogo"))));
			}
			return BackendServer.ok(new JSONArray(l)).put("totalCount", l.size());
		});

		s.route("getAllProgramOfChannelUrl", r -> {
			// status 0: on air now; 1: ended (not on air now)
			boolean wantLive = r.getInt("status", 0) == 0;
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject p : s.findAll("programs", "channelid", r.get("channelid", ""))) {
				if (live(p) == wantLive) {
					l.add(item(s, p));
				}
			}
			return BackendServer.page(r, l);
		});

		s.route("getProgramInfoUrl", r -> {
			JSONObject p = s.find("programs", "programid", r.get("programid", ""));
			if (p == null) {
				return BackendServer.fail("节目不存在");
			}
			JSONObject u = s.sessionUser(r);
			int pid = p.getInt("programid");
			JSONObject program = item(s, p);
			program.remove("liveflag");
			program.put("liveFlag", live(p) ? 1 : 0).put("compere", p.optString("compere")).put("info", p.optString("intro"));
			JSONObject fav = u == null ? null : fav(s, u.getInt("userid"), pid);
			List<JSONObject> watchers = watchers(s, pid);
			boolean watching = u != null && watchers.contains(u);
			JSONArray wper = new JSONArray();
			for (JSONObject w : watchers) {
				wper.put(new JSONObject().put("userid", w.getInt("userid")).put("username", AccountApi.displayName(w))
						.put("userpic", img(w.optString("userpic"))));
			}
			JSONObject data = new JSONObject().put("program", program).put("isfav", fav == null ? 0 : 1)
					.put("rtime", fav == null ? -1 : fav.getInt("rtime")).put("iswp", live(p) && !watching ? 1 : 0)
					.put("wnum", watchers.size()).put("pnum", s.findAll("topics", "programid", pid).size())
					.put("videonum", s.findAll("media", "programid", pid).size()).put("wper", wper);
			return BackendServer.ok(data);
		});

		s.route("getTopicListOfProgramUrl", r -> {
			JSONObject p = s.find("programs", "programid", r.get("programid", ""));
			List<JSONObject> topics = new ArrayList<JSONObject>(s.findAll("topics", "programid", r.get("programid", "")));
			Collections.sort(topics, new Comparator<JSONObject>() {
				public int compare(JSONObject a, JSONObject b) {
					return Long.compare(b.optLong("time"), a.optLong("time"));
				}
			});
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject t : topics) {
				JSONObject u = s.find("users", "userid", t.opt("userid"));
				l.add(new JSONObject().put("postid", t.getInt("postid")).put("subject", t.optString("subject"))
						.put("havevote", t.optInt("voteid") > 0 ? 1 : 0).put("haveimg", t.optString("image").length() > 0 ? 1 : 0)
						.put("displayorder", 0).put("replynum", s.findAll("replies", "topicid", t.getInt("postid")).size())
						.put("created_at", t.optLong("time")).put("programid", t.optInt("programid"))
						.put("channelid", p == null ? 0 : p.getInt("channelid")).put("userid", t.optInt("userid"))
						.put("username", u == null ? "" : AccountApi.displayName(u)).put("userpic", u == null ? "" : img(u.optString("userpic")))
						.put("vip", u == null ? 0 : u.optInt("vip")));
			}
			return BackendServer.page(r, l);
		});

		s.route("getMediaListOfProgramUrl", r -> {
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject m : s.findAll("media", "programid", r.get("programid", ""))) {
				l.add(new JSONObject().put("videoid", m.getInt("videoid")).put("imgurl", img(m.optString("imgurl")))
						.put("title", m.optString("title")).put("description", m.optString("description")).put("url", m.optString("url"))
						.put("programid", m.getInt("programid")).put("duration", m.optString("duration"))
						.put("created_at", m.optLong("created_at")));
			}
			return BackendServer.page(r, l);
		});

		s.route("getFavUrl", r -> {
			JSONObject u = s.sessionUser(r);
			JSONObject p = s.find("programs", "programid", r.get("programid", ""));
			int rtimeid = r.getInt("rtimeid", -1);
			if (u == null || p == null || rtimeid < 0 || rtimeid >= RTIME.length) {
				return BackendServer.fail("关注失败");
			}
			JSONObject f = fav(s, u.getInt("userid"), p.getInt("programid"));
			if (f == null) {
				f = new JSONObject().put("userid", u.getInt("userid")).put("programid", p.getInt("programid"));
				s.table("favs").add(f);
				p.put("favnum", p.optInt("favnum") + 1);
				dynamic(s, u, 4, p);
			}
			f.put("rtime", RTIME[rtimeid]);
			return BackendServer.ok("关注成功");
		});

		s.route("getCancleFavUrl", r -> {
			JSONObject u = s.sessionUser(r);
			JSONObject p = s.find("programs", "programid", r.get("programid", ""));
			JSONObject f = u == null || p == null ? null : fav(s, u.getInt("userid"), p.getInt("programid"));
			if (f == null) {
				return BackendServer.fail("取消关注失败");
			}
			s.table("favs").remove(f);
			p.put("favnum", Math.max(0, p.optInt("favnum") - 1));
			dynamic(s, u, 5, p);
			return BackendServer.ok("取消关注成功");
		});

		s.route("getUserConllectionProgramListUrl", r -> {
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject f : s.findAll("favs", "userid", r.get("userid", ""))) {
				JSONObject p = s.find("programs", "programid", f.opt("programid"));
				if (p != null) {
					l.add(item(s, p).put("rtime", f.getInt("rtime")));
				}
			}
			return BackendServer.page(r, l);
		});

		s.route("getAddWatchingUrl", r -> {
			JSONObject u = s.sessionUser(r);
			JSONObject p = s.find("programs", "programid", r.get("programid", ""));
			if (u == null || p == null) {
				return BackendServer.fail("操作失败");
			}
			if (watch(s, u.getInt("userid"), p.getInt("programid")) == null) {
				s.table("watching").add(new JSONObject().put("userid", u.getInt("userid")).put("programid", p.getInt("programid"))
						.put("time", nowSeconds()));
				dynamic(s, u, 2, p);
			}
			return BackendServer.ok("ok");
		});

		s.route("getCancelWatchingUrl", r -> {
			JSONObject u = s.sessionUser(r);
			JSONObject p = s.find("programs", "programid", r.get("programid", ""));
			JSONObject w = u == null || p == null ? null : watch(s, u.getInt("userid"), p.getInt("programid"));
			if (w == null) {
				return BackendServer.fail("操作失败");
			}
			s.table("watching").remove(w);
			dynamic(s, u, 3, p);
			return BackendServer.ok("ok");
		});

		s.route("getWatchingUserUrl", r -> {
			String viewer = r.get("userid", "");
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject u : watchers(s, r.getInt("programid", 0))) {
				l.add(userItem(s, u).put("isfollow", follows(s, viewer, u.getInt("userid")) ? 1 : 0));
			}
			return BackendServer.page(r, l);
		});

		s.route("searchProgramUrl", r -> {
			String k = r.get("keyword", "");
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject p : s.table("programs")) {
				if (k.length() > 0 && p.optString("programname").toLowerCase().contains(k.toLowerCase())) {
					l.add(item(s, p));
				}
			}
			return BackendServer.page(r, l);
		});

		s.route("searchPersonUrl", r -> {
			String k = r.get("keyword", "").toLowerCase();
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject u : s.table("users")) {
				if (k.length() > 0 && (u.optString("username").toLowerCase().contains(k)
						|| u.optString("nickname").toLowerCase().contains(k))) {
					l.add(userItem(s, u));
				}
			}
			return BackendServer.page(r, l);
		});
	}

	/** Unread messages and unseen new fans of the sid's user; code 0 without a session. */
	static JSONObject newNum(BackendServer s, BackendServer.Request r) throws Exception {
		JSONObject u = s.sessionUser(r);
		if (u == null) {
			return BackendServer.fail("未登录");
		}
		int msgs = 0;
		for (JSONObject m : s.findAll("messages", "touserid", u.getInt("userid"))) {
			if (!m.optBoolean("read")) {
				msgs++;
			}
		}
		int fans = 0;
		for (JSONObject f : s.findAll("follows", "touserid", u.getInt("userid"))) {
			if (!f.optBoolean("seen")) {
				fans++;
			}
		}
		return BackendServer.ok(new JSONObject().put("newmsgnum", msgs).put("newfansnum", fans));
	}

	/** MD5 of the text's UTF-8 bytes as 32 lower-case hex digits. */
	static String md5(String plain) throws Exception {
		return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(plain.getBytes(StandardCharsets.UTF_8)));
	}

	// ---- schedule and clock ----

	static ZonedDateTime now() {
		return ZonedDateTime.now(ZONE);
	}

	static long nowSeconds() {
		return System.currentTimeMillis() / 1000;
	}

	static List<JSONObject> slotsOn(JSONObject p, int weekday) throws Exception {
		List<JSONObject> l = new ArrayList<JSONObject>();
		JSONArray epg = p.getJSONArray("epg");
		for (int i = 0; i < epg.length(); i++) {
			if (epg.getJSONObject(i).getInt("weekday") == weekday) {
				l.add(epg.getJSONObject(i));
			}
		}
		return l;
	}

	static int minutes(String hhmm) {
		String[] a = hhmm.split(":");
		int m = Integer.parseInt(a[0].trim()) * 60 + Integer.parseInt(a[1].trim());
		return m == 23 * 60 + 59 ? 24 * 60 : m; // "23:59" runs to the end of the day
	}

	/** On air now: a slot of today covers the current minute. */
	static boolean live(JSONObject p) throws Exception {
		ZonedDateTime n = now();
		int m = n.getHour() * 60 + n.getMinute();
		for (JSONObject e : slotsOn(p, n.getDayOfWeek().getValue())) {
			if (minutes(e.getString("starttime")) <= m && m < minutes(e.getString("endtime"))) {
				return true;
			}
		}
		return false;
	}

	// ---- shapes ----

	static String img(String file) {
		return file == null || file.length() == 0 ? "" : BackendServer.BASE + "/img/" + file;
	}

	/** A program list item (today, hot, channel, collection, search). */
	static JSONObject item(BackendServer s, JSONObject p) throws Exception {
		JSONObject c = s.find("channels", "channelid", p.get("channelid"));
		JSONArray epg = new JSONArray();
		JSONArray src = p.getJSONArray("epg");
		for (int i = 0; i < src.length(); i++) {
			JSONObject e = src.getJSONObject(i);
			epg.put(new JSONObject().put("epgid", e.getInt("epgid")).put("day", e.getString("day"))
					.put("starttime", e.getString("starttime")).put("endtime", e.getString("endtime")).put("order", i + 1));
		}
		boolean live = live(p);
		return new JSONObject().put("programid", p.getInt("programid")).put("programname", p.getString("programname"))
				.put("programlogo", img(p.optString("programlogo"))).put("favnum", p.optInt("favnum"))
				.put("liveflag", live ? 1 : 0).put("status", live ? 0 : 1).put("channelid", p.getInt("channelid"))
				.put("channelname", c == null ? "" : c.getString("channelname")).put("epg", epg);
	}

	/** A user row (watchers, search person). */
	static JSONObject userItem(BackendServer s, JSONObject u) throws Exception {
		return new JSONObject().put("userid", u.getInt("userid")).put("username", AccountApi.displayName(u))
				.put("userpic", img(u.optString("userpic"))).put("fansnum", s.findAll("follows", "touserid", u.getInt("userid")).size())
				.put("sex", u.optInt("sex")).put("province", u.optString("province")).put("city", u.optString("city"))
				.put("vip", u.optInt("vip")).put("vipinfo", u.optString("vipinfo"));
	}

	// ---- state ----

	static JSONObject fav(BackendServer s, int userid, int programid) {
		return ofUser(s, "favs", userid, programid);
	}

	static JSONObject watch(BackendServer s, int userid, int programid) {
		return ofUser(s, "watching", userid, programid);
	}

	/** The user's record of the program in a table of {userid, programid} records, or null. */
	private static JSONObject ofUser(BackendServer s, String table, int userid, int programid) {
		for (JSONObject o : s.findAll(table, "userid", userid)) {
			if (o.optInt("programid") == programid) {
				return o;
			}
		}
		return null;
	}

	/** The users watching the program, earliest first. */
	static List<JSONObject> watchers(BackendServer s, int programid) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject w : s.findAll("watching", "programid", programid)) {
			JSONObject u = s.find("users", "userid", w.opt("userid"));
			if (u != null) {
				l.add(u);
			}
		}
		return l;
	}

	static boolean follows(BackendServer s, Object userid, int touserid) {
		for (JSONObject f : s.findAll("follows", "userid", userid)) {
			if (f.optInt("touserid") == touserid) {
				return true;
			}
		}
		return false;
	}

	static void dynamic(BackendServer s, JSONObject u, int type, JSONObject p) throws Exception {
		TopicApi.dynamic(s, u.getInt("userid"), type, 0, p.getInt("programid"));
	}
}
