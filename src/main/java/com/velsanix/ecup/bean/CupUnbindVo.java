package com.velsanix.ecup.bean;

/**
 * 解绑酒杯 /cup/unbind/ 的返回: {code, msg}
 */
public class CupUnbindVo {
	/**
	 * Only code and msg, with no getters on this class.
	 */
	private String code;
	private String msg;
}
