/*
 * Exposes the join push's code and data.user, the players as GamePlayerVo entries; msg is kept but
 * has no getter.
 */
package com.velsanix.ecup.bean;

import java.util.ArrayList;

/**
 * 抢红包游戏加入的 socket 推送: {code, msg, data{method:"/game/red/join/", user[]}}
 */
public class RedGameJoinResultVo {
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
		private ArrayList<GamePlayerVo> user;

		public ArrayList<GamePlayerVo> getUser() {
			return user;
		}
	}
}
