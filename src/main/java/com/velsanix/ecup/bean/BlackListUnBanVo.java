/*
 * Holds the reply to a remove-from-blacklist request: code, message and a nested debug pair of bid
 * and token. It mirrors the add reply's shape field for field but is a distinct type, and its
 * toString puts the fields in a different order.
 */
package com.velsanix.ecup.bean;

/**
 * 移除黑名单返回值类
 */
public class BlackListUnBanVo {
	private String code;
	private String msg;
	/**
	 * Null when the reply has no debug part; toString then prints "null" in its place.
	 */
	private DebugVo debug;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public DebugVo getDebug() {
		return debug;
	}

	public void setDebug(DebugVo debug) {
		this.debug = debug;
	}

	public BlackListUnBanVo() {
		super();
	}

	public BlackListUnBanVo(String code, String msg, DebugVo debug) {
		super();
		this.code = code;
		this.msg = msg;
		this.debug = debug;
	}

	@Override
	public String toString() {
		// Debug comes between code and msg here: code "1", bid "b", token "t" and msg "ok" print
		// as "1--b--t--ok".
		return getCode() + "--" + getDebug() + "--" + getMsg();
	}

	/**
	 * debug数据类
	 */
	public static class DebugVo {
		/**
		 * Nested debug type, separate from the add reply's DebugVo even though the fields match.
		 */
		private String bid;
		private String token;

		public String getBid() {
			return bid;
		}

		public void setBid(String bid) {
			this.bid = bid;
		}

		public String getToken() {
			return token;
		}

		public void setToken(String token) {
			this.token = token;
		}

		public DebugVo(String bid, String token) {
			super();
			this.bid = bid;
			this.token = token;
		}

		public DebugVo() {
			super();
		}

		@Override
		public String toString() {
			return getBid() + "--" + getToken();
		}

	}

}
