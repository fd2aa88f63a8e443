/*
 * Describes one friend entry with portrait, name, a click-record count held as text, and a
 * sortLetters value. The first three strings pass through an Android Parcel in a fixed order,
 * written by writeToParcel and read by the Parcel constructor via CREATOR; sortLetters is set only
 * through its setter.
 */
package com.velsanix.ecup.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @ClassName MyFriendsBean
 * @Description 我的好友
 */
public class MyFriendsBean implements Parcelable {
	private String userPortiartUri;
	private String userNameStr;
	/**
	 * Kept as a string, so counting or comparing happens elsewhere.
	 */
	private String clickRecordCounts;
	/**
	 * No constructor takes it and it is not parcelled, so a copy rebuilt from a parcel has it
	 * null.
	 */
	private String sortLetters;

	public String getUserPortiartUri() {
		return userPortiartUri;
	}

	public void setUserPortiartUri(String userPortiartUri) {
		this.userPortiartUri = userPortiartUri;
	}

	public String getUserNameStr() {
		return userNameStr;
	}

	public void setUserNameStr(String userNameStr) {
		this.userNameStr = userNameStr;
	}

	public String getClickRecordCounts() {
		return clickRecordCounts;
	}

	public void setClickRecordCounts(String clickRecordCounts) {
		this.clickRecordCounts = clickRecordCounts;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public MyFriendsBean() {
		super();
	}

	public MyFriendsBean(String userPortiartUri, String userNameStr,
			String clickRecordCounts) {
		super();
		this.userPortiartUri = userPortiartUri;
		this.userNameStr = userNameStr;
		this.clickRecordCounts = clickRecordCounts;
	}

	/**
	 * Reads portrait, name and count in the order writeToParcel writes them.
	 */
	public MyFriendsBean(Parcel in) {
		userPortiartUri = in.readString();
		userNameStr = in.readString();
		clickRecordCounts = in.readString();

	}

	@Override
	public int describeContents() {
		// Zero means the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flag) {
		// Only these three strings are written; their order must match the Parcel constructor.
		dest.writeString(userPortiartUri);
		dest.writeString(userNameStr);
		dest.writeString(clickRecordCounts);
	}

	/**
	 * Android finds this field by name to rebuild friends from a parcel; newArray supplies sized
	 * arrays.
	 */
	public static final Creator<MyFriendsBean> CREATOR = new Creator<MyFriendsBean>() {

		@Override
		public MyFriendsBean createFromParcel(Parcel source) {
			return new MyFriendsBean(source);
		}

		@Override
		public MyFriendsBean[] newArray(int size) {
			return new MyFriendsBean[size];
		}
	};

}
