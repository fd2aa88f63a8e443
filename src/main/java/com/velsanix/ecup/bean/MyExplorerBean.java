/*
 * Describes one exploration entry with the user's portrait, name, time, location and an integer
 * status. The Parcel constructor reads the four strings and then the status in the order
 * writeToParcel writes them, and CREATOR is the hook Android uses to call it.
 */
package com.velsanix.ecup.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @ClassName MyExplorerBean
 * @Description 我的探险
 */
public class MyExplorerBean implements Parcelable {
	private String userPortiartUri;
	private String userNameStr;
	private String myExplorerTimeStr;
	private String myExplorerLocationStr;
	/**
	 * Boxed Integer, so it may be null in memory, but the parcel stores it as a plain int.
	 */
	private Integer myExplorerStatusInt;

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

	public String getMyExplorerTimeStr() {
		return myExplorerTimeStr;
	}

	public void setMyExplorerTimeStr(String myExplorerTimeStr) {
		this.myExplorerTimeStr = myExplorerTimeStr;
	}

	public String getMyExplorerLocationStr() {
		return myExplorerLocationStr;
	}

	public void setMyExplorerLocationStr(String myExplorerLocationStr) {
		this.myExplorerLocationStr = myExplorerLocationStr;
	}

	public Integer getMyExplorerStatusInt() {
		return myExplorerStatusInt;
	}

	public void setMyExplorerStatusInt(Integer myExplorerStatusInt) {
		this.myExplorerStatusInt = myExplorerStatusInt;
	}

	public MyExplorerBean() {
		super();
	}

	/**
	 * Arguments follow the field order, with the status last.
	 */
	public MyExplorerBean(String userPortiartUri, String userNameStr,
			String myExplorerTimeStr, String myExplorerLocationStr,
			Integer myExplorerStatusInt) {
		super();
		this.userPortiartUri = userPortiartUri;
		this.userNameStr = userNameStr;
		this.myExplorerTimeStr = myExplorerTimeStr;
		this.myExplorerLocationStr = myExplorerLocationStr;
		this.myExplorerStatusInt = myExplorerStatusInt;
	}

	/**
	 * readInt returns a primitive that is boxed into the Integer field, so an unparcelled copy
	 * always has a status.
	 */
	public MyExplorerBean(Parcel in) {
		userPortiartUri = in.readString();
		userNameStr = in.readString();
		myExplorerTimeStr = in.readString();
		myExplorerLocationStr = in.readString();
		myExplorerStatusInt = in.readInt();
	}

	@Override
	public int describeContents() {
		// Zero means the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flag) {
		dest.writeString(userPortiartUri);
		dest.writeString(userNameStr);
		dest.writeString(myExplorerTimeStr);
		dest.writeString(myExplorerLocationStr);
		// writeInt unboxes the status, so it must be non-null before the object is parcelled, or a
		// NullPointerException is thrown.
		dest.writeInt(myExplorerStatusInt);

	}

	/**
	 * Android looks up this field by name to recreate entries from a parcel.
	 */
	public static final Creator<MyExplorerBean> CREATOR = new Creator<MyExplorerBean>() {

		@Override
		public MyExplorerBean createFromParcel(Parcel source) {
			return new MyExplorerBean(source);
		}

		@Override
		public MyExplorerBean[] newArray(int size) {
			return new MyExplorerBean[size];
		}
	};

}
