/*
 * Stand-in for the app's HTTP backend (the real server cannot be had here).
 * A small HTTP server on 127.0.0.1 built on the JDK's HttpServer and org.json. Its state is kept
 * in memory as named tables of JSON records, seeded from seed.json beside this file, and every
 * reply is computed from that state and the request. The app's URL strings point at
 * http://127.0.0.1:PORT/<string name>?..., so the path is the name of the R.string the app used.
 * It checks the `sign` parameter only for getValidateLoginUrl (see ProgramApi).
 *
 * Tables shared by the areas (ProgramApi, AccountApi, TopicApi, BindApi); an area may add fields:
 *   channels  {channelid:int, channelname, channellogo (file name under /img/)}             (seed.json)
 *   programs  {programid:int, programname, channelid:int, programlogo (file under /img/), intro, favnum:int,
 *              epg:[{epgid:int, day:"星期一".."星期日", weekday:1..7 (Monday 1), starttime:"HH:mm", endtime:"HH:mm"}]} (seed.json)
 *   users     {userid:int, username, password, nickname, email, sex, province, city, userpic (file under /img/ or "")}
 *   favs      {userid, programid, rtime:int}          watching {userid, programid, time:long seconds}
 *   follows   {userid (the follower), touserid (the one followed), time, seen:boolean}
 *   topics    {postid:int, programid, userid, subject, content, image (file or ""), voteid (0: none), time}
 *   replies   {postid:int, topicid, userid, content, atuserid (0: none), time}
 *   votes     {voteid:int, subject, items:[{itemid:int, name, count:int}], voters:[userid]}
 *   media     {videoid, programid, title, description, url, imgurl, duration, created_at}         (seed.json)
 *   bindings, shares, feedback: kept by BindApi and AccountApi
 *   messages  {msgid:int, touserid, fromuserid, type, postid, replyid, time, read:boolean}
 *   uploads   {imageid:int, file (under /img/)}
 *   dynamics  {userid, type:0..6 (see api.md 0.8), time, postid, programid}
 * Times are unix seconds; the clock and the weekly schedule use the Asia/Chongqing time zone.
 * Run alone: mvn -q compile exec:java -Dexec.mainClass=stub.backend.BackendServer
 */
