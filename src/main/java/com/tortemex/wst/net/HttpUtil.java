/*
 * Sends HTTP requests through HttpURLConnection and returns the response body decoded as UTF-8.
 * Each public method goes through open, which percent-encodes the URL with encodeUrl, sets the
 * timeouts and turns caching off; the GET and POST variants then set the method, write any body
 * with a fixed length, and call readBody. Each connection is disconnected in a finally block,
 * whether reading succeeds or throws. Only post swallows failures and returns null; the other
 * public methods pass IOException on to the caller.
 */
package com.tortemex.wst.net;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.List;

/**
 * 网络请求工具, 返回服务器响应的内容(UTF-8).
 */
public class HttpUtil {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	/**
	 * Milliseconds: up to 10 seconds to set up the connection.
	 */
	private static final int CONNECT_TIMEOUT = 10000;

	/**
	 * Milliseconds: up to 30 seconds of waiting for data on any single read.
	 */
	private static final int READ_TIMEOUT = 30000;

	/** Characters kept as they are in a URL; everything else is percent-encoded as UTF-8. */
	private static final String URL_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
			+ "-._~:/?@!$&()*,;=";

	/**
	 * GET请求.
	 */
	public static String getJSONData(String url) throws IOException {
		HttpURLConnection conn = open(url);
		try {
			conn.setRequestMethod("GET");
			return readBody(conn);
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * POST请求, 参数在URL中.
	 */
	public static String getJSONDataByPost(String url) throws IOException {
		HttpURLConnection conn = open(url);
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			// A fixed length of 0 sends Content-Length: 0, so a POST with no body is still a
			// complete request.
			conn.setFixedLengthStreamingMode(0);
			// Opening and closing the output stream with nothing written finishes the empty body
			// before the response is read.
			conn.getOutputStream().close();
			return readBody(conn);
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * POST一段JSON文本, 失败时返回null.
	 */
	public static String post(String url, String body) {
		try {
			// Any exception, including an IOException from a status of 400 or more, becomes a
			// printed stack trace and a null result, so callers must check for null.
			return send(url, body, "application/json; charset=utf-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 以表单(application/x-www-form-urlencoded, UTF-8)方式POST参数.
	 */
	public static String postByParams(String url, List<NameValuePair> params) throws IOException {
		StringBuilder form = new StringBuilder();
		for (NameValuePair p : params) {
			// The separator goes only between pairs, so an empty list sends an empty body.
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(p.getName(), "UTF-8"));
			form.append('=');
			// A null value is sent as empty: a pair with name a and a null value gives "a=".
			form.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
		}
		return send(url, form.toString(), "application/x-www-form-urlencoded; charset=UTF-8");
	}

	private static String send(String url, String body, String contentType) throws IOException {
		// The body is turned into bytes before connecting so its exact byte count is known for the
		// fixed-length header; "é" counts as 2 bytes, not 1 char.
		byte[] data = body.getBytes(UTF8);
		HttpURLConnection conn = open(url);
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", contentType);
			// Must match the bytes written below; writing more or fewer makes the connection
			// throw.
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(data);
			} finally {
				out.close();
			}
			return readBody(conn);
		} finally {
			conn.disconnect();
		}
	}

	private static HttpURLConnection open(String url) throws IOException {
		// Encoding happens here, so callers can pass raw query values with spaces or Chinese text
		// in them.
		HttpURLConnection conn = (HttpURLConnection) new URL(encodeUrl(url)).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setUseCaches(false);
		return conn;
	}

	/**
	 * 读取响应内容(UTF-8). A status of 400 or more throws IOException from getInputStream.
	 */
	private static String readBody(HttpURLConnection conn) throws IOException {
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// Decoding once at the end keeps multi-byte UTF-8 characters whole even when they
			// straddle two 4096-byte reads.
			return new String(out.toByteArray(), UTF8);
		} finally {
			in.close();
		}
	}

	/**
	 * Values reach this class raw: percent-encodes as UTF-8 every char that may not stand in a URL
	 * as it is (spaces, quotes, '+', '#', non-ASCII, ...), and a '%' not starting an escape.
	 */
	static String encodeUrl(String url) {
		StringBuilder sb = new StringBuilder(url.length());
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			if (URL_CHARS.indexOf(c) >= 0) {
				sb.append(c);
			} else if (c == '%' && i + 2 < url.length() && isHex(url.charAt(i + 1)) && isHex(url.charAt(i + 2))) {
				sb.append(c);
			} else {
				int end = i + 1;
				// A surrogate pair is encoded together, so a character outside the BMP becomes its
				// 4 UTF-8 bytes instead of two broken halves.
				if (Character.isHighSurrogate(c) && end < url.length() && Character.isLowSurrogate(url.charAt(end))) {
					end++;
				}
				for (byte b : url.substring(i, end).getBytes(UTF8)) {
					sb.append('%');
					// Bytes are signed, so the mask drops the sign extension after the shift: the
					// byte 0xE4 (-28) gives high nibble 14 and low nibble 4, written "%E4"; a
					// space gives "%20".
					sb.append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xf, 16)));
					sb.append(Character.toUpperCase(Character.forDigit(b & 0xf, 16)));
				}
				// Set to the last char consumed, so the loop's i++ continues right after a
				// surrogate pair.
				i = end - 1;
			}
		}
		return sb.toString();
	}

	private static boolean isHex(char c) {
		return (c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F');
	}
}
