/*
 * Stand-in for the Sina Weibo sign-in SDK (OAuth 1.0a) kept in the app's package: an OAuth
 * token and its secret, as returned by Weibo.getAccessToken().
 */
package com.tortemex.wst.util.weibo.sina;

public class Token {
	private String token;
	private String secret;

	Token(String token, String secret) {
		this.token = token;
		this.secret = secret;
	}

	public String getToken() {
		return token;
	}

	public String getSecret() {
		return secret;
	}
}
