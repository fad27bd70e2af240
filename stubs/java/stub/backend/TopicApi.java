/* Part of the backend stand-in (see BackendServer): the endpoints of one area of the app. */
package stub.backend;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Topics, pictures, votes, replies, messages, the social graph and the activity feeds.
 * Keeps its uploaded pictures in the table uploads {imageid, file} (the bytes are in s.images);
 * messages carry replyid as well.
 */
class TopicApi {

	static void register(final BackendServer s) {
		s.route("getImageIdUrl", r -> {
			JSONObject in = json(r);
			byte[] bytes;
			try {
				bytes = Base64.getMimeDecoder().decode(in.optString("data"));
			} catch (IllegalArgumentException e) {
				return BackendServer.fail("图片数据无效");
			}
			if (bytes.length == 0) {
				return BackendServer.fail("图片数据无效");
			}
			String ext = in.optString("type", "jpg");
			ext = ext.startsWith(".") ? ext.substring(1) : ext;
			int id = s.nextId("uploads", "imageid");
			String file = "topic" + id + "." + (ext.length() == 0 ? "jpg" : ext);
			s.images.put(file, bytes);
			s.table("uploads").add(new JSONObject().put("imageid", id).put("file", file));
			return BackendServer.ok(id);
		});

		s.route("getVoteIdUrl", r -> {
			JSONObject in = json(r);
			JSONArray names = in.optJSONArray("items");
			if (names == null || names.length() == 0) {
				return BackendServer.fail("请填写投票选项");
			}
			int itemid = 0;
			for (JSONObject v : s.table("votes")) {
				JSONArray its = v.getJSONArray("items");
				for (int i = 0; i < its.length(); i++) {
					itemid = Math.max(itemid, its.getJSONObject(i).getInt("itemid"));
				}
			}
			JSONArray items = new JSONArray();
			for (int i = 0; i < names.length(); i++) {
				items.put(new JSONObject().put("itemid", ++itemid).put("name", names.getString(i)).put("count", 0));
			}
			int voteid = s.nextId("votes", "voteid");
			s.table("votes").add(new JSONObject().put("voteid", voteid).put("subject", in.optString("subject"))
					.put("items", items).put("voters", new JSONArray()));
			return BackendServer.ok(voteid);
		});

		s.route("getPublishTopicUrl", r -> {
			JSONObject in = json(r);
			r.params.put("sid", in.optString("sid"));
			JSONObject user = s.sessionUser(r);
			if (user == null) {
				return BackendServer.fail("请先登录");
			}
			String subject = in.optString("subject").trim();
			String content = in.optString("content").trim();
			if (subject.length() == 0 || content.length() == 0) {
				return BackendServer.fail("请输入标题和内容");
			}
			JSONObject program = s.find("programs", "programid", in.optInt("programid"));
			if (program == null) {
				return BackendServer.fail("节目不存在");
			}
			String image = "";
			if (in.optInt("imageid") > 0) {
				JSONObject up = s.find("uploads", "imageid", in.optInt("imageid"));
				image = up == null ? "" : up.getString("file");
			}
			int voteid = s.find("votes", "voteid", in.optInt("voteid")) == null ? 0 : in.optInt("voteid");
			int postid = Math.max(s.nextId("topics", "postid"), s.nextId("replies", "postid"));
			long now = ProgramApi.nowSeconds();
			s.table("topics").add(new JSONObject().put("postid", postid).put("programid", program.getInt("programid"))
					.put("userid", user.getInt("userid")).put("subject", subject).put("content", content).put("image", image)
					.put("voteid", voteid).put("time", now));
			dynamic(s, user.getInt("userid"), 0, postid, program.getInt("programid"));
			return BackendServer.ok(postid);
		});

		s.route("getTopicInformationUrl", r -> {
			JSONObject t = s.find("topics", "postid", r.getInt("postid", 0));
			if (t == null) {
				return BackendServer.fail("话题不存在");
			}
			JSONObject d = new JSONObject();
			d.put("postid", t.getInt("postid")).put("subject", t.getString("subject")).put("content", t.getString("content"))
					.put("created_at", t.getLong("time")).put("posturl", postUrl(t.getInt("postid")));
			String image = t.optString("image");
			d.put("haveimg", image.length() > 0 ? 1 : 0);
			if (image.length() > 0) {
				d.put("picpath", ProgramApi.img(image));
			}
			JSONObject vote = s.find("votes", "voteid", t.optInt("voteid"));
			if (t.optInt("voteid") > 0 && vote != null) {
				JSONArray items = new JSONArray();
				JSONArray its = vote.getJSONArray("items");
				for (int i = 0; i < its.length(); i++) {
					JSONObject it = its.getJSONObject(i);
					items.put(new JSONObject().put("itemid", it.getInt("itemid")).put("itemname", it.getString("name"))
							.put("count", it.getInt("count")));
				}
				d.put("voteinfo", new JSONObject().put("voteid", vote.getInt("voteid")).put("votesubject", vote.getString("subject"))
						.put("count", vote.getJSONArray("voters").length()).put("itemlist", items));
			} else {
				// the client reads the presence of havevote as "no vote"
				d.put("havevote", 0);
			}
			JSONObject p = s.find("programs", "programid", t.getInt("programid"));
			d.put("programname", p == null ? "" : p.getString("programname")).put("programid", t.getInt("programid"));
			userFields(s, d, t.getInt("userid"), "userid", "username", "userpic");
			return BackendServer.ok(d);
		});

		s.route("getReplyTopicListUrl", r -> {
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject rep : s.findAll("replies", "topicid", r.getInt("postid", 0))) {
				JSONObject o = new JSONObject().put("content", rep.getString("content")).put("replyid", rep.getInt("postid"))
						.put("created_at", rep.getLong("time"));
				userFields(s, o, rep.getInt("userid"), "userid", "username", "userpic");
				out.add(o);
			}
			return BackendServer.page(r, out);
		});

