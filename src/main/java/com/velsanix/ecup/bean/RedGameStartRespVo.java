/*
 * Reply to the start request: code and msg give the outcome, and getDebug().getRole() reads the
 * role from the debug block.
 */
package com.velsanix.ecup.bean;

/**
 * 游戏开始的 socket 回复: {code, method, msg, debug{role}}
 */
public class RedGameStartRespVo {
	private String code;
	private String msg;
	private DebugVo debug;

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public DebugVo getDebug() {
		return debug;
	}

	public static class DebugVo {
		private String role;

		public String getRole() {
			return role;
		}
	}
}
