package com.velsanix.ecup.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示信息的公用方法
 */
public class TipsUtil {
	/**
	 * 提示
	 * 
	 * @param mContext
	 * @param text
	 */
	public static void toast(Context mContext, String text) {

		// The duration is passed as 1500, not as Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
		Toast.makeText(mContext, text, 1500).show();

	}
}
