package com.velsanix.ecup.bean;

/**
 * 好友列表 /friend/list/ 的返回: {code, msg, data{new[], old[]}}
 */
public class FriendListVo {
	private String code;
	private String msg;
	private FriendListDataVo data;

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	/**
	 * Holds the new and old friend lists. Null when the response has no data.
	 */
	public FriendListDataVo getData() {
		return data;
	}
}
