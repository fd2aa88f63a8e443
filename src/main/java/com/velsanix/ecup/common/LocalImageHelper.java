/*
 * Keeps the app-wide list of photos picked in the album, reached through a singleton created on
 * first use. Callers change the list from getCheckedItems directly, since there is no add or clear
 * method. Each LocalFile carries the original and thumbnail URIs, an orientation and a pid, and
 * can be parceled.
 */
package com.velsanix.ecup.common;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地图片：相册里已选中的图片
 */
public class LocalImageHelper {

	private static LocalImageHelper instance;

	private final List<LocalFile> checkedItems = new ArrayList<LocalFile>();

	private LocalImageHelper() {
	}

	/**
	 * 建立共用的实例（已建过则不变）
	 */
	public static void init(Context context) {
		getInstance();
	}

	public static LocalImageHelper getInstance() {
		// Created on the first call; later calls return the same object, so every caller shares
		// one checked list.
		if (instance == null) {
			instance = new LocalImageHelper();
		}
		return instance;
	}

	/**
	 * @return 相册里选中的图片
	 */
	public List<LocalFile> getCheckedItems() {
		// Returns the live list, not a copy, so any addition or removal by a caller changes the
		// shared selection seen everywhere else.
		return checkedItems;
	}

	/**
	 * 一张图片：原图和缩略图的 uri、拍照旋转角度、服务器上的图片 id
	 */
	public static class LocalFile implements Parcelable {
		private String originalUri;
		private String thumbnailUri;
		private int orientation;
		private String pid;

		public LocalFile() {
		}

		/**
		 * Reads the four fields in writeToParcel's order; orientation is an int, so moving it
		 * would make the following strings read wrongly.
		 */
		public LocalFile(Parcel in) {
			originalUri = in.readString();
			thumbnailUri = in.readString();
			orientation = in.readInt();
			pid = in.readString();
		}

		public String getOriginalUri() {
			return originalUri;
		}

		public void setOriginalUri(String originalUri) {
			this.originalUri = originalUri;
		}

		public String getThumbnailUri() {
			return thumbnailUri;
		}

		public void setThumbnailUri(String thumbnailUri) {
			this.thumbnailUri = thumbnailUri;
		}

		public int getOrientation() {
			return orientation;
		}

		public void setOrientation(int orientation) {
			this.orientation = orientation;
		}

		public String getPid() {
			return pid;
		}

		public void setPid(String pid) {
			this.pid = pid;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(originalUri);
			dest.writeString(thumbnailUri);
			dest.writeInt(orientation);
			dest.writeString(pid);
		}

		public static final Creator<LocalFile> CREATOR = new Creator<LocalFile>() {
			@Override
			public LocalFile createFromParcel(Parcel in) {
				return new LocalFile(in);
			}

			@Override
			public LocalFile[] newArray(int size) {
				return new LocalFile[size];
			}
		};
	}
}
