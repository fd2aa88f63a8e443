/*
 * Holds a cup lookup reply whose nested data carries the cup's mac string. The code and msg fields
 * have no getters.
 */
package com.velsanix.ecup.bean;

/**
 * 酒杯信息 /cup/info/ 的返回: {code, msg, data{mac}}
 */
public class CupBleAddressVo {
	private String code;
	private String msg;
	private DataVo data;

	public DataVo getData() {
		return data;
	}

	public static class DataVo {
		private String mac;

		public String getMac() {
			return mac;
		}
	}
}
