/*
 * Keeps the logged-in user's session state in one shared instance: login name and password fields,
 * profile fields, game player lists, friend lists and a cache of stranger profiles. getDefault
 * creates the instance on first use and returns it afterwards, so every caller reads and writes
 * the same fields; FindValueById, for one, reads the friend list and stranger cache from it to
 * resolve names and avatars.
 */
package com.velsanix.ecup.common;

import com.velsanix.ecup.bean.FriendListItemVo;
import com.velsanix.ecup.bean.GamePlayerVo;
import com.velsanix.ecup.bean.LoginDataVo;
import com.velsanix.ecup.bean.UserInfoVo;
import com.velsanix.ecup.bean.WineGameJoinVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SessionVo {

	/**
	 * Created lazily by getDefault and never reset by this class, so stored values stay until a
	 * setter overwrites them or the process ends.
	 */
	private static SessionVo session = null;

	/**
	 * mUid and uid are separate fields with separate accessors; setting one does not change the
	 * other.
	 */
	private String mUid;
	private String uid;
	private String LoginName;// 用户名
	private String LoginPass;// 密码
	private String roleIdentify;// 标识

	private String token; // token
	private String phone;
	private String nick; // 昵称
	private String avatar; // 头像地址
	private String roleParam;
	private String avatar_thumb;// 用户头像缩略图
	private String avatar_name;

	private LoginDataVo data; // 数据

	private ArrayList<WineGameJoinVo.UserJoinVo> userList; // 所有用户

	/**
	 * Starts as "" while the other strings start as null, so callers get an empty name rather than
	 * null before any set.
	 */
	private String discussionName = "";// 会话名称

	/**
	 * The list setters store the caller's list reference, so later changes to that list are
	 * visible through the getters.
	 */
	private ArrayList<FriendListItemVo> newFriend;
	private ArrayList<FriendListItemVo> oldFriend; // 好友列表
	private List<GamePlayerVo> mUserList;
	
	/**
	 * Keyed by user id; adding the same id again replaces the earlier entry, and getStranger
	 * returns null for an unknown id, which FindValueById relies on to pick its fallback.
	 */
	private Map<String, UserInfoVo> strangerMap = new HashMap<String, UserInfoVo>();
	

	public static SessionVo getDefault() {
		if (session == null) {
			session = new SessionVo();
		}
		return session;
	}

	public String getRoleParam() {
		return roleParam;
	}

	public void setRoleParam(String roleParam) {
		this.roleParam = roleParam;
	}

	public String getRoleIdentify() {
		return roleIdentify;
	}

	public void setRoleIdentify(String roleIdentify) {
		this.roleIdentify = roleIdentify;
	}

	public List<GamePlayerVo> getmUserList() {
		return mUserList;
	}

	public void setmUserList(List<GamePlayerVo> mUserList) {
		this.mUserList = mUserList;
	}

	public String getAvatar_thumb() {
		return avatar_thumb;
	}

	public void setAvatar_thumb(String avatar_thumb) {
		this.avatar_thumb = avatar_thumb;
	}

	public String getmUid() {
		return mUid;
	}

	public void setmUid(String mUid) {
		this.mUid = mUid;
	}

	public String getLoginName() {
		return LoginName;
	}

	public void setLoginName(String loginName) {
		this.LoginName = loginName;
	}

	public String getLoginPass() {
		return LoginPass;
	}

	public void setLoginPass(String loginPass) {
		this.LoginPass = loginPass;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public LoginDataVo getData() {
		return data;
	}

	public void setData(LoginDataVo data) {
		this.data = data;
	}

	public ArrayList<WineGameJoinVo.UserJoinVo> getUserList() {
		return userList;
	}

	public void setUserList(ArrayList<WineGameJoinVo.UserJoinVo> userList) {
		this.userList = userList;
	}

	public String getDiscussionName() {
		return discussionName;
	}

	public void setDiscussionName(String discussionName) {
		this.discussionName = discussionName;
	}

	
	public ArrayList<FriendListItemVo> getNewFriend() {
		return newFriend;
	}

	public void setNewFriend(ArrayList<FriendListItemVo> newFriend) {
		this.newFriend = newFriend;
	}

	public ArrayList<FriendListItemVo> getOldFriend() {
		return oldFriend;
	}

	public void setOldFriend(ArrayList<FriendListItemVo> old) {
		this.oldFriend = old;
	}
	
	public void addStranger(String userId, UserInfoVo stranger) {
		strangerMap.put(userId, stranger);
	}
	
	public UserInfoVo getStranger(String userId) {
		return strangerMap.get(userId);
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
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

}
