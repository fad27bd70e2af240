/*
 * Stand-in for the Sina Weibo sign-in SDK (OAuth 1.0a) kept in the app's package: the checked
 * exception its calls throw.
 */
package com.tortemex.wst.util.weibo.sina;

public class WeiboException extends Exception {
	private static final long serialVersionUID = 1L;

	public WeiboException(String message) {
		super(message);
	}
}
