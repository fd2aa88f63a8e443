/*
 * Carries a blocked user's portrait address and name, and can pass through an Android Parcel.
 * writeToParcel writes the two strings in a fixed order, and the Parcel constructor, reached
 * through CREATOR, reads them back in that same order.
 */
package com.velsanix.ecup.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @ClassName: BlockListBean
 */

public class BlockListBean implements Parcelable {
	private String userPortiartUri;
	private String userNameStr;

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

	public BlockListBean() {
		super();
	}

	/**
	 * Reads portrait then name; this order must stay in step with writeToParcel, or the two values
	 * come back swapped.
	 */
	public BlockListBean(Parcel in) {
		userPortiartUri = in.readString();
		userNameStr = in.readString();
	}

	public BlockListBean(String userPortiartUri, String userNameStr) {
		super();
		this.userPortiartUri = userPortiartUri;
		this.userNameStr = userNameStr;
	}

	@Override
	public int describeContents() {
		// Zero tells Android that the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flag) {
		// Write order must match the reads in the Parcel constructor.
		dest.writeString(userPortiartUri);
		dest.writeString(userNameStr);
	}

	/**
	 * Android looks up this static field by name when it rebuilds the object from a parcel;
	 * newArray sizes the arrays used for typed array reads.
	 */
	public static final Creator<BlockListBean> CREATOR = new Creator<BlockListBean>() {

		@Override
		public BlockListBean createFromParcel(Parcel source) {
			return new BlockListBean(source);
		}

		@Override
		public BlockListBean[] newArray(int size) {
			return new BlockListBean[size];
		}
	};

}
