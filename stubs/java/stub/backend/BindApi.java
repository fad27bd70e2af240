/* Part of the backend stand-in (see BackendServer): the endpoints of one area of the app. */
package stub.backend;

import org.json.JSONObject;

/**
 * Third-party accounts and sharing. Tables of this area:
 *   bindings {userid, source:"sina"|"tx"|"rr", accessToken, accessTokenSecret, accountname, time}
 *   shares   {to:"Sina"|"Tx"|"Rr", postid, programid, type, replycontent, token, tokensecret, time}
 */
class BindApi {

	static void register(final BackendServer s) {
		// GET &sid=&accessToken=&accessTokenSecret=&source=(sina|tx|rr)&accountname=&sign=
		s.route("getBindAccountUrl", r -> {
			JSONObject user = s.sessionUser(r);
			if (user == null) {
				return BackendServer.fail("请先登录");
			}
			String source = r.get("source", "");
			if (!source.equals("sina") && !source.equals("tx") && !source.equals("rr")) {
				return BackendServer.fail("不支持的帐号类型");
			}
			String token = r.get("accessToken", "");
			if (token.length() == 0) {
				return BackendServer.fail("没有授权");
			}
			JSONObject b = binding(s, user.getInt("userid"), source);
			if (b == null) {
				b = new JSONObject().put("userid", user.getInt("userid")).put("source", source);
				s.table("bindings").add(b);
			}
			b.put("accessToken", token);
			b.put("accessTokenSecret", r.get("accessTokenSecret", ""));
			b.put("accountname", r.get("accountname", ""));
			b.put("time", ProgramApi.nowSeconds());
			return BackendServer.ok("绑定成功");
		});

		// GET &sid=&source=(sina|qq|rr)&sign= ; "qq" names the binding made with source "tx".
		s.route("getCancelBindAccountUrl", r -> {
			JSONObject user = s.sessionUser(r);
			if (user == null) {
				return BackendServer.fail("请先登录");
			}
			String source = r.get("source", "");
			if (source.equals("qq")) {
				source = "tx";
			}
			if (!source.equals("sina") && !source.equals("tx") && !source.equals("rr")) {
				return BackendServer.fail("不支持的帐号类型");
			}
			// Nothing bound is not an error: the client may hold a token the server never saw.
			JSONObject b = binding(s, user.getInt("userid"), source);
			if (b != null) {
				s.table("bindings").remove(b);
			}
			return BackendServer.ok("取消绑定成功");
		});

		// POST form to getShareToUrl?to=<Sina|Tx|Rr>: postid or programid, type, replycontent, and
		// last_key_oauth_token/last_key_oauth_token_secret (Sina, Tx) or access_token (Rr). No sid.
		s.route("getShareToUrl", r -> {
			String to = r.get("to", "");
			String token;
			String secret = "";
			if (to.equals("Sina") || to.equals("Tx")) {
				token = r.get("last_key_oauth_token", "");
				secret = r.get("last_key_oauth_token_secret", "");
			} else if (to.equals("Rr")) {
				// the client escapes '|' as "%7C" before the form encoding, so it arrives as that text
				token = r.get("access_token", "").replace("%7C", "|");
			} else {
				return BackendServer.fail("不支持的分享网站");
			}
			if (token.length() == 0) {
				return BackendServer.fail("没有授权");
			}
			String content = r.get("replycontent", "");
			if (content.length() == 0) {
				return BackendServer.fail("请输入内容");
			}
			int postid = r.getInt("postid", 0);
			if (postid != 0 && s.find("topics", "postid", postid) == null) {
				return BackendServer.fail("话题不存在");
			}
			int programid = r.getInt("programid", 0);
			if (programid != 0 && s.find("programs", "programid", programid) == null) {
				return BackendServer.fail("节目不存在");
			}
			s.table("shares").add(new JSONObject().put("to", to).put("postid", postid)
					.put("programid", programid).put("type", r.getInt("type", 0))
					.put("replycontent", content).put("token", token).put("tokensecret", secret)
					.put("time", ProgramApi.nowSeconds()));
			return BackendServer.ok("分享成功");
		});
	}

	private static JSONObject binding(BackendServer s, int userid, String source) {
		for (JSONObject b : s.findAll("bindings", "userid", userid)) {
			if (source.equals(b.optString("source"))) {
				return b;
			}
		}
		return null;
	}
}
