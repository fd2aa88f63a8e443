/*
 * Region entry with a name and a code that can be passed between Android components as a
 * Parcelable. The Parcel constructor reads the two strings in the same order that writeToParcel
 * writes them, and CREATOR uses that constructor, so the two must change together.
 */
package com.velsanix.ecup.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 三级地区: {name, code}
 */
public class ThridRegionVo implements Parcelable {
	private String name;
	private String code;

	public ThridRegionVo() {
	}

	public ThridRegionVo(Parcel in) {
		name = in.readString();
		code = in.readString();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(code);
	}

	public static final Creator<ThridRegionVo> CREATOR = new Creator<ThridRegionVo>() {
		@Override
		public ThridRegionVo createFromParcel(Parcel source) {
			return new ThridRegionVo(source);
		}

		@Override
		public ThridRegionVo[] newArray(int size) {
			return new ThridRegionVo[size];
		}
	};
}
