/*
 * Describes one entry of the user's own exploration list: portrait, user name, date, location and
 * a sortLetters value. Only the first four strings go through the Android Parcel, written and read
 * back in the same order; sortLetters is set only by the five-argument constructor or its setter.
 */
package com.velsanix.ecup.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @ClassName ExplorerMineBean
 * @Description 我的探险
 */
public class ExplorerMineBean implements Parcelable {
	private String userPortiartIcon;
	/**
	 * Holds the user name text, despite the view-like name.
	 */
	private String usernameTv;
	private String explorerMineDateStr;
	private String explorerMineLocateStr;
	/**
	 * Not written to the parcel, so a copy rebuilt through CREATOR has it null.
	 */
	private String sortLetters;

	public String getUserPortiartIcon() {
		return userPortiartIcon;
	}

	public void setUserPortiartIcon(String userPortiartIcon) {
		this.userPortiartIcon = userPortiartIcon;
	}

	public String getUsernameTv() {
		return usernameTv;
	}

	public void setUsernameTv(String usernameTv) {
		this.usernameTv = usernameTv;
	}

	public String getExplorerMineDateStr() {
		return explorerMineDateStr;
	}

	public void setExplorerMineDateStr(String explorerMineDateStr) {
		this.explorerMineDateStr = explorerMineDateStr;
	}

	public String getExplorerMineLocateStr() {
		return explorerMineLocateStr;
	}

	public void setExplorerMineLocateStr(String explorerMineLocateStr) {
		this.explorerMineLocateStr = explorerMineLocateStr;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public ExplorerMineBean() {
		super();
	}

	/**
	 * Leaves sortLetters null; use the five-argument constructor or setSortLetters when it is
	 * needed.
	 */
	public ExplorerMineBean(String userPortiartIcon, String usernameTv,
			String explorerMineDateStr, String explorerMineLocateStr) {
		super();
		this.userPortiartIcon = userPortiartIcon;
		this.usernameTv = usernameTv;
		this.explorerMineDateStr = explorerMineDateStr;
		this.explorerMineLocateStr = explorerMineLocateStr;
	}

	/**
	 * Same as the four-argument form plus sortLetters as the last argument.
	 */
	public ExplorerMineBean(String userPortiartIcon, String usernameTv,
			String explorerMineDateStr, String explorerMineLocateStr,
			String sortLetters) {
		super();
		this.userPortiartIcon = userPortiartIcon;
		this.usernameTv = usernameTv;
		this.explorerMineDateStr = explorerMineDateStr;
		this.explorerMineLocateStr = explorerMineLocateStr;
		this.sortLetters = sortLetters;
	}

	/**
	 * Reads portrait, name, date and location in that order and leaves sortLetters unset.
	 */
	public ExplorerMineBean(Parcel in) {
		userPortiartIcon = in.readString();
		usernameTv = in.readString();
		explorerMineDateStr = in.readString();
		explorerMineLocateStr = in.readString();

	}

	@Override
	public int describeContents() {
		// Zero means the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flag) {
		// Writes four strings in the order the Parcel constructor reads them; sortLetters is not
		// included.
		dest.writeString(userPortiartIcon);
		dest.writeString(usernameTv);
		dest.writeString(explorerMineDateStr);
		dest.writeString(explorerMineLocateStr);

	}

	/**
	 * Android looks up this field by name to recreate entries from a parcel.
	 */
	public static final Creator<ExplorerMineBean> CREATOR = new Creator<ExplorerMineBean>() {

		@Override
		public ExplorerMineBean createFromParcel(Parcel source) {
			return new ExplorerMineBean(source);
		}

		@Override
		public ExplorerMineBean[] newArray(int size) {
			return new ExplorerMineBean[size];
		}
	};

}
