/*
 * Sums or deletes the app's internal cache directory, plus the external one when storage is
 * mounted, and formats byte counts for display.
 */
package com.velsanix.ecup.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

/**
 * 应用缓存（内部缓存目录和外部缓存目录）的大小与清除
 */
public class DataCleanManager {

	/**
	 * @return 缓存总大小，字节
	 */
	public static long getTotalUnFormateCacheSize(Context context) {
		long size = getFolderSize(context.getCacheDir());
		// The external cache counts only when mounted. A null getExternalCacheDir result is
		// treated as size 0 by getFolderSize.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			size += getFolderSize(context.getExternalCacheDir());
		}
		return size;
	}

	/**
	 * @return 缓存总大小，如 "1.25MB"
	 */
	public static String getTotalCacheSize(Context context) {
		return getFormatSize(getTotalUnFormateCacheSize(context));
	}

	/**
	 * 清除全部缓存
	 */
	public static void clearAllCache(Context context) {
		deleteDir(context.getCacheDir());
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			deleteDir(context.getExternalCacheDir());
		}
	}

	/**
	 * @param size 字节数
	 * @return 如 "0K"、"12.50KB"、"1.25MB"、"1.00GB"
	 */
	public static String getFormatSize(double size) {
		// Uses binary units: 1536 bytes gives 1.50KB and 1310720 gives 1.25MB, and anything under
		// 1024 bytes reports 0K. Locale.CHINA keeps '.' as the decimal point.
		double kb = size / 1024;
		if (kb < 1) {
			return "0K";
		}
		if (kb < 1024) {
			return String.format(Locale.CHINA, "%.2fKB", kb);
		}
		double mb = kb / 1024;
		if (mb < 1024) {
			return String.format(Locale.CHINA, "%.2fMB", mb);
		}
		return String.format(Locale.CHINA, "%.2fGB", mb / 1024);
	}

	private static long getFolderSize(File file) {
		if (file == null) {
			return 0;
		}
		File[] children = file.listFiles();
		// listFiles returns null for a plain file, which then contributes its own length, while
		// directories sum recursively.
		if (children == null) {
			return file.length();
		}
		long size = 0;
		for (File child : children) {
			size += getFolderSize(child);
		}
		return size;
	}

	/**
	 * 删除目录里的内容，目录本身保留
	 */
	private static void deleteDir(File dir) {
		if (dir != null) {
			// false keeps the cache directory itself, while its files and subdirectories are
			// removed recursively.
			FileManagerUtil.deleteFolderFile(dir.getAbsolutePath(), false);
		}
	}
}
