/*
 * Holds a reply's code and message, but only the message has a getter.
 */
package com.velsanix.ecup.bean;

/**
 * 短信验证码的返回: {code, msg}
 */
public class AuthCodeVo {
	private String code;
	private String msg;

	public String getMsg() {
		return msg;
	}
}
