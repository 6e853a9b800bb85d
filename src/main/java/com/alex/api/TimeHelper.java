/*
 * Each method parses the server time with parse and then formats it. When parsing fails, it falls
 * back to the raw text, or to an empty string for null.
 */
package com.alex.api;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Server times ("yyyy-MM-dd HH:mm:ss", or with a T) as the screens show them.
 */
public class TimeHelper {
	private static Date parse(String time) throws Exception {
		// A new formatter is made on each call, so threads never share one. The T becomes a space
		// so both forms match one pattern, and parse ignores trailing text such as fractional
		// seconds.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time.replace('T', ' '));
	}

	/** How long ago: 刚刚, n分钟前, n小时前, n天前, or the date. */
	public static String GetTimeDesc(String time) {
		try {
			long minutes = (System.currentTimeMillis() - parse(time).getTime()) / 60000;
			// Whole minutes since the time: 90 minutes gives 1小时前 and 3000 gives 2天前; a time in
			// the future gives a negative count and so 刚刚.
			if (minutes < 1) return "刚刚";
			if (minutes < 60) return minutes + "分钟前";
			if (minutes < 24 * 60) return minutes / 60 + "小时前";
			if (minutes < 30 * 24 * 60) return minutes / (24 * 60) + "天前";
			return new SimpleDateFormat("yyyy-MM-dd").format(parse(time));
		} catch (Exception e) {
			return time == null ? "" : time;
		}
	}

	/** An activity's time: "M月d日 HH:mm". */
	public static String GetTimeDescYM(String time) {
		try {
			return new SimpleDateFormat("M月d日 HH:mm").format(parse(time));
		} catch (Exception e) {
			return time == null ? "" : time;
		}
	}

	/** "yyyy年M月". */
	public static String GetTimeDescYearMonth(String time) {
		try {
			return new SimpleDateFormat("yyyy年M月").format(parse(time));
		} catch (Exception e) {
			return time == null ? "" : time;
		}
	}
}