package stub.backend;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class BackendServer {

	public static final int PORT = 8765;
	public static final String BASE = "http://127.0.0.1:" + PORT;

	/** One endpoint: computes the reply envelope from the request and the state. */
	public interface Route {
		JSONObject handle(Request r) throws Exception;
	}

	/** A request: query and form parameters merged, the raw body, and the body as JSON if it is JSON. */
	public static class Request {
		public final Map<String, String> params = new HashMap<String, String>();
		/** The pairs of a form body alone, also in params. */
		public final Map<String, String> form = new HashMap<String, String>();
		public String body = "";
		public JSONObject json;

		public String get(String name) {
			return params.get(name);
		}

		public String get(String name, String def) {
			String v = params.get(name);
			return v == null || v.length() == 0 || v.equals("null") ? def : v;
		}

		public int getInt(String name, int def) {
			try {
				return Integer.parseInt(get(name, "" + def).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}
	}

	private static BackendServer instance;

	private final Map<String, Route> routes = new HashMap<String, Route>();
	/** The state: table name -> records. Each top-level array of seed.json is one table. */
	public final Map<String, List<JSONObject>> tables = new HashMap<String, List<JSONObject>>();
	/** sid -> userid of the sessions that are open. */
	public final Map<String, Integer> sessions = new HashMap<String, Integer>();
	/** Images uploaded to the server, by file name under /img/. */
	public final Map<String, byte[]> images = new HashMap<String, byte[]>();
	private HttpServer server;

	/** Starts the server once for this JVM (later calls return the same one) with the seed state. */
	public static synchronized BackendServer start() throws Exception {
		if (instance == null) {
			// Robolectric loads this class again for each sandbox: the server of an earlier one gives way
			Object earlier = System.getProperties().get(BackendServer.class.getName());
			if (earlier instanceof HttpServer) {
				((HttpServer) earlier).stop(0);
			}
			BackendServer b = new BackendServer();
			b.reset();
			b.server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
			b.server.createContext("/", b::serve);
			b.server.setExecutor(Executors.newFixedThreadPool(4));
			b.server.start();
			System.getProperties().put(BackendServer.class.getName(), b.server);
			instance = b;
		}
		return instance;
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("backend stand-in listening on " + BASE);
	}

	private BackendServer() {
		ProgramApi.register(this);
		AccountApi.register(this);
		TopicApi.register(this);
		BindApi.register(this);
	}

	public void route(String name, Route r) {
		routes.put(name, r);
	}

	/** Drops all state and loads seed.json again. */
	public synchronized void reset() throws Exception {
		tables.clear();
		sessions.clear();
		images.clear();
		InputStream in = BackendServer.class.getResourceAsStream("seed.json");
		JSONObject seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		in.close();
		for (Iterator<String> it = seed.keys(); it.hasNext();) {
			String name = it.next();
			JSONArray a = seed.getJSONArray(name);
			for (int i = 0; i < a.length(); i++) {
				table(name).add(a.getJSONObject(i));
			}
		}
	}

	// ---- state helpers ----

	public synchronized List<JSONObject> table(String name) {
		List<JSONObject> t = tables.get(name);
		if (t == null) {
			t = new ArrayList<JSONObject>();
			tables.put(name, t);
		}
		return t;
	}

	/** The first record of the table whose field equals value (compared as text), or null. */
	public JSONObject find(String table, String field, Object value) {
		for (JSONObject o : table(table)) {
			if (String.valueOf(value).equals(o.optString(field))) {
				return o;
			}
		}
		return null;
	}

	/** All records of the table whose field equals value (compared as text). */
	public List<JSONObject> findAll(String table, String field, Object value) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject o : table(table)) {
			if (String.valueOf(value).equals(o.optString(field))) {
				l.add(o);
			}
		}
		return l;
	}

	/** One more than the largest value of the field in the table. */
	public int nextId(String table, String field) {
		int max = 0;
		for (JSONObject o : table(table)) {
			max = Math.max(max, o.optInt(field));
		}
		return max + 1;
	}

	/** The user record of the request's sid, or null when the session is unknown. */
	public JSONObject sessionUser(Request r) {
		Integer id = sessions.get(r.get("sid", ""));
		return id == null ? null : find("users", "userid", id);
	}

	// ---- reply helpers ----

	public static JSONObject ok(Object data) throws Exception {
		return new JSONObject().put("code", 1).put("data", data);
	}

	public static JSONObject fail(String message) throws Exception {
		return new JSONObject().put("code", 0).put("data", message);
	}

	/** The page that the request's page (1-based) and percount ask for, with totalCount. */
	public static JSONObject page(Request r, List<?> all) throws Exception {
		int per = r.getInt("percount", 10);
		int from = Math.max(0, (r.getInt("page", 1) - 1) * per);
		JSONArray a = new JSONArray();
		for (int i = from; i < all.size() && i < from + per; i++) {
			a.put(all.get(i));
		}
		return ok(a).put("totalCount", all.size());
	}

	/** A plain solid PNG, the colour taken from the name, for seeded images that were never uploaded. */
	static byte[] placeholderPng(String name) throws Exception {
		BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		Color c = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
		for (int x = 0; x < 48; x++) {
			for (int y = 0; y < 48; y++) {
				img.setRGB(x, y, c.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	// ---- HTTP ----

	private void serve(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] reply;
			String type;
			if (path.startsWith("/img/")) {
				String name = path.substring(5);
				reply = images.containsKey(name) ? images.get(name) : placeholderPng(name);
				type = "image/png";
			} else {
				Request r = new Request();
				parse(ex.getRequestURI().getRawQuery(), r.params);
				r.body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				String ct = ex.getRequestHeaders().getFirst("Content-Type");
				if (r.body.trim().startsWith("{")) {
					r.json = new JSONObject(r.body.trim());
				} else if (ct != null && ct.contains("form")) {
					parse(r.body, r.form);
					r.params.putAll(r.form);
				}
				Route route = routes.get(path.substring(1));
				JSONObject out;
				if (route == null) {
					out = fail("unknown endpoint " + path);
				} else {
					synchronized (this) {
						out = route.handle(r);
					}
				}
				if (out.has("html")) {
					reply = out.getString("html").getBytes(StandardCharsets.UTF_8);
					type = "text/html; charset=utf-8";
				} else {
					reply = out.toString().getBytes(StandardCharsets.UTF_8);
					type = "application/json; charset=utf-8";
				}
			}
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(200, reply.length);
			OutputStream os = ex.getResponseBody();
			os.write(reply);
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
			ex.close();
		}
	}

	private static void parse(String raw, Map<String, String> into) throws Exception {
		if (raw == null) {
			return;
		}
		for (String pair : raw.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(decode(k), decode(v));
		}
	}

	/** Values reach the server raw as well as encoded: a value that is not valid percent-encoding is kept as it came. */
	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}
}
