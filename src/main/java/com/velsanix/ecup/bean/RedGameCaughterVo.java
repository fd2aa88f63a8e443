/*
 * Exposes the push's code and data.hit; msg is kept but has no getter, so callers read only those
 * two values.
 */
package com.velsanix.ecup.bean;

/**
 * 抢红包游戏中被抓到的 socket 推送: {code, msg, data{method:"/game/red/hit/", hit}}
 */
public class RedGameCaughterVo {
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
		private String hit;

		public String getHit() {
			return hit;
		}
	}
}
