/*
 * Holds one recent visitor's portrait URI, user name, visit-time text and an int gender code, and
 * makes it Parcelable so Android can pass it between components in a Bundle or Intent.
 * writeToParcel and the Parcel constructor handle the fields in the same fixed order, and CREATOR
 * lets the platform rebuild instances from a Parcel.
 */
package com.velsanix.ecup.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 最近访客bean
 */
public class RecentVisitBean implements Parcelable {

    private String userPortiartUri;// 用户头像的URI
    private String userNameStr;// 用户用户名
    private String recentVisitTimeStr;// 最近访问的时间
    private int recentVisitGender;// 用户性别 0-男 1-女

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

    public String getRecentVisitTimeStr() {
        return recentVisitTimeStr;
    }

    public void setRecentVisitTimeStr(String recentVisitTimeStr) {
        this.recentVisitTimeStr = recentVisitTimeStr;
    }

    public int getRecentVisitGender() {
        return recentVisitGender;
    }

    public void setRecentVisitGender(int recentVisitGender) {
        this.recentVisitGender = recentVisitGender;
    }

    /**
     * Leaves the strings null and the gender at 0.
     */
    public RecentVisitBean() {

    }

    public RecentVisitBean(String userPortiartUri, String userNameStr, String recentVisitTimeStr,
            int recentVisitGender) {
        this.userPortiartUri = userPortiartUri;
        this.userNameStr = userNameStr;
        this.recentVisitTimeStr = recentVisitTimeStr;
        this.recentVisitGender = recentVisitGender;
    }

    /**
     * Must read in exactly the order writeToParcel writes: three strings, then the int. Reordering
     * either side shifts every later value.
     */
    public RecentVisitBean(Parcel in) {
        userPortiartUri = in.readString();
        userNameStr = in.readString();
        recentVisitTimeStr = in.readString();
        recentVisitGender = in.readInt();
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the flattened form holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userPortiartUri);
        dest.writeString(userNameStr);
        dest.writeString(recentVisitTimeStr);
        dest.writeInt(recentVisitGender);
    }

    /**
     * Android looks up this static field by name when unparceling; newArray supplies typed arrays
     * for parcelled lists.
     */
    public static final Creator<RecentVisitBean> CREATOR = new Creator<RecentVisitBean>() {
        @Override
        public RecentVisitBean createFromParcel(Parcel source) {
            return new RecentVisitBean(source);
        }

        @Override
        public RecentVisitBean[] newArray(int size) {
            return new RecentVisitBean[size];
        }
    };
}
