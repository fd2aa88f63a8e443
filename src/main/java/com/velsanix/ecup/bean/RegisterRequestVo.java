/*
 * Registration reply that exposes data (id and token) and debug (phone and pwd) as nested
 * read-only holders. code and msg are kept but have no getters.
 */
package com.velsanix.ecup.bean;

/**
 * 注册 /user/regist/ 的返回: {code, msg, data{id, token}, debug{phone, pwd}}
 */
public class RegisterRequestVo {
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
		private String id;
		private String token;

		public String getId() {
			return id;
		}

		public String getToken() {
			return token;
		}
	}

	public static class DebugVo {
		private String phone;
		private String pwd;

		public String getPhone() {
			return phone;
		}

		public String getPwd() {
			return pwd;
		}
	}
}
