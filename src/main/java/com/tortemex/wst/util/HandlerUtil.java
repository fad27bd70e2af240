package com.tortemex.wst.util;

import com.tortemex.wst.activity.MainActivity;

public class HandlerUtil {
    public static MainActivity.EventHandler serviceHandler;
}
