/*
 * Upload-credential reply: data.token holds the upload token and debug.key the key sent with it.
 * Both nested holders are read-only, and code and msg have no getters.
 */
package com.velsanix.ecup.bean;

/**
 * 七牛上传凭证 /qiniu/token/ 的返回: {code, msg, data{token}, debug{key}}
 */
public class UploadTokenVo {
	private String code;
	private String msg;
	private DataVo data;
	private DebugVo debug;

	public DataVo getData() {
		return data;
	}

	public DebugVo getDebug() {
		return debug;
	}

	public static class DataVo {
		private String token;

		public String getToken() {
			return token;
		}
	}

	public static class DebugVo {
		private String key;

		public String getKey() {
			return key;
		}
	}
}
