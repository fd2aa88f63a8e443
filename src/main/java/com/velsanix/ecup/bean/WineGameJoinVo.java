/*
 * Join push exposing code and a DataVo that holds the joined players and run. Player entries use
 * UserJoinVo, a GamePlayerVo subclass that adds nothing.
 */
package com.velsanix.ecup.bean;

import java.util.ArrayList;

/**
 * 碰杯游戏加入的 socket 推送: {code, msg, data{method:"/game/hit/join/", user[], run}}；run 为发起人
 */
public class WineGameJoinVo {
	private String code;
	private String msg;
	private DataVo data;

	public String getCode() {
		return code;
	}

	public DataVo getData() {
		return data;
	}

	public static class DataVo {
		private ArrayList<UserJoinVo> user;
		private String run;

		public ArrayList<UserJoinVo> getUser() {
			return user;
		}

		public String getRun() {
			return run;
		}
	}

	public static class UserJoinVo extends GamePlayerVo {
	}
}
