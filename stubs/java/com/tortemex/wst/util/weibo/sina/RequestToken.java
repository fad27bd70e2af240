/*
 * Stand-in for the Sina Weibo sign-in SDK (OAuth 1.0a) kept in the app's package: the request
 * token handed out by Weibo.getRequestToken().
 */
package com.tortemex.wst.util.weibo.sina;

public class RequestToken extends Token {

	RequestToken(String token, String secret) {
		super(token, secret);
	}
}
