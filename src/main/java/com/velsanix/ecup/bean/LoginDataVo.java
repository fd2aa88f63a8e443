/*
 * Read-only view of the login data: every field has a getter and none has a setter, so its values
 * come only from the parsed response. Field names keep the JSON keys as they are, hence
 * getAvatar_name.
 */
package com.velsanix.ecup.bean;

import java.util.ArrayList;

/**
 * 登录返回的 data: {token, uid, phone, avatar, avatar_name, nick, todo[]}；todo 非空时需先填写个人信息
 */
public class LoginDataVo {
	private String token;
	private String uid;
	private String phone;
	private String avatar;
	private String avatar_name;
	private String nick;
	private ArrayList<String> todo;

	public String getToken() {
		return token;
	}

	public String getUid() {
		return uid;
	}

	public String getPhone() {
		return phone;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getAvatar_name() {
		return avatar_name;
	}

	public String getNick() {
		return nick;
	}

	public ArrayList<String> getTodo() {
		return todo;
	}
}
