/*
 * Outgoing authentication message for the socket: the caller sets method, seq and a DataVo holding
 * token, version and platform, then sends it. Only setters exist, so its request shape matches
 * RedGameStartVo's.
 */
package com.velsanix.ecup.bean;

/**
 * socket 连接验证的请求: {method:"auth", seq, data{token, version, platform}}
 */
public class SocketAuthVo {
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
		private String version;
		private String platform;

		public void setToken(String token) {
			this.token = token;
		}

		public void setVersion(String version) {
			this.version = version;
		}

		public void setPlatform(String platform) {
			this.platform = platform;
		}
	}
}
