/*
 * Reply holder exposing code, msg and the token string nested in data; like the other replies it
 * has getters only.
 */
package com.velsanix.ecup.bean;

/**
 * 融云 token /rongyun/token/ 的返回: {code, msg, data{token}}
 */
public class RongTokenVo {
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
		private String token;

		public String getToken() {
			return token;
		}
	}
}
