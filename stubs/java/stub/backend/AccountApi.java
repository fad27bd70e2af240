/* Part of the backend stand-in (see BackendServer): the endpoints of one area of the app. */
package stub.backend;

import java.util.Base64;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Accounts: login, registration, password, logout, profile editing and head image, the area lists,
 * feedback, the recommended page and a user's profile with its counts. Adds the table
 * feedback {feedbackid:int, userid (0: not logged in), content, time} and the user field devicetoken.
 */
class AccountApi {

	/** The provinces and their cities: {provinceid, provincename, city, city, ...}. */
	static final String[][] AREAS = {
			{ "1", "北京", "东城", "西城", "朝阳", "海淀" },
			{ "2", "上海", "黄浦", "徐汇", "浦东" },
			{ "3", "重庆", "渝中", "江北", "沙坪坝", "南岸" },
			{ "4", "四川", "成都", "绵阳", "乐山" },
			{ "5", "广东", "广州", "深圳", "珠海" },
			{ "6", "湖北", "武汉", "宜昌", "襄阳" },
			{ "7", "浙江", "杭州", "宁波", "温州" } };

	/** The software the recommended page lists: {name, description}. */
	static final String[][] RECOMMENDED = {
			{ "电视节目表", "每天的电视节目一目了然" },
			{ "掌上影院", "随时随地看电影" },
			{ "天气助手", "出门前看看天气" } };

