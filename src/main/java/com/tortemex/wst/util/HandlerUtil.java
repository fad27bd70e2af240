/*
 * Holds the static Handler through which TimerService delivers its result Bundles.
 */
package com.tortemex.wst.util;

import android.os.Handler;

public class HandlerUtil {
    public static Handler serviceHandler;
}
