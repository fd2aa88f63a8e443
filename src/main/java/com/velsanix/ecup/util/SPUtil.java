/*
 * Reads and writes single values in one app-private SharedPreferences file (mode 0 is
 * MODE_PRIVATE), which every method here shares. Writes use commit(), which saves synchronously;
 * its result is ignored. Each getter returns a fixed default for a missing key: "" for strings,
 * "0" for getFliterDataFromLoacl, 0 for ints and false for booleans.
 */
package com.velsanix.ecup.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtil {
	/**
	 * 使用内部存储共享方法
	 * 
	 */
	public static void insertDataToLoacl(Context mContext, String key,
			String value) {
		SharedPreferences settings = mContext.getSharedPreferences(
				"xcup_sharedpreferences", 0);
		SharedPreferences.Editor localEditor = settings.edit();
		localEditor.putString(key, value);
		// commit() blocks until the write finishes, so a call on the main thread waits for
		// storage.
		localEditor.commit();
	}

	public static void insertIntDataToLocal(Context context, String key, int key_die) {
		SharedPreferences settings = context.getSharedPreferences("xcup_sharedpreferences", 0);
		SharedPreferences.Editor localEditor = settings.edit();
		localEditor.putInt(key, key_die);
		localEditor.commit();
	}
	
	public static int getIntDataToLocal(Context context, String key) {
		SharedPreferences settings = context.getSharedPreferences("xcup_sharedpreferences", 0);
		return settings.getInt(key, 0);
	}

	public static String getDataFromLoacl(Context mContext, String key) {
		SharedPreferences prefs = mContext.getSharedPreferences(
				"xcup_sharedpreferences", 0);

		return prefs.getString(key, "");
	}

	public static String getFliterDataFromLoacl(Context mContext, String key) {
		SharedPreferences prefs = mContext.getSharedPreferences(
				"xcup_sharedpreferences", 0);
		
		// Uses the same file and keys as getDataFromLoacl; only the missing-key default differs,
		// "0" instead of "".
		return prefs.getString(key, "0");
	}
	
	public static void insertBooleanDataToLoacl(Context mContext, String key, Boolean key_flag) {

		SharedPreferences settings = mContext.getSharedPreferences("xcup_sharedpreferences", 0);
		SharedPreferences.Editor localEditor = settings.edit();
		// putBoolean takes a primitive, so a null key_flag throws NullPointerException on
		// unboxing.
		localEditor.putBoolean(key, key_flag);
		localEditor.commit();
	}

	public static Boolean getBooleanDataFromLoacl(Context mContext, String key) {

		SharedPreferences settings = mContext.getSharedPreferences(
				"xcup_sharedpreferences", 0);
		// Defaults to false when the key is missing; the result is boxed into a Boolean.
		return settings.getBoolean(key, false);
	}
	
	/**
	 * 清除掉sharedpreferences 中保存的token...
	 */
	public static void clearDataFromLoacl(Context mContext) {

		SharedPreferences settings = mContext.getSharedPreferences(
				"xcup_sharedpreferences", 0);
		// Removes only the listed login, WeChat and VIP keys; other entries are kept. All removals
		// land in one commit.
		settings.edit().remove("token").remove("id").remove("isVip")
				.remove("username").remove("userpass")
				.remove("fliter_lngparam").remove("fliter_latparam")
				.remove("access_token_value").remove("wechat_user_sex")
				.remove("wechat_user_nickname").remove("wechat_user_headimgurl")
				.remove("").commit();
	}
}
