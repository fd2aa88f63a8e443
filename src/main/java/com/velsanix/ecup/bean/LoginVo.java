package com.velsanix.ecup.bean;

/**
 * 登录 /login/ 的返回: {code, msg, data}
 */
public class LoginVo {
	private String code;
	private String msg;
	/**
	 * Null when the response has no data object.
	 */
	private LoginDataVo data;

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public LoginDataVo getData() {
		return data;
	}
}
