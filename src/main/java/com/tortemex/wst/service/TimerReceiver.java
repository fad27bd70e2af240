/*
 * Starts TimerService on every broadcast it receives, which triggers one poll of the server.
 */
package com.tortemex.wst.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TimerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, TimerService.class));
    }
}
