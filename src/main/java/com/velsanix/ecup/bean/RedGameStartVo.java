/*
 * Outgoing start request built by the caller, who sets method, seq and a DataVo filled with token,
 * role and version before sending it. There are no getters, so the object is only written to,
 * never read back.
 */
package com.velsanix.ecup.bean;

/**
 * 抢红包游戏开始的 socket 请求: {method, seq, data{token, role, version}}
 */
public class RedGameStartVo {
	private String method;
	private String seq;
	private DataVo data;

	public void setMethod(String method) {
		this.method = method;
	}

	public void setSeq(String seq) {
		this.seq = seq;
	}

	public void setData(DataVo data) {
		this.data = data;
	}

	public static class DataVo {
		private String token;
		private String role;
		private String version;

		public void setToken(String token) {
			this.token = token;
		}

		public void setRole(String role) {
			this.role = role;
		}

		public void setVersion(String version) {
			this.version = version;
		}
	}
}
