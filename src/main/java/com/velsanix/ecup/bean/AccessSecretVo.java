package com.velsanix.ecup.bean;

/**
 * 查看私密照片 /bean/secret/ 的返回: {code, msg}
 */
public class AccessSecretVo {
	/**
	 * There are no getters, so nothing reads code or msg through this class.
	 */
	private String code;
	private String msg;
}
