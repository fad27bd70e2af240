/*
 * Stand-in for the Tencent Weibo OAuth 1.0 SDK: the client IP the app sets before asking for
 * a request token.
 */
package com.tencent.weibo.utils;

public class Configuration {
	public static String wifiIp;
}
