/*
 * Maps a paged toast-record reply. The top level wraps a data object holding the record list and
 * the paging start. Each record offers only getters for its ids, user nick and avatar, bar name,
 * time and count.
 */
package com.velsanix.ecup.bean;

import java.util.List;

/**
 * 碰杯记录 /cup/toastlist/ 的返回: {code, msg, data{info[], start}}，start 为下一页的起点
 */
public class CupClickRecordVo {
	private String code;
	private String msg;
	private DataVo data;

	public DataVo getData() {
		return data;
	}

	public static class DataVo {
		private List<CupClickVo> info;
		private String start;

		public List<CupClickVo> getInfo() {
			return info;
		}

		public String getStart() {
			return start;
		}

		/**
		 * Every field, num and updated included, is a String, so readers must parse numbers or
		 * times themselves.
		 */
		public static class CupClickVo {
			private String id;
			private String tid;
			private String uid;
			private String avatar_thumb;
			private String nick;
			private String updated;
			private String bar_name;
			private String num;

			public String getId() {
				return id;
			}

			public String getTid() {
				return tid;
			}

			public String getUid() {
				return uid;
			}

			public String getAvatar_thumb() {
				return avatar_thumb;
			}

			public String getNick() {
				return nick;
			}

			public String getUpdated() {
				return updated;
			}

			public String getBar_name() {
				return bar_name;
			}

			public String getNum() {
				return num;
			}
		}
	}
}
