package com.velsanix.ecup.bean;

/**
 * 开通会员 /bean/vip/ 的返回: {code, msg}
 */
public class VipAccessVo {
	/**
	 * There are no getters, so only whether parsing succeeds is visible to callers.
	 */
	private String code;
	private String msg;
}
