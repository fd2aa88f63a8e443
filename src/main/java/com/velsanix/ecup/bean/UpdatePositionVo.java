/*
 * Reply to a position upload. Only debug can be read, and it gives back lng and lat as strings;
 * code and msg have no getters.
 */
package com.velsanix.ecup.bean;

/**
 * 上传位置 /user/status/position/ 的返回: {code, msg, debug{lng, lat}}
 */
public class UpdatePositionVo {
	private String code;
	private String msg;
	private DebugVo debug;

	public DebugVo getDebug() {
		return debug;
	}

	public static class DebugVo {
		private String lng;
		private String lat;

		public String getLng() {
			return lng;
		}

		public String getLat() {
			return lat;
		}
	}
}
