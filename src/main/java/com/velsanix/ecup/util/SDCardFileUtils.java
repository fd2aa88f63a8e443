/*
 * Checks whether external storage is mounted, and returns the apk folder under the external
 * storage root, creating it first.
 */
package com.velsanix.ecup.util;

import android.os.Environment;

import java.io.File;

/**
 * 外部存储（SD 卡）
 */
public class SDCardFileUtils {

	/**
	 * @return SD 卡已挂载时为 true
	 */
	public static boolean sdCardIsExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * @return 下载安装包的目录，以 "/" 结尾；目录不存在时建好
	 */
	public static String getSDCardPathApk() {
		File dir = new File(Environment.getExternalStorageDirectory(), "Xcup/apk");
		dir.mkdirs();
		return dir.getAbsolutePath() + "/";
	}
}
