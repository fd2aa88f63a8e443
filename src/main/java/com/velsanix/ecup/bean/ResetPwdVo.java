package com.velsanix.ecup.bean;

/**
 * 重置密码 /user/resetpwd/ 的返回: {code, msg}
 */
public class ResetPwdVo {
	private String code;
	private String msg;

	/**
	 * Only msg is exposed; code is parsed but has no getter.
	 */
	public String getMsg() {
		return msg;
	}
}
