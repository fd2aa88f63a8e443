/*
 * Prefixes each message with the method name and a colon. For example, i("Net", "load", "ok") logs
 * "load: ok" under tag Net at info level.
 */
package com.velsanix.ecup.log;

import android.util.Log;

/**
 * 日志：标签、方法名和内容，写到 android.util.Log
 */
public class LogTrace {

	public static void i(String tag, String method, String msg) {
		Log.i(tag, method + ": " + msg);
	}

	public static void d(String tag, String method, String msg) {
		Log.d(tag, method + ": " + msg);
	}

	public static void e(String tag, String method, String msg) {
		Log.e(tag, method + ": " + msg);
	}
}
