/*
 * Listens for connectivity changes and shows a long, screen-centred toast whenever no active,
 * available network is found.
 */
package com.tortemex.wst.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.Gravity;
import android.widget.Toast;

public class NetCheckReceiver extends BroadcastReceiver {
    public final static String netACTION = ConnectivityManager.CONNECTIVITY_ACTION;
    public static boolean isBreak = true;
    
    @Override
    public void onReceive(Context context, Intent intent) {
        boolean hasNet = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // When cm is null, the call inside the try throws and is caught, and hasNet stays false,
        // so the toast still shows.
        if (cm == null || cm.getActiveNetworkInfo() == null) {
            hasNet = false;
        }
        try {
            if (cm.getActiveNetworkInfo() != null) {
                // An active network that reports itself unavailable also counts as no network.
                hasNet = cm.getActiveNetworkInfo().isAvailable();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (!hasNet) {
            Toast alert = Toast.makeText(context, "您的网络可能有问题，请检查网络设置", Toast.LENGTH_LONG);
            alert.setGravity(Gravity.CENTER, 0, 0);
            alert.show();
        }
        
    }
}
