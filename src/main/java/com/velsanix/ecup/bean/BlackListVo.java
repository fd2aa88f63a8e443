/*
 * Holds a page of the blacklist reply: a code and message, a data part with the list of blocked
 * users and a start value, and a debug part with its own start and token. Each nested class is a
 * plain holder whose toString joins fields with "--", and the outer toString calls those of data
 * and debug in turn, so one call prints the whole tree.
 */
package com.velsanix.ecup.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 黑名单列表
 */
public class BlackListVo {
	/**
	 * Null until set; the outer toString then prints "null" for it.
	 */
	private DataVo data;
	private String msg;
	private DebugVo debug;
	private String code;

	public DataVo getData() {
		return data;
	}

	public void setData(DataVo data) {
		this.data = data;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public DebugVo getDebug() {
		return debug;
	}

	public void setDebug(DebugVo debug) {
		this.debug = debug;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public BlackListVo(DataVo data, String msg, DebugVo debug, String code) {
		super();
		this.data = data;
		this.msg = msg;
		this.debug = debug;
		this.code = code;
	}

	public BlackListVo() {
		super();
	}

	@Override
	public String toString() {
		// Prints data first and code last: data "[]--0", msg "ok", debug "0--t" and code "200"
		// give "[]--0--ok--0--t--200".
		return getData() + "--" + getMsg() + "--" + getDebug() + "--"
				+ getCode();
	}

	/**
	 * data数据类
	 */

	public static class DataVo {
		/**
		 * Starts as an empty list so a DataVo built with the no-argument constructor prints "[]"
		 * from toString; keep it non-null, since toString calls getInfo().toString() directly.
		 */
		private List<BlackUserVo> info = new ArrayList<BlackUserVo>();
		/**
		 * Held as the text received; nothing in these classes parses or checks it.
		 */
		private String start;

		public DataVo() {
			super();
		}

		/**
		 * Keeps the given list itself, not a copy, so later additions to that list show up in
		 * getInfo.
		 */
		public DataVo(List<BlackUserVo> info, String start) {
			super();
			this.info = info;
			this.start = start;
		}

		public List<BlackUserVo> getInfo() {
			return info;
		}

		public void setInfo(List<BlackUserVo> info) {
			this.info = info;
		}

		public String getStart() {
			return start;
		}

		public void setStart(String start) {
			this.start = start;
		}

		@Override
		public String toString() {
			// The list prints each user through BlackUserVo.toString inside brackets, e.g.
			// "[a--1--n--t]--10".
			return getInfo().toString() + "--" + getStart();
		}

		/**
		 * Info中数据类
		 */

		public static class BlackUserVo {
			/**
			 * Full avatar address, printed first by toString, while avatar_thumb comes last.
			 */
			private String avatar;
			private String avatar_thumb;// 头像列表url
			private String id;
			private String nick;

			public String getAvatar_thumb() {
				return avatar_thumb;
			}

			public void setAvatar_thumb(String avatar_thumb) {
				this.avatar_thumb = avatar_thumb;
			}

			public String getAvatar() {
				return avatar;
			}

			public void setAvatar(String avatar) {
				this.avatar = avatar;
			}

			public String getId() {
				return id;
			}

			public void setId(String id) {
				this.id = id;
			}

			public String getNick() {
				return nick;
			}

			public void setNick(String nick) {
				this.nick = nick;
			}

			/**
			 * Argument order differs from the field order: avatar, id, nick, then avatar_thumb
			 * last.
			 */
			public BlackUserVo(String avatar, String id, String nick,
					String avatar_thumb) {
				super();
				this.avatar = avatar;
				this.avatar_thumb = avatar_thumb;
				this.id = id;
				this.nick = nick;
			}

			public BlackUserVo() {
				super();
			}

			@Override
			public String toString() {
				// An avatar "a", id "1", nick "n" and thumb "t" print as "a--1--n--t".
				return getAvatar() + "--" + getId() + "--" + getNick() + "--"
						+ getAvatar_thumb();
			}

		}
	}

	public static class DebugVo {
		/**
		 * This debug variant carries start instead of the bid used by the add and remove replies.
		 */
		private String start;
		private String token;

		public String getStart() {
			return start;
		}

		public void setStart(String start) {
			this.start = start;
		}

		public String getToken() {
			return token;
		}

		public void setToken(String token) {
			this.token = token;
		}

		public DebugVo(String start, String token) {
			super();
			this.start = start;
			this.token = token;
		}

		public DebugVo() {
			super();
		}

		@Override
		public String toString() {
			return getStart() + "--" + getToken();
		}

	}

}
