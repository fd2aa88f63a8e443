package com.velsanix.ecup.bean;

/**
 * 新好友申请的 socket 推送: {code, msg, data{method:"/friend/new/", 好友的字段}}
 */
public class FriendNewVo {
	private String code;
	private String msg;
	/**
	 * Holds the friend's fields directly, with the same shape as a friend list item.
	 */
	private DataVo data;

	public DataVo getData() {
		return data;
	}

	public static class DataVo extends FriendListItemVo {
	}
}