	static void register(final BackendServer s) {
		s.route("getLoginUrl", r -> {
			// a POST: the password is read from the form body only, never from the URL
			String name = r.get("username", "");
			JSONObject u = s.find("users", "username", name);
			if (u == null) {
				u = s.find("users", "email", name);
			}
			if (u == null || !u.optString("password").equals(r.form.get("password"))) {
				return BackendServer.fail("用户名或密码错误");
			}
			String sid = openSession(s, u, r);
			JSONObject d = new JSONObject()
					.put("username", displayName(u))
					.put("sid", sid)
					.put("userid", u.optString("userid"))
					.put("sex", u.optString("sex", "1"))
					.put("province", u.optString("province"))
					.put("city", u.optString("city"))
					.put("email", u.optString("email"))
					.put("userhome", BackendServer.BASE + "/userhome?userid=" + u.optInt("userid"))
					.put("replymsgnum", unread(s, u.optInt("userid"), 0))
					.put("atmsgnum", unread(s, u.optInt("userid"), 1));
			if (u.optString("userpic").length() > 0) {
				d.put("userpic", pic(u));
			}
			return BackendServer.ok(d);
		});

		s.route("getRegisteUrl", r -> {
			String name = r.get("username", "");
			String email = r.get("email", "");
			if (s.find("users", "username", name) != null) {
				return BackendServer.fail("用户名已存在");
			}
			if (s.find("users", "email", email) != null) {
				return BackendServer.fail("该邮箱已被注册");
			}
			JSONObject u = new JSONObject()
					.put("userid", s.nextId("users", "userid"))
					.put("username", name)
					.put("password", r.get("password", ""))
					.put("nickname", name)
					.put("email", email)
					.put("sex", 1)
					.put("province", "")
					.put("city", "")
					.put("userpic", "");
			s.table("users").add(u);
			String sid = openSession(s, u, r);
			return BackendServer.ok(new JSONObject()
					.put("sid", sid)
					.put("userid", u.optString("userid"))
					.put("province", "")
					.put("city", "")
					.put("sex", u.optString("sex"))
					.put("username", name)
					.put("email", email));
		});

		s.route("getPasswordUrl", r -> {
			String email = r.get("email", "").trim();
			if (s.find("users", "email", email) == null) {
				return BackendServer.fail("该邮箱尚未注册");
			}
			return BackendServer.ok("取回密码的邮件已发送到" + email + "，请查收");
		});

		s.route("getLogoutUrl", r -> {
			JSONObject u = s.sessionUser(r);
			if (u == null) {
				return BackendServer.fail("未登录");
			}
			s.sessions.remove(r.get("sid"));
			u.remove("devicetoken");
			return BackendServer.ok("已退出登录，请重新登录");
		});

		s.route("getModifyPasswordUrl", r -> {
			JSONObject u = s.sessionUser(r);
			if (u == null) {
				return BackendServer.fail("请先登录");
			}
			// a POST: both passwords are read from the form body only, never from the URL
			if (!u.optString("password").equals(r.form.get("oldpassword"))) {
				return BackendServer.fail("原密码错误");
			}
			u.put("password", r.form.get("newpassword"));
			return BackendServer.ok("密码修改成功");
		});

		s.route("getAreasListUrl", r -> {
			JSONArray a = new JSONArray();
			for (String[] p : AREAS) {
				a.put(new JSONObject().put("provinceid", p[0]).put("provincename", p[1]));
			}
			return BackendServer.ok(a);
		});

		s.route("getAreasListByProvinceUrl", r -> {
			for (String[] p : AREAS) {
				if (p[0].equals(r.get("provinceid", ""))) {
					JSONArray a = new JSONArray();
					for (int i = 2; i < p.length; i++) {
						a.put(new JSONObject().put("cityname", p[i]));
					}
					return BackendServer.ok(a);
				}
			}
			return BackendServer.fail("没有这个省份");
		});

		s.route("getEditUserInfoUrl", r -> {
			JSONObject u = s.sessionUser(r);
			if (u == null) {
				return BackendServer.fail("请先登录");
			}
			u.put("sex", r.getInt("sex", u.optInt("sex")));
			u.put("province", r.get("province", u.optString("province")));
			u.put("city", r.get("city", u.optString("city")));
			u.put("nickname", r.get("username", displayName(u)));
			return BackendServer.ok("资料修改成功");
		});

		s.route("getModifyUserHeadImageUrl", r -> {
			JSONObject u = s.sessionUser(r);
			if (u == null) {
				return BackendServer.fail("请先登录");
			}
			byte[] img;
			try {
				img = Base64.getMimeDecoder().decode(r.get("imgcontent", ""));
			} catch (IllegalArgumentException e) {
				return BackendServer.fail("图片格式不对");
			}
			if (img.length == 0) {
				return BackendServer.fail("没有图片");
			}
			String file = "head" + u.optInt("userid") + "_" + (s.images.size() + 1) + "." + r.get("type", "png");
			s.images.put(file, img);
			u.put("userpic", file);
			return BackendServer.ok("头像修改成功");
		});

		s.route("getFeedBackUrl", r -> {
			JSONObject u = s.sessionUser(r);
			s.table("feedback").add(new JSONObject()
					.put("feedbackid", s.nextId("feedback", "feedbackid"))
					.put("userid", u == null ? 0 : u.optInt("userid"))
					.put("content", r.get("content", ""))
					.put("time", ProgramApi.nowSeconds()));
			return BackendServer.ok("感谢您的反馈，我们会尽快处理");
		});

		s.route("getRecommendUrl", r -> {
			StringBuilder h = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>精品推荐</title></head><body><h3>精品推荐</h3><ul>");
			for (String[] app : RECOMMENDED) {
				h.append("<li><b>").append(app[0]).append("</b> ").append(app[1]).append("</li>");
			}
			return new JSONObject().put("html", h.append("</ul></body></html>").toString());
		});

		s.route("getUserInfoUrl", r -> {
			JSONObject u = s.find("users", "userid", r.get("userid", ""));
			if (u == null) {
				return BackendServer.fail("用户不存在");
			}
			int id = u.optInt("userid");
			JSONObject viewer = s.sessionUser(r);
			int fans = 0, attention = 0, newfans = 0, isfans = 0;
			for (JSONObject f : s.table("follows")) {
				if (f.optInt("touserid") == id) {
					fans++;
					if (!f.optBoolean("seen")) {
						newfans++;
					}
					if (viewer != null && f.optInt("userid") == viewer.optInt("userid")) {
						isfans = 1;
					}
				}
				if (f.optInt("userid") == id) {
					attention++;
				}
			}
			JSONObject d = new JSONObject()
					.put("userid", id)
					.put("username", displayName(u))
					.put("usertype", u.optString("usertype", "0"))
					.put("sex", u.optString("sex", "1"))
					.put("province", u.optString("province"))
					.put("city", u.optString("city"))
					.put("email", u.optString("email"))
					.put("postnum", s.findAll("topics", "userid", id).size())
					.put("replynum", s.findAll("replies", "userid", id).size())
					.put("favnum", s.findAll("favs", "userid", id).size())
					.put("watchnum", s.findAll("watching", "userid", id).size())
					.put("userpic", pic(u))
					.put("vipinfo", u.optString("vipinfo"))
					.put("vip", u.optInt("vip"))
					.put("fansnum", fans)
					.put("attentionnum", attention)
					.put("isfans", isfans);
			if (viewer != null && viewer.optInt("userid") == id) {
				d.put("newfansnum", newfans).put("newmsgnum", unread(s, id, 0) + unread(s, id, 1));
			}
			return BackendServer.ok(d);
		});
	}

	/** Opens a session for the user and remembers the device for push. */
	static String openSession(BackendServer s, JSONObject u, BackendServer.Request r) throws Exception {
		String sid = UUID.randomUUID().toString().replace("-", "");
		s.sessions.put(sid, u.optInt("userid"));
		u.put("devicetoken", r.get("devicetoken", ""));
		return sid;
	}

	/** The name the app shows: the nickname, or the account name when there is none. */
	static String displayName(JSONObject u) {
		String n = u.optString("nickname");
		return n.length() > 0 ? n : u.optString("username");
	}

	/** The URL of the user's picture, or "" when there is none. */
	static String pic(JSONObject u) {
		return ProgramApi.img(u.optString("userpic"));
	}

	/** The user's unread messages of one type (0 replies, 1 @). */
	static int unread(BackendServer s, int userid, int type) {
		int n = 0;
		for (JSONObject m : s.findAll("messages", "touserid", userid)) {
			if (m.optInt("type") == type && !m.optBoolean("read")) {
				n++;
			}
		}
		return n;
	}
}
