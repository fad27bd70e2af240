/*
 * Stand-in for the Sina Weibo sign-in SDK (OAuth 1.0a) kept in the app's package: the request
 * parameters passed to Weibo.request().
 */
package com.tortemex.wst.util.weibo.sina;

import java.util.LinkedHashMap;
import java.util.Map;

public class WeiboParameters {
	Map<String, String> values = new LinkedHashMap<String, String>();

	public WeiboParameters() {
	}

	public void add(String key, String value) {
		values.put(key, value);
	}
}
