/*
 * Reply listing users: data.info holds StarVo entries, which reuse UserInfoVo's user fields
 * unchanged, and start and sex come back beside the list as strings.
 */
package com.velsanix.ecup.bean;

import java.util.List;

/**
 * 附近的人 /star/all/、/user/find/ 的返回: {code, msg, data{info[], start, sex}}；用户的字段同 UserInfoVo 的 info
 */
public class XCupUserVo {
	private String code;
	private String msg;
	private DataVo data;

	public DataVo getData() {
		return data;
	}

	public static class DataVo {
		private List<StarVo> info;
		private String start;
		private String sex;

		public List<StarVo> getInfo() {
			return info;
		}

		public String getStart() {
			return start;
		}

		public String getSex() {
			return sex;
		}
	}

	public static class StarVo extends UserInfoVo.DataVo.DataInfoVo {
	}
}
