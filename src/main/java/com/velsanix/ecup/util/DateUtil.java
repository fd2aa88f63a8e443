/*
 * Reformats server timestamps into shorter display patterns through a parse-then-format round
 * trip. Each call creates new SimpleDateFormat instances, so no formatter is shared between
 * threads.
 */
package com.velsanix.ecup.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化。服务器的时间是 "yyyy-MM-dd HH:mm:ss"，不能解析的原样返回。
 */
public class DateUtil {

	private static final String SERVER_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * @return 月-日，如 "08-17"
	 */
	public static String formatMD(String time) {
		return format(time, "MM-dd");
	}

	/**
	 * @return 月-日 时:分，如 "08-17 17:41"
	 */
	public static String formatDateTime(String time) {
		return format(time, "MM-dd HH:mm");
	}

	/**
	 * @return 当前时间，如 "20150817174101"（用作文件名）
	 */
	public static String getCurrentTime() {
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
	}

	private static String format(String time, String pattern) {
		if (time == null) {
			return "";
		}
		try {
			// Text missing the time part fails here and comes back unchanged from the catch.
			// parse(String) may stop before the end, so trailing text after the seconds is
			// ignored.
			Date date = new SimpleDateFormat(SERVER_FORMAT, Locale.CHINA).parse(time);
			return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
		} catch (ParseException e) {
			return time;
		}
	}
}
