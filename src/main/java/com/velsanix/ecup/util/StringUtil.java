/*
 * Null-or-empty checks. A string of spaces counts as non-empty, since only the length is tested.
 */
package com.velsanix.ecup.util;

import java.util.List;

/**
 * 字符串与列表的判空
 */
public class StringUtil {

	/**
	 * null 或长度为 0 的字符串为空
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * null 或没有元素的列表为空
	 */
	public static boolean isEmpty(List<?> list) {
		return list == null || list.isEmpty();
	}
}
