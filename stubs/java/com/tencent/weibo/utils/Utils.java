/*
 * Stand-in for the Tencent Weibo OAuth 1.0 SDK: turns WifiInfo.getIpAddress() (low byte first)
 * into dotted text.
 */
package com.tencent.weibo.utils;

public class Utils {

	public static String intToIp(int ip) {
		return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "."
				+ ((ip >> 24) & 0xFF);
	}
}
