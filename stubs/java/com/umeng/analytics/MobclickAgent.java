// Stand-in for the Umeng analytics SDK (no registry serves it): the methods the app calls, each doing nothing.
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

/**
 * Every method does nothing here, unlike Umeng, which records the session, page or event.
 */
public class MobclickAgent {

	public static void setSessionContinueMillis(long millis) {
	}

	public static void openActivityDurationTrack(boolean open) {
	}

	public static void onProfileSignIn(String uid) {
	}

	public static void onProfileSignOff() {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	public static void onEvent(Context context, String eventId) {
	}

	public static void onEvent(Context context, String eventId, Map<String, String> map) {
	}
}