		s.route("getReplyTopicUrl", r -> reply(s, r, 0));
		s.route("doReplyAtTopicUrl", r -> reply(s, r, r.getInt("userid", 0)));

		s.route("getDoVoteUrl", r -> {
			JSONObject user = s.sessionUser(r);
			if (user == null) {
				return BackendServer.fail("请先登录");
			}
			JSONObject vote = s.find("votes", "voteid", r.getInt("voteid", 0));
			if (vote == null) {
				return BackendServer.fail("投票不存在");
			}
			JSONArray voters = vote.getJSONArray("voters");
			for (int i = 0; i < voters.length(); i++) {
				if (voters.getInt(i) == user.getInt("userid")) {
					return BackendServer.fail("您已经投过票了");
				}
			}
			JSONArray its = vote.getJSONArray("items");
			for (int i = 0; i < its.length(); i++) {
				JSONObject it = its.getJSONObject(i);
				if (it.getInt("itemid") == r.getInt("itemid", 0)) {
					it.put("count", it.getInt("count") + 1);
					voters.put(user.getInt("userid"));
					JSONObject t = s.find("topics", "voteid", vote.getInt("voteid"));
					if (t != null) {
						dynamic(s, user.getInt("userid"), 6, t.getInt("postid"), t.getInt("programid"));
					}
					return BackendServer.ok("投票成功");
				}
			}
			return BackendServer.fail("选项不存在");
		});

