/*
 * Ranking push whose data.score list holds ScoreVo entries in rank order, so index 0 is first
 * place. Only ScoreVo implements Parcelable, and its Parcel constructor and writeToParcel must
 * keep uid, nick and val in the same order.
 */
package com.velsanix.ecup.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 碰杯游戏排名的 socket 推送: {code, msg, data{method:"/game/hit/ranking/", score[]}}，score 按名次排列
 */
public class WineGamePointResultVo {
	private String code;
	private String msg;
	private DataVo data;

	public String getCode() {
		return code;
	}

	public DataVo getData() {
		return data;
	}

	public static class DataVo {
		private ArrayList<ScoreVo> score;

		public ArrayList<ScoreVo> getScore() {
			return score;
		}
	}

	/**
	 * 得分: {uid, nick, val}
	 */
	public static class ScoreVo implements Parcelable {
		private String uid;
		private String nick;
		/**
		 * The score arrives as a string, so parse it before comparing; in text order "9" sorts
		 * after "10".
		 */
		private String val;

		public ScoreVo() {
		}

		/**
		 * Reads the three strings in writeToParcel's order; a mismatch would swap fields with no
		 * error, because all of them are strings.
		 */
		public ScoreVo(Parcel in) {
			uid = in.readString();
			nick = in.readString();
			val = in.readString();
		}

		public String getUid() {
			return uid;
		}

		public String getNick() {
			return nick;
		}

		public String getVal() {
			return val;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(uid);
			dest.writeString(nick);
			dest.writeString(val);
		}

		public static final Creator<ScoreVo> CREATOR = new Creator<ScoreVo>() {
			@Override
			public ScoreVo createFromParcel(Parcel source) {
				return new ScoreVo(source);
			}

			@Override
			public ScoreVo[] newArray(int size) {
				return new ScoreVo[size];
			}
		};
	}
}
