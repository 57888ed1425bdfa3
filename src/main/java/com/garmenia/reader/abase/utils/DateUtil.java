/*
 * Static helpers that turn epoch timestamps and durations, all in seconds, into display strings:
 * an expiry check, relative "time ago" text, mm:ss text, minute-and-second text and a countdown.
 * The methods that compare against the present divide System.currentTimeMillis() by 1000 first, so
 * callers must pass seconds and not milliseconds. No state is shared between the calls.
 */
package com.garmenia.reader.abase.utils;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    /**
     * Returns true once the present time reaches expiredTime, so a time exactly equal to now
     * already counts as expired.
     */
    public static boolean isExpired(long expiredTime) {
        long now = System.currentTimeMillis() / 1000;
        return (now - expiredTime) >= 0;
    }

    /**
     * 显示多久之前，如一个月前、x周前、x天前、x小时前、x分钟前、刚刚
     */
    public static String transDateMillToTimeAgo(long mills) {
        long minute = 60;
        long hour = minute * 60;
        long day = hour * 24;
        long week = day * 7;
        // A month is fixed at 31 days, and anything at least that old gets the same one-month text
        // however old it really is.
        long month = day * 31;

        long now = System.currentTimeMillis() / 1000;

        // For example, a timestamp 7,400 seconds before now is under a day but at least an hour,
        // so it gives 7400/3600 = 2 and the text "2小时前"; a future timestamp gives a negative
        // difference and falls through to "刚刚".
        long diffValue = now - mills;

        if (diffValue >= month) {
            return "一个月前";
        } else if (diffValue >= week && diffValue < month) {
            long weekC = diffValue / week;
            return weekC + "周前";
        } else if (diffValue >= day && diffValue < week) {
            long dayC = diffValue / day;
            return dayC + "天前";
        } else if (diffValue >= hour && diffValue < day) {
            long hourC = diffValue / hour;
            return hourC + "小时前";
        } else if (diffValue >= minute && diffValue < hour) {
            long minC = diffValue / minute;
            return minC + "分钟前";
        } else {
            return "刚刚";
        }
    }

    /**
     * 显示分秒
     */
    public static String transShowTimeLength(long time) {
        String len;
        if (time < 1)
            len = "00:00";
        else {
            SimpleDateFormat format = new SimpleDateFormat("mm:ss");
            // The seconds are turned into milliseconds, and the minute field wraps at 60, so 3,725
            // seconds formats as 02:05.
            len = format.format(new Date(time * 1000));
        }
        return len;
    }

    /**
     * 显示分秒
     */
    public static String transShowMinAndSec(long time) {
        String len;
        if (time < 1)
            len = "0分钟";
        else {
            // For example, 125 gives "2分钟5秒", 120 gives "2分钟" and 45 gives "45秒".
            int min = (int) (time / 60);
            int sec = (int) (time % 60);
            if (sec == 0) {
                len = min + "分钟";
            } else if (min == 0) {
                len = sec + "秒";
            } else {
                len = min + "分钟" + sec + "秒";
            }
        }
        return len;
    }

    public static String formatDateToString(long unixTimeStamp) {
        String result;

        String format_str = "HH:mm:ss";

        long currentTime = System.currentTimeMillis();
        SimpleDateFormat format = new SimpleDateFormat(format_str);
        // This is the number of seconds left until unixTimeStamp; a negative value means the
        // moment has already passed.
        long lastTime = unixTimeStamp - currentTime / 1000;
        if (lastTime < 0) {
            result = "已过期";
        } else {
            // Hours are not capped at 24, and each field is zero-padded; for example, 3,725
            // seconds left shows as 01:02:05.
            String h = (lastTime / 3600) < 10 ? "0" + lastTime / 3600 : (lastTime / 3600)+"";
            String m = (lastTime % 3600 / 60) < 10 ? "0" + lastTime % 3600 / 60 : (lastTime % 3600 / 60)+"";
            String s = (lastTime % 3600 % 60) < 10 ? "0" + lastTime % 3600 % 60 : (lastTime % 3600 % 60)+"";
            Log.e("Dev", h + ":" + m + ":" + s);
            result = "剩余时间：" + h + ":" + m + ":" + s;
        }
        return result;
    }
}
