/*
 * Default Renren dialog handling: URLs containing "display" go on to dialog processing, all others
 * stay unprocessed, and page start and finish are ignored. onReceivedError is left to subclasses.
 */
package com.tortemex.wst.util.weibo.renren;

abstract class AbstractRenrenDialogListener implements RenrenDialogListener {

    public int onPageBegin(String url) {
        if (url.contains("display")) {
            return ACTION_DIALOG_PROCCESS;
        } else {
            return ACTION_UNPROCCESS;
        }
    }

    public boolean onPageStart(String url) {
        return false;
    }

    public void onPageFinished(String url) {
        // do nothing
    }

}
