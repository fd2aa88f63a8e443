package com.velsanix.ecup.bean;

/**
 * 豆包详情 /red/detail/ 的返回: {code, msg, data{list[], me, red}}
 */
public class RedDetailVo {
	private String code;
	private String msg;
	/**
	 * Null when the response has no data object, so check code first.
	 */
	private RedDetailDataVo data;

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public RedDetailDataVo getData() {
		return data;
	}
}
