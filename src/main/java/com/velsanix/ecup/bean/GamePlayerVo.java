/*
 * Describes a game player by avatar, avatar name, thumbnail, id and nick, and can be passed
 * through an Android Parcel. writeToParcel writes all five strings and the Parcel constructor,
 * reached through CREATOR, reads them back in the same order.
 */
package com.velsanix.ecup.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**游戏玩家
 * @ClassName GamePlayerVo
 */

public class GamePlayerVo implements Parcelable {
	private String avatar;
	private String avatar_name;
	private String avatar_thumb;
	private String id;
	private String nick;

	public String getAvatar_thumb() {
		return avatar_thumb;
	}

	public void setAvatar_thumb(String avatar_thumb) {
		this.avatar_thumb = avatar_thumb;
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

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	/**
	 * Read order avatar, avatar_name, avatar_thumb, id, nick must stay identical to writeToParcel.
	 */
	public GamePlayerVo(Parcel in) {
		super();
		this.avatar = in.readString();
		this.avatar_name = in.readString();
		this.avatar_thumb = in.readString();
		this.id = in.readString();
		this.nick = in.readString();
	}

	/**
	 * Takes no thumbnail argument; call setAvatar_thumb afterwards when a thumbnail is needed.
	 */
	public GamePlayerVo(String avatar, String avatar_name, String id, String nick) {
		super();
		this.avatar = avatar;
		this.avatar_name = avatar_name;
		this.avatar_thumb = avatar_thumb;
		this.id = id;
		this.nick = nick;
	}

	public GamePlayerVo() {
		super();
	}

	@Override
	public String toString() {
		// With avatar "a", name "n", no thumbnail, id "9" and nick "k" this prints
		// "a--n--null--9--k".
		return getAvatar() + "--" + getAvatar_name() + "--" + getAvatar_thumb()
				+ "--" + getId() + "--" + getNick();
	}

	@Override
	public int describeContents() {
		// Zero means no file descriptors are in the parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Field order here is the parcel layout the Parcel constructor depends on.
		dest.writeString(avatar);
		dest.writeString(avatar_name);
		dest.writeString(avatar_thumb);
		dest.writeString(id);
		dest.writeString(nick);
	}

	/**
	 * Android finds this field by name to rebuild players from a parcel; newArray gives arrays of
	 * the asked size.
	 */
	public static final Creator<GamePlayerVo> CREATOR = new Creator<GamePlayerVo>() {

		@Override
		public GamePlayerVo createFromParcel(Parcel source) {
			return new GamePlayerVo(source);
		}

		@Override
		public GamePlayerVo[] newArray(int size) {
			return new GamePlayerVo[size];
		}
	};

}
