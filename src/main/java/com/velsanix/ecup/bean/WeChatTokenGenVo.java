/*
 * Token reply exposing code, msg and a DataVo with openid and access_token; field names keep the
 * JSON's snake_case, hence getAccess_token.
 */
package com.velsanix.ecup.bean;

/**
 * 微信 access_token /wechat/token/ 的返回: {code, msg, data{openid, access_token}}
 */
public class WeChatTokenGenVo {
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
		private String openid;
		private String access_token;

		public String getOpenid() {
			return openid;
		}

		public String getAccess_token() {
			return access_token;
		}
	}
}
