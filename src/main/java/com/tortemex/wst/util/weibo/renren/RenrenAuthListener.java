/*
 * Callbacks reporting how a Renren authorization ends: completed, errored, login cancelled, or
 * authorization cancelled.
 */
package com.tortemex.wst.util.weibo.renren;

import android.os.Bundle;

public interface RenrenAuthListener {
	
	public void onComplete(Bundle values);
	
	public void onRenrenAuthError(RenrenAuthError renrenAuthError);
	
	public void onCancelLogin();
	
	public void onCancelAuth(Bundle values);
}
