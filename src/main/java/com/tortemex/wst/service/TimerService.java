/*
 * Polls the server for the newmsgnum and newfansnum counts each time it is started, for example by
 * TimerReceiver. onStart runs validateLogin on a new worker thread; validateLogin signs the stored
 * sid and fetches JSON over HTTP. The parsed counts are then posted as a Bundle to the shared
 * HandlerUtil.serviceHandler. That handler must be assigned before the service is created, because
 * onCreate already obtains a message from it.
 */
package com.tortemex.wst.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;

import com.tortemex.wst.activity.R;
import com.tortemex.wst.net.HttpUtil;
import com.tortemex.wst.util.HandlerUtil;
import com.tortemex.wst.util.MD5Util;

import org.json.JSONObject;

public class TimerService extends Service {
    public Message msg;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        msg = HandlerUtil.serviceHandler.obtainMessage();
    }

    @Override
    public void onStart(Intent intent, int startid) {
        try {
            new Thread(new Runnable(){
                public void run() {
                    try {
                        // A message is sent even when the request fails or code isn't 1, and in
                        // that case the Bundle is empty. For example, data {newmsgnum: 3,
                        // newfansnum: 0} yields the strings "3" and "0".
                        Bundle b = new Bundle();
                        String jsonStr = validateLogin();
                        if (jsonStr != null) {
                            JSONObject root = new JSONObject(jsonStr);
                            // code arrives as a string; a non-numeric value throws, the catch
                            // below logs it, and no message is sent.
                            int code = Integer.parseInt(root.getString("code"));
                            if (code == 1) {
                                JSONObject data = root.getJSONObject("data");
                                String newMsgNum = Integer.toString(data.getInt("newmsgnum"));
                                b.putString("newmsgnum", newMsgNum);
                                String newFansNum = Integer.toString(data.getInt("newfansnum"));
                                b.putString("newfansnum", newFansNum);
                            }
                        }
                        msg = HandlerUtil.serviceHandler.obtainMessage(); // a sent message can't be sent again
                        msg.setData(b);
                        HandlerUtil.serviceHandler.sendMessage(msg);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }).start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * The sign is the MD5 of "sid=" plus the sid plus the commonkey resource. Without a stored
     * sid, an empty sid is signed and sent; the method returns null if the HTTP call throws.
     */
    public String validateLogin() {
        String str = null;
        String sid = "";
        if (this.getShareValue("sid") != null) {
            sid = this.getShareValue("sid");
        }
        String sign = MD5Util.md5("sid=" + sid + this.getResources().getString(R.string.commonkey));
        String url = this.getResources().getString(R.string.getValidateLoginUrl) + "&sid=" + sid + "&sign=" + sign;
        try {
            str = HttpUtil.getJSONData(url);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return str;
    }

    /**
     * Reads from the app's private preferences file and yields null when the key is absent.
     */
    protected String getShareValue(String key) {
        String value = null;
        SharedPreferences settings = this.getSharedPreferences(this.getResources().getString(R.string.prefs_name), MODE_PRIVATE);
        if (settings != null) {
            value = settings.getString(key, null);
        }
        return value;
    }
}
