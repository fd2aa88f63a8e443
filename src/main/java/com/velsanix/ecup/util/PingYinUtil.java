/*
 * Builds initials from pinyin. Each Chinese character becomes the first letter of its first
 * uppercase toneless reading, and other characters stay as they are.
 */
package com.velsanix.ecup.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音首字母
 */
public class PingYinUtil {

	/**
	 * 每个汉字取拼音首字母（大写），其他字符原样保留，如 "张三" 得 "ZS"
	 *
	 * @return null 时为 ""
	 */
	public static String converterToFirstSpell(String chines) {
		if (chines == null) {
			return "";
		}
		// The format is created on each call and set to uppercase, so initials come out capital.
		// For example, "李a" gives "La".
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		StringBuilder sb = new StringBuilder();
		for (char c : chines.toCharArray()) {
			String[] pinyin = null;
			if (c > 128) {
				try {
					pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					e.printStackTrace();
				}
			}
			// An empty reading falls back to the character itself rather than appending nothing.
			if (pinyin != null && pinyin.length > 0 && pinyin[0].length() > 0) {
				sb.append(pinyin[0].charAt(0));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
