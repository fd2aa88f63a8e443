package com.velsanix.ecup.bean;

/**
 * 查看豆包 /red/check/ 的返回: {code, msg}
 */
public class RedCheckVo {
	private String code;
	private String msg;

	/**
	 * Only code is exposed; msg is parsed but has no getter.
	 */
	public String getCode() {
		return code;
	}
}
