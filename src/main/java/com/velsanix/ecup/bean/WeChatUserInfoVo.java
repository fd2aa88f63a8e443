/*
 * Read-only profile fields. sex is kept as a String, so callers compare it as text, not as a
 * number.
 */
package com.velsanix.ecup.bean;

/**
 * 微信用户信息 (sns/userinfo): {nickname, sex, headimgurl}
 */
public class WeChatUserInfoVo {
	private String nickname;
	private String sex;
	private String headimgurl;

	public String getNickname() {
		return nickname;
	}

	public String getSex() {
		return sex;
	}

	public String getHeadimgurl() {
		return headimgurl;
	}
}
