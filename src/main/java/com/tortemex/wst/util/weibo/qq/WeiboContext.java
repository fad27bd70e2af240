/*
 * Lazily creates one shared OAuthClient, locking so that concurrent first callers all receive the
 * same instance.
 */
package com.tortemex.wst.util.weibo.qq;

import com.tencent.weibo.utils.OAuthClient;

public class WeiboContext {
	private static Object INSTANCE_LOCK = new Object();
	private static OAuthClient weibo;
	
	public static OAuthClient getInstance(){
    	synchronized (INSTANCE_LOCK) {
    		if (weibo ==null){
    			weibo = new OAuthClient();
    		}
    		return weibo;
		}
    }
}
