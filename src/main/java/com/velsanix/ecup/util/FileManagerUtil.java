package com.velsanix.ecup.util;

import java.io.File;

/**
 * 文件管理
 */
public class FileManagerUtil {

	/**
	 * 删除目录下的所有文件和子目录
	 *
	 * @param path      文件或目录路径
	 * @param deleteDir 为 true 时连这个目录本身也删除
	 */
	public static void deleteFolderFile(String path, boolean deleteDir) {
		File file = new File(path);
		File[] children = file.listFiles();
		if (children != null) {
			// Children go with their own directories. Only the top path obeys deleteDir, and a
			// plain file is always deleted.
			for (File child : children) {
				deleteFolderFile(child.getAbsolutePath(), true);
			}
		}
		if (deleteDir || !file.isDirectory()) {
			file.delete();
		}
	}
}
