/*
 * Formats Unix times given in seconds, either as relative ages or as clock strings in the
 * Asia/Chongqing zone.
 */
package com.tortemex.wst.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtil {
    /**
     * creattime is in seconds, and each bound is strict. A gap of 7200 gives 2 hours, while
     * exactly 86400 still falls in the hours branch as 24. Gaps of 60 or less, including negative
     * ones, give the just-now text.
     */
    public static String converTime(long creattime) {
        long currtime = System.currentTimeMillis() / 1000;
        long gap = currtime - creattime;
        String retime = "刚刚";
        if (gap > 86400) {
            retime = gap / 86400 + "天前";
        } else if (gap > 3600) {
            retime = gap / 3600 + "小时前";
        } else if (gap > 60) {
            retime = gap / 60 + "分钟前";
        } else {
            retime = "刚刚";
        }
        return retime;
    }
    
    public static String getStandardTime(long time) {
        TimeZone bj = TimeZone.getTimeZone("Asia/Chongqing"); //格式化为北京时间
        DateFormat format = new SimpleDateFormat("HH:mm");
        format.setTimeZone(bj);
        // time is in seconds, so it is scaled to milliseconds for Date.
        return format.format(new Date(time * 1000));
    }
    
    public static String getStandardTime(long time, String formatString) {
        TimeZone bj = TimeZone.getTimeZone("Asia/Chongqing"); //格式化为北京时间
        DateFormat format = new SimpleDateFormat(formatString);
        format.setTimeZone(bj);
        return format.format(new Date(time * 1000));
    }
    
    /**
     * Uses the device's current clock rather than a passed time.
     */
    public static String getStandardNowDate(String formatString) {
        TimeZone bj = TimeZone.getTimeZone("Asia/Chongqing"); //格式化为北京时间
        DateFormat format = new SimpleDateFormat(formatString);
        format.setTimeZone(bj);
        return format.format(new Date());
    }

}
