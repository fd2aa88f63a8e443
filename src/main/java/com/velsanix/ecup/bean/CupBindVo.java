package com.velsanix.ecup.bean;

/**
 * 绑定酒杯 /cup/bind/ 的返回: {code, msg, data{bid}}
 */
public class CupBindVo {
	private String code;
	private String msg;
	private DataVo data;

	/**
	 * Null when the response has no data, so check it before calling getBid.
	 */
	public DataVo getData() {
		return data;
	}

	public static class DataVo {
		private String bid;

		public String getBid() {
			return bid;
		}
	}
}
