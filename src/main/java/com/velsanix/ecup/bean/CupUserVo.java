/*
 * Maps an online-users reply whose data holds the user list, the bar name and the total. The total
 * is kept as a String.
 */
package com.velsanix.ecup.bean;

import java.util.List;

/**
 * 酒吧在线用户 /bar/online/ 的返回: {code, msg, data{user[], bar_name, total}}；用户的字段同 UserInfoVo 的 info
 */
public class CupUserVo {
	private String code;
	private String msg;
	private DataVo data;

	public DataVo getData() {
		return data;
	}

	public static class DataVo {
		private List<UserVo> user;
		private String bar_name;
		private String total;

		public List<UserVo> getUser() {
			return user;
		}

		public String getBar_name() {
			return bar_name;
		}

		public String getTotal() {
			return total;
		}
	}

	/**
	 * Adds no members, so each user has exactly the fields of UserInfoVo.DataVo.DataInfoVo.
	 */
	public static class UserVo extends UserInfoVo.DataVo.DataInfoVo {
	}
}
