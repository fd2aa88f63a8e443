/*
 * Reply that lists a user's photos in two lists, pub and sec, plus the secret_auth flag, all read
 * through DataVo's getters. Only PhotoItem implements Parcelable; the reply and DataVo do not, so
 * single photos or lists of them can be parceled, but the whole reply cannot.
 */
package com.velsanix.ecup.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 用户照片 /user/space/ 的返回: {code, msg, data{pub[], sec[], secret_auth}}；secret_auth 为 true 时可看私密照片
 */
public class UserSpaceVo {
	private String code;
	private String msg;
	private DataVo data;

	public DataVo getData() {
		return data;
	}

	public static class DataVo {
		private ArrayList<PhotoItem> pub;
		private ArrayList<PhotoItem> sec;
		private boolean secret_auth;

		public ArrayList<PhotoItem> getPub() {
			return pub;
		}

		public ArrayList<PhotoItem> getSec() {
			return sec;
		}

		public boolean isSecret_auth() {
			return secret_auth;
		}

		/**
		 * 照片: {pid, url, url_thumb}
		 */
		public static class PhotoItem implements Parcelable {
			private String pid;
			private String url;
			private String url_thumb;

			public PhotoItem() {
			}

			/**
			 * Reads pid, url and url_thumb in exactly the order writeToParcel writes them. All
			 * three are strings, so if either side is reordered the fields are swapped with no
			 * error.
			 */
			public PhotoItem(Parcel in) {
				pid = in.readString();
				url = in.readString();
				url_thumb = in.readString();
			}

			public String getPid() {
				return pid;
			}

			public String getUrl() {
				return url;
			}

			public String getUrl_thumb() {
				return url_thumb;
			}

			@Override
			public int describeContents() {
				return 0;
			}

			@Override
			public void writeToParcel(Parcel dest, int flags) {
				dest.writeString(pid);
				dest.writeString(url);
				dest.writeString(url_thumb);
			}

			/**
			 * Rebuilds items through the Parcel constructor; newArray only sizes the array and
			 * leaves its entries null.
			 */
			public static final Creator<PhotoItem> CREATOR = new Creator<PhotoItem>() {
				@Override
				public PhotoItem createFromParcel(Parcel source) {
					return new PhotoItem(source);
				}

				@Override
				public PhotoItem[] newArray(int size) {
					return new PhotoItem[size];
				}
			};
		}
	}
}
