/*
 * Holds the two friend lists of a friend-list reply, mapped from its data part.
 */
package com.velsanix.ecup.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 包含第二层数据的data
 */
public class FriendListDataVo {

	/**
	 * The JSON key is "new", a reserved word in Java, so Gson maps it onto newFriend through this
	 * annotation.
	 */
	@SerializedName("new")
	private ArrayList<FriendListItemVo> newFriend;
	/**
	 * Filled from the key "old" by the field name itself, and null when the reply omits it.
	 */
	private ArrayList<FriendListItemVo> old;

	public FriendListDataVo() {
		super();
	}

	public FriendListDataVo(ArrayList<FriendListItemVo> newFriend,
			ArrayList<FriendListItemVo> old) {
		super();
		this.newFriend = newFriend;
		this.old = old;
	}

	public ArrayList<FriendListItemVo> getNewFriend() {
		return newFriend;
	}

	public void setNewFriend(ArrayList<FriendListItemVo> newFriend) {
		this.newFriend = newFriend;
	}

	public ArrayList<FriendListItemVo> getOld() {
		return old;
	}

	public void setOld(ArrayList<FriendListItemVo> old) {
		this.old = old;
	}

}
