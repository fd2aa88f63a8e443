package com.velsanix.ecup.bean;

/**
 * 删除碰杯记录 /cup/toastdel/ 的返回: {code, msg}
 */
public class CupToastDelVo {
	/**
	 * Only code and msg, with no getters on this class.
	 */
	private String code;
	private String msg;
}
