/*
 * Holds the reply to an add-to-blacklist request: a code and a message, plus a nested debug pair
 * of bid and token. Both classes are plain holders with a no-argument constructor and an
 * all-fields constructor, and each toString joins its fields with "--".
 */
package com.velsanix.ecup.bean;

/**
 * 添加黑名单接口返回值
 */
public class BlackListBanVo {

	private String code;
	private String msg;
	/**
	 * Nested pair of bid and token; null when the reply carries no debug part.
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

	/**
	 * Stores the given debug object itself, so later changes through that reference show up here.
	 */
	public BlackListBanVo(String code, String msg, DebugVo debug) {
		super();
		this.code = code;
		this.msg = msg;
		this.debug = debug;
	}

	public BlackListBanVo() {
		super();
	}

	@Override
	public String toString() {
		// Null fields print as "null": code "0", msg "ok" and no debug give "0--ok--null".
		return getCode() + "--" + getMsg() + "--" + getDebug();
	}

	/**
	 * debug类
	 */
	public static class DebugVo {
		/**
		 * This DebugVo is its own type, separate from the like-named nested classes in the other
		 * blacklist beans, so they cannot be passed for one another.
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
			// A bid of "7" and a token "abc" print as "7--abc".
			return getBid() + "--" + getToken();
		}

	}

}
