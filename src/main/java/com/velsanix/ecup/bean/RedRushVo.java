package com.velsanix.ecup.bean;

/**
 * 抢豆包 /red/rush/ 的返回: {code, msg}
 */
public class RedRushVo {
	private String code;
	private String msg;

	/**
	 * Only code is exposed; msg is parsed but has no getter.
	 */
	public String getCode() {
		return code;
	}
}
