/*
 * Response holder exposing code, msg and the serial string nested in data; RedPagDispatchVo reuses
 * it unchanged by subclassing.
 */
package com.velsanix.ecup.bean;

/**
 * 发豆包 /red/send/ 的返回: {code, msg, data{serial}}
 */
public class RedSendVo {
	private String code;
	private String msg;
	private DataVo data;

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public DataVo getData() {
		return data;
	}

	public static class DataVo {
		private String serial;

		public String getSerial() {
			return serial;
		}
	}
}
