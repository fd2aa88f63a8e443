/*
 * Holds a command message's single method name, read through a getter.
 */
package com.velsanix.ecup.bean;

/**
 * 融云命令消息的内容: {method}
 */
public class ComandMsgVo {
	private String method;

	public String getMethod() {
		return method;
	}
}
