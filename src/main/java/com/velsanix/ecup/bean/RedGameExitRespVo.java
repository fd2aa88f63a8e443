package com.velsanix.ecup.bean;

/**
 * 游戏退出的 socket 推送: {code, msg, data{status, msg, run, uid}}；status 为 "over" 或 "continue"
 */
public class RedGameExitRespVo {
	private String code;
	private String msg;
	private DataVo data;

	public String getCode() {
		return code;
	}

	public DataVo getData() {
		return data;
	}

	public static class DataVo {
		/**
		 * Kept as a plain string, so callers must match "over" and "continue" exactly, case
		 * included.
		 */
		private String status;
		private String msg;
		private String run;
		private String uid;

		public String getStatus() {
			return status;
		}

		public String getMsg() {
			return msg;
		}

		public String getRun() {
			return run;
		}

		public String getUid() {
			return uid;
		}
	}
}
