/*
 * Date helpers: parsing "yyyy-MM-dd HH:mm:ss" text, describing in Chinese how long ago a
 * millisecond timestamp was, and formatting a date as month-day. Each call builds its own
 * SimpleDateFormat, so no formatter is shared.
 */
package com.welravio.app.digitalcity.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 * 
 */
public class DateUtils {
	
	/**
	 * 时间转换
	 */
	public static Date parseDateTime(String strDate) {
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
		ParsePosition pos = new ParsePosition(0);
		// The ParsePosition form returns null instead of throwing when the text does not match.
		return formatter.parse(strDate, pos);
	}

	public static String formatRelativeTime(long l) {
        StringBuffer res = new StringBuffer();
        long now = System.currentTimeMillis();
        long diff = now - l;
        long second = 0L;
        long minute = 0L;
        long hour = 0L;
        long day = 0L;
        // Each unit is floored from diff separately, and a branch fires only when its unit exceeds
        // 1; so 90 s gives "1分钟前", 30 h gives "1天前", 1.5 s gives "刚刚", and a future time gives
        // negative values and also "刚刚".
        second = (long) Math.floor(diff / 1000);
        minute = (long) Math.floor(diff / 60 / 1000.0f);
        hour = (long) Math.floor(diff / 60 / 60 / 1000.0f);
        day = (long) Math.floor(diff / 24 / 60 / 60 / 1000.0f);
        if (day - 1 > 0) {
            res.append(day + "天");
        } else if (hour - 1 > 0) {
            if (hour >= 24) {
                res.append("1天");
            } else {
                res.append(hour + "小时");
            }
        } else if (minute - 1 > 0) {
            if (minute >= 60) {
                res.append("1小时");
            } else {
                res.append(minute + "分钟");
            }
        } else if (second - 1 > 0) {
            if (second >= 60) {
                res.append("1分钟");
            } else {
                res.append(second + "秒");
            }
        } else {
            res.append("刚刚");
        }
        if (!res.toString().equals("刚刚")) {
            res.append("前");
        }
        return res.toString();
    }

	/**
	 * 日期转为 "MM-dd"
	 */
	public static String format(Date date) {
		return new SimpleDateFormat("MM-dd", Locale.CHINESE).format(date);
	}
}
