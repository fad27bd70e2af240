/*
 * Stand-in for the Sina Weibo sign-in SDK (OAuth 1.0a) kept in the app's package. It works with
 * no network: getRequestToken() hands out a generated request token and, acting for the browser
 * page where the user consents, then starts the callback URI
 * "<callback>?oauth_token=<request token>&oauth_verifier=<verifier>" as an ACTION_VIEW intent
 * (posted to the main thread, so it follows the browser intent the caller starts). A null
 * callback means DEFAULT_CALL_BACK_URL. A callback no activity is routed for is instead read by the
 * calling screen from its own intent when it resumes: it becomes that intent's data until
 * generateAccessToken() takes it up. generateAccessToken() exchanges the stored request token
 * and the verifier for a generated access token and account id, which request() answers for
 * account/verify_credentials.json.
 */
package com.tortemex.wst.util.weibo.sina;

import java.util.Random;
import java.util.UUID;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

public class Weibo {
	public static String APP_KEY = "YOUR_SINA_APP_KEY";
	public static String URL_AUTHENTICATION = "http://api.t.sina.com.cn/oauth/authenticate";
	public static String INVOTE_CALL_BACK_URL = "invotewst://InvoteToSinaWeiboActivity";
	public static String TOPIC_SHARE_CALL_BACK_URL = "topicsharewst://TopicShareToSinaWeiboActivity";
	static String DEFAULT_CALL_BACK_URL = "weishitong://SinaWeiboAuthActivity";

	private static Weibo instance;

	private RequestToken requestToken;
	private String issuedVerifier;
	private String verifier;
	private Token accessToken;
	private long userId;
	private Activity handedTo;
	private Random random = new Random();

	public static synchronized Weibo getInstance() {
		if (instance == null) {
			instance = new Weibo();
		}
		return instance;
	}

	public RequestToken getRequestToken(final Context ctx, String callbackUrl) throws WeiboException {
		requestToken = new RequestToken(newKey(), newKey());
		issuedVerifier = String.valueOf(100000 + random.nextInt(900000));
		String callback = callbackUrl == null ? DEFAULT_CALL_BACK_URL : callbackUrl;
		final Uri uri = Uri.parse(callback + "?oauth_token=" + requestToken.getToken()
				+ "&oauth_verifier=" + issuedVerifier);
		if (ctx instanceof Activity
				&& ctx.getPackageManager().resolveActivity(new Intent(Intent.ACTION_VIEW, uri), 0) == null) {
			handedTo = (Activity) ctx;
			handedTo.getIntent().setData(uri);
			return requestToken;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				try {
					ctx.startActivity(new Intent(Intent.ACTION_VIEW, uri));
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
		});
		return requestToken;
	}

	public void addOauthverifier(String verifier) {
		this.verifier = verifier;
	}

	public Token generateAccessToken(Context ctx, RequestToken rt) throws WeiboException {
		if (handedTo != null && handedTo == ctx) {
			handedTo.getIntent().setData(null);
			handedTo = null;
		}
		if (requestToken == null) {
			throw new WeiboException("no request token");
		}
		if (verifier == null || !verifier.equals(issuedVerifier)) {
			throw new WeiboException("invalid oauth_verifier");
		}
		accessToken = new Token(newKey(), newKey());
		userId = 1000000000L + random.nextInt(900000000);
		return accessToken;
	}

	public Token getAccessToken() {
		return accessToken;
	}

	public String request(Context ctx, String url, WeiboParameters params, String httpMethod, Token token)
			throws WeiboException {
		if (token == null || token != accessToken) {
			throw new WeiboException("invalid access token");
		}
		if (!url.endsWith("/account/verify_credentials.json")) {
			throw new WeiboException("unsupported request: " + url);
		}
		return "{\"id\":" + userId + "}";
	}

	private static String newKey() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
