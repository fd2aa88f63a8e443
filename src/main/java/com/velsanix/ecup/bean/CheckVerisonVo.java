/*
 * Holds a version-check reply: a status code, a message and a nested data object, each read
 * through a getter.
 */
package com.velsanix.ecup.bean;

/**
 * 版本检查 /release/check/ 的返回: {code, msg, data{info}}
 */
public class CheckVerisonVo {
	private String code;
	private String msg;
	private CheckVerisonDataVo data;

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public CheckVerisonDataVo getData() {
		return data;
	}
}
