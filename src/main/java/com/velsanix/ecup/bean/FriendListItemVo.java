/*
 * Holds one friend's server fields plus two client fields. Each sits behind a plain getter and
 * setter that stores any value, null included, without checks.
 */
package com.velsanix.ecup.bean;

/**
 * 好友: {id, nick, avatar, avatar_thumb, avatar_name, phone, intro, pin}；firstSpell 和 select 由客户端排序和选择时填写
 */
public class FriendListItemVo {
	private String id;
	private String nick;
	private String avatar;
	private String avatar_thumb;
	private String avatar_name;
	private String phone;
	private String intro;
	private String pin;
	/**
	 * Null until setFirstSpell is called, because the server fields do not include it.
	 */
	private String firstSpell;
	/**
	 * Defaults to false, so every new item starts unselected.
	 */
	private boolean select;

	public String getId() {
		return id;
	}

	/**
	 * The setters overwrite freely, so the same object can be refilled or edited after parsing.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getAvatar_thumb() {
		return avatar_thumb;
	}

	public void setAvatar_thumb(String avatar_thumb) {
		this.avatar_thumb = avatar_thumb;
	}

	public String getAvatar_name() {
		return avatar_name;
	}

	public void setAvatar_name(String avatar_name) {
		this.avatar_name = avatar_name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getPin() {
		return pin;
	}

	public void setPin(String pin) {
		this.pin = pin;
	}

	public String getFirstSpell() {
		return firstSpell;
	}

	public void setFirstSpell(String firstSpell) {
		this.firstSpell = firstSpell;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