		s.route("getUserDynamicListUrl", r -> {
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject d : newest(s.findAll("dynamics", "userid", r.getInt("userid", 0)))) {
				out.add(new JSONObject().put("type", d.getInt("type")).put("info", info(s, d)));
			}
			return BackendServer.page(r, out);
		});

		s.route("getUserPublishTopicListUrl", r -> {
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject d : newest(s.findAll("dynamics", "userid", r.getInt("userid", 0)))) {
				int type = d.getInt("type");
				if (type == 0 || type == 1 || type == 6) {
					out.add(new JSONObject().put("type", "" + type).put("info", info(s, d)));
				}
			}
			return BackendServer.page(r, out);
		});

		s.route("getUserWatchedProgramListUrl", r -> {
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject w : newest(s.findAll("watching", "userid", r.getInt("userid", 0)))) {
				JSONObject p = s.find("programs", "programid", w.getInt("programid"));
				if (p == null) {
					continue;
				}
				JSONObject c = s.find("channels", "channelid", p.getInt("channelid"));
				out.add(new JSONObject().put("info", new JSONObject().put("programid", p.getInt("programid"))
						.put("programname", p.getString("programname")).put("created_at", w.getLong("time"))
						.put("channelid", p.getInt("channelid")).put("channelname", c == null ? "" : c.getString("channelname"))));
			}
			return BackendServer.page(r, out);
		});

		s.route("getUserAttentionAndFanUrl", r -> {
			int userid = r.getInt("userid", 0);
			boolean fans = r.getInt("type", 0) == 0;
			JSONObject viewer = s.sessionUser(r);
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject f : newest(s.findAll("follows", fans ? "touserid" : "userid", userid))) {
				JSONObject u = s.find("users", "userid", f.getInt(fans ? "userid" : "touserid"));
				if (u == null) {
					continue;
				}
				if (fans && viewer != null && viewer.getInt("userid") == userid) {
					f.put("seen", true);
				}
				JSONObject o = new JSONObject();
				userFields(s, o, u.getInt("userid"), "userid", "username", "userpic");
				o.put("fansnum", s.findAll("follows", "touserid", u.getInt("userid")).size())
						.put("sex", u.optInt("sex", 1)).put("province", u.optString("province")).put("city", u.optString("city"))
						.put("vip", u.optInt("vip", 0)).put("vipinfo", u.optString("vipinfo"))
						.put("isMutualFollow", viewer != null && ProgramApi.follows(s, viewer.getInt("userid"), u.getInt("userid")) ? 1 : 0);
				out.add(o);
			}
			return BackendServer.page(r, out);
		});

		s.route("addAttentionUserUrl", r -> {
			JSONObject user = s.sessionUser(r);
			JSONObject target = s.find("users", "userid", r.getInt("userid", 0));
			if (user == null || target == null || user.getInt("userid") == target.getInt("userid")) {
				return BackendServer.fail("关注失败");
			}
			if (ProgramApi.follows(s, user.getInt("userid"), target.getInt("userid"))) {
				return BackendServer.fail("已经关注过了");
			}
			s.table("follows").add(new JSONObject().put("userid", user.getInt("userid")).put("touserid", target.getInt("userid"))
					.put("time", ProgramApi.nowSeconds()).put("seen", false));
			return BackendServer.ok("关注成功");
		});

		s.route("cancelAttentionUserUrl", r -> {
			JSONObject user = s.sessionUser(r);
			if (user == null) {
				return BackendServer.fail("请先登录");
			}
			for (JSONObject f : s.findAll("follows", "userid", user.getInt("userid"))) {
				if (f.getInt("touserid") == r.getInt("userid", 0)) {
					s.table("follows").remove(f);
					return BackendServer.ok("取消关注成功");
				}
			}
			return BackendServer.fail("没有关注该用户");
		});

		s.route("getDynamicForAllFriendsUrl", r -> BackendServer.page(r, feed(s, newest(s.table("dynamics")))));

		s.route("getDynamicForFriendsUrl", r -> {
			int userid = r.getInt("userid", 0);
			List<JSONObject> mine = new ArrayList<JSONObject>();
			for (JSONObject d : s.table("dynamics")) {
				if (d.getInt("userid") == userid || ProgramApi.follows(s, userid, d.getInt("userid"))) {
					mine.add(d);
				}
			}
			return BackendServer.page(r, feed(s, newest(mine)));
		});

		s.route("getMsgForUserUrl", r -> {
			int type = r.getInt("type", 1);
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject m : newest(s.findAll("messages", "touserid", r.getInt("userid", 0)))) {
				if (m.getInt("type") != type) {
					continue;
				}
				m.put("read", true);
				JSONObject t = s.find("topics", "postid", m.getInt("postid"));
				JSONObject from = s.find("users", "userid", m.getInt("fromuserid"));
				JSONObject info = new JSONObject().put("douserid", m.getInt("fromuserid"))
						.put("dousername", from == null ? "" : AccountApi.displayName(from)).put("subject", t == null ? "" : t.getString("subject"))
						.put("postid", m.getInt("postid")).put("replyid", m.optInt("replyid"));
				if (t != null) {
					info.put("programid", t.getInt("programid"));
				}
				out.add(new JSONObject().put("messageid", m.getInt("msgid")).put("userid", m.getInt("touserid"))
						.put("type", m.getInt("type")).put("created_at", m.getLong("time")).put("info", info));
			}
			return BackendServer.page(r, out);
		});

		s.route("delMsgUrl", r -> {
			JSONObject user = s.sessionUser(r);
			JSONObject m = s.find("messages", "msgid", r.getInt("messageid", 0));
			if (user == null || m == null || m.getInt("touserid") != user.getInt("userid")) {
				return BackendServer.fail("删除失败");
			}
			s.table("messages").remove(m);
			return BackendServer.ok("删除成功");
		});
	}

	/** A reply to the topic postid; atuserid is the user answered by an @reply (0: a reply to the topic). */
	private static JSONObject reply(BackendServer s, BackendServer.Request r, int atuserid) throws Exception {
		JSONObject user = s.sessionUser(r);
		if (user == null) {
			return BackendServer.fail("请先登录");
		}
		JSONObject t = s.find("topics", "postid", r.getInt("postid", 0));
		String content = r.get("content", "").trim();
		if (t == null || content.length() == 0) {
			return BackendServer.fail("回复失败");
		}
		int replyid = Math.max(s.nextId("topics", "postid"), s.nextId("replies", "postid"));
		long now = ProgramApi.nowSeconds();
		s.table("replies").add(new JSONObject().put("postid", replyid).put("topicid", t.getInt("postid"))
				.put("userid", user.getInt("userid")).put("content", content).put("atuserid", atuserid).put("time", now));
		dynamic(s, user.getInt("userid"), 1, t.getInt("postid"), t.getInt("programid"));
		int to = atuserid > 0 ? atuserid : t.getInt("userid");
		if (s.find("users", "userid", to) != null) {
			s.table("messages").add(new JSONObject().put("msgid", s.nextId("messages", "msgid")).put("touserid", to)
					.put("fromuserid", user.getInt("userid")).put("type", atuserid > 0 ? 1 : 0).put("postid", t.getInt("postid"))
					.put("replyid", replyid).put("time", now).put("read", false));
		}
		return BackendServer.ok(replyid);
	}

	/** The JSON body of a post request, or the JSON text sent as a form field. */
	private static JSONObject json(BackendServer.Request r) throws Exception {
		if (r.json != null) {
			return r.json;
		}
		for (String v : r.params.values()) {
			if (v.trim().startsWith("{")) {
				return new JSONObject(v.trim());
			}
		}
		return new JSONObject();
	}

	private static String postUrl(int postid) {
		return BackendServer.BASE + "/topic?postid=" + postid;
	}

	/** Puts the user's id, shown name, picture URL and vip flag under the given keys. */
	private static void userFields(BackendServer s, JSONObject o, int userid, String id, String nameKey, String picKey) throws Exception {
		JSONObject u = s.find("users", "userid", userid);
		o.put(id, userid).put(nameKey, u == null ? "" : AccountApi.displayName(u)).put(picKey, u == null ? "" : ProgramApi.img(u.optString("userpic")))
				.put("vip", u == null ? "0" : "" + u.optInt("vip", 0));
	}

	static void dynamic(BackendServer s, int userid, int type, int postid, int programid) throws Exception {
		s.table("dynamics").add(new JSONObject().put("userid", userid).put("type", type).put("time", ProgramApi.nowSeconds()).put("postid", postid)
				.put("programid", programid));
	}

	/** Records newest first: by time, later records first among equal times. */
	private static List<JSONObject> newest(List<JSONObject> records) {
		List<JSONObject> l = new ArrayList<JSONObject>(records);
		Collections.reverse(l);
		l.sort((a, b) -> Long.compare(b.optLong("time"), a.optLong("time")));
		return l;
	}

	/** The info object of an activity entry: a topic for types 0, 1 and 6, a program for types 2 to 5. */
	private static JSONObject info(BackendServer s, JSONObject d) throws Exception {
		int type = d.getInt("type");
		JSONObject p = s.find("programs", "programid", d.optInt("programid"));
		JSONObject info = new JSONObject().put("created_at", d.getLong("time")).put("programid", d.optInt("programid"))
				.put("programname", p == null ? "" : p.getString("programname"));
		if (type >= 2 && type <= 5) {
			return info.put("posturl", BackendServer.BASE + "/program?programid=" + d.optInt("programid"));
		}
		JSONObject t = s.find("topics", "postid", d.optInt("postid"));
		info.put("postid", d.optInt("postid")).put("posturl", postUrl(d.optInt("postid")))
				.put("subject", t == null ? "" : t.getString("subject"));
		if (type == 6) {
			JSONObject v = t == null ? null : s.find("votes", "voteid", t.optInt("voteid"));
			info.put("voteid", v == null ? 0 : v.getInt("voteid")).put("votesubject", v == null ? "" : v.getString("subject"));
		}
		return info;
	}

	/** Feed rows: the activity entries with their user. */
	private static List<JSONObject> feed(BackendServer s, List<JSONObject> dynamics) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject d : dynamics) {
			JSONObject o = new JSONObject().put("type", d.getInt("type"));
			userFields(s, o, d.getInt("userid"), "uid", "uname", "userpic");
			o.remove("vip");
			out.add(o.put("info", info(s, d)));
		}
		return out;
	}
}
