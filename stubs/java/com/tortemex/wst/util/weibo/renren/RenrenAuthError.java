/*
 * Stand-in for the Renren sign-in SDK kept in the app's package: the error type handed to
 * RenrenAuthListener.onRenrenAuthError(). The stand-in never fails, so it carries nothing.
 */
package com.tortemex.wst.util.weibo.renren;

public class RenrenAuthError {
}
