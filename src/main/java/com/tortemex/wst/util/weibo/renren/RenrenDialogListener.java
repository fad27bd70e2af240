package com.tortemex.wst.util.weibo.renren;

public interface RenrenDialogListener {
	
	
	/**
	 * when the Login page starts, it would notice that call it
	 * @param url
	 * @return boolean, if the client controller how to process the url,
	 * it would return true, or return false.
	 */
	public boolean onPageStart(String url);
	
	
	/**
	 * when the Login error is happen
	 * @param errorCode
	 * @param description
	 * @param failingUrl
	 */
	public void onReceivedError(int errorCode,String description,String failingUrl);
	
	/**
	 * when the expected url is come
	 * @param url
	 * @return ACTION_UNPROCCESS is default action, the controller has not process
	 * ACTION_PROCCESSED , the controller has processed over, it's not a default action
	 * ACTION_DIALOG_PROCCESS , the uri which is matched by figure out the tempUrl,
	 * though which the dialog process may continue
	 */
	public int onPageBegin(String url);
	
	public void onPageFinished(String url);

	public static final int ACTION_UNPROCCESS = 0;
	public static final int ACTION_PROCCESSED = 1;
	public static final int ACTION_DIALOG_PROCCESS = 2;
}
