/*
 * Run push exposing code and data.times; times is a String, so a caller that needs a count must
 * parse it.
 */
package com.velsanix.ecup.bean;

/**
 * 碰杯游戏开始一轮的 socket 推送: {code, msg, data{method:"/game/hit/run/", times}}
 */
public class WineGameRunVo {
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
		private String times;

		public String getTimes() {
			return times;
		}
	}
}
