/*
 * Stand-in for the Tencent Weibo OAuth 1.0 SDK: the OAuth state (callback URL, request token,
 * status) that OAuthClient.requestToken() fills in. Status 0 = success, 1 = failure.
 */
package com.tencent.weibo.beans;

public class OAuth {
	private String oauth_callback;
	private String oauth_token;
	private String oauth_token_secret;
	private int status;

	public OAuth(String callbackUrl) {
		this.oauth_callback = callbackUrl;
	}

	public String getOauth_callback() {
		return oauth_callback;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getOauth_token() {
		return oauth_token;
	}

	public void setOauth_token(String oauth_token) {
		this.oauth_token = oauth_token;
	}

	public String getOauth_token_secret() {
		return oauth_token_secret;
	}

	public void setOauth_token_secret(String oauth_token_secret) {
		this.oauth_token_secret = oauth_token_secret;
	}
}
