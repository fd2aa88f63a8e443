package com.velsanix.ecup.bean;

/**
 * 退出登录 /login/out/ 的返回: {code, msg}
 */
public class LoginoutRequestVo {
	/**
	 * These fields have no getters, so only a successful parse is visible to callers.
	 */
	private String code;
	private String msg;
}
