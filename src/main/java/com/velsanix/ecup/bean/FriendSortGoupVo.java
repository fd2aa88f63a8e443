/*
 * Mutable holder that pairs a group heading (name) with the friends listed under it; its setters
 * let callers build groups locally.
 */
package com.velsanix.ecup.bean;

import java.util.ArrayList;

/**
 * 按首字母分组的好友
 */
public class FriendSortGoupVo {
	private String name;
	private ArrayList<FriendListItemVo> item;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<FriendListItemVo> getItem() {
		return item;
	}

	public void setItem(ArrayList<FriendListItemVo> item) {
		this.item = item;
	}
}
