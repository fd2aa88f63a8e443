/*
 * Describes one click-record entry, with the user's portrait and name and the time, location and
 * count of the record, all kept as strings. The object can travel through an Android Parcel:
 * writeToParcel writes the five strings in field order and the Parcel constructor, reached through
 * CREATOR, reads them back in that order.
 */
package com.velsanix.ecup.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @ClassName ClickRecordBean
 * @Description 点击记录bean
 */
public class ClickRecordBean implements Parcelable {
	private String userPortiartUri;
	private String userNameStr;
	/**
	 * Time, location and count stay as text, so any formatting or arithmetic happens outside this
	 * class.
	 */
	private String clickRecordTimeStr;
	private String clickRecordLocationStr;
	private String clickRecordCountStr;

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

	public String getClickRecordTimeStr() {
		return clickRecordTimeStr;
	}

	public void setClickRecordTimeStr(String clickRecordTimeStr) {
		this.clickRecordTimeStr = clickRecordTimeStr;
	}

	public String getClickRecordLocationStr() {
		return clickRecordLocationStr;
	}

	public void setClickRecordLocationStr(String clickRecordLocationStr) {
		this.clickRecordLocationStr = clickRecordLocationStr;
	}

	public String getClickRecordCountStr() {
		return clickRecordCountStr;
	}

	public void setClickRecordCountStr(String clickRecordCountStr) {
		this.clickRecordCountStr = clickRecordCountStr;
	}

	public ClickRecordBean() {
		super();
	}

	/**
	 * Arguments follow the field order: portrait, name, time, location, count.
	 */
	public ClickRecordBean(String userPortiartUri, String userNameStr,
			String clickRecordTimeStr, String clickRecordLocationStr,
			String clickRecordCountStr) {
		super();
		this.userPortiartUri = userPortiartUri;
		this.userNameStr = userNameStr;
		this.clickRecordTimeStr = clickRecordTimeStr;
		this.clickRecordLocationStr = clickRecordLocationStr;
		this.clickRecordCountStr = clickRecordCountStr;
	}

	/**
	 * Reads the five strings in the order writeToParcel wrote them; adding a field means adding it
	 * at the same place in both methods, or every later value shifts by one.
	 */
	public ClickRecordBean(Parcel in) {
		userPortiartUri = in.readString();
		userNameStr = in.readString();
		clickRecordTimeStr = in.readString();
		clickRecordLocationStr = in.readString();
		clickRecordCountStr = in.readString();
	}

	@Override
	public int describeContents() {
		// Zero means the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flag) {
		// Order here fixes the parcel layout that the Parcel constructor expects.
		dest.writeString(userPortiartUri);
		dest.writeString(userNameStr);
		dest.writeString(clickRecordTimeStr);
		dest.writeString(clickRecordLocationStr);
		dest.writeString(clickRecordCountStr);

	}

	/**
	 * Android finds this static field by name to rebuild entries from a parcel; newArray supplies
	 * arrays of the requested size.
	 */
	public static final Creator<ClickRecordBean> CREATOR = new Creator<ClickRecordBean>() {

		@Override
		public ClickRecordBean createFromParcel(Parcel source) {
			return new ClickRecordBean(source);
		}

		@Override
		public ClickRecordBean[] newArray(int size) {
			return new ClickRecordBean[size];
		}
	};

}
