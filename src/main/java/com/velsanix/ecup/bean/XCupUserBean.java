package com.velsanix.ecup.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable for a user entry: id, portrait URI, mood text, online flag, distance text and VIP
 * flag.
 */
public class XCupUserBean implements Parcelable {
    private String userId;
    private String userPortiartUri;
    private String userMoodStr;
    private Integer isOnline;
    private String distanceStr;
    private Integer isVip;

    public Integer getIsVip() {
        return isVip;
    }

    public void setIsVip(Integer isVip) {
        this.isVip = isVip;
    }

    public String getUserPortiartUri() {
        return userPortiartUri;
    }

    public void setUserPortiartUri(String userPortiartUri) {
        this.userPortiartUri = userPortiartUri;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserMoodStr() {
        return userMoodStr;
    }

    public void setUserMoodStr(String userMoodStr) {
        this.userMoodStr = userMoodStr;
    }

    public Integer getIsOnline() {
        return isOnline;
    }

    public void setIsOnline(Integer isOnline) {
        this.isOnline = isOnline;
    }

    public String getDistanceStr() {
        return distanceStr;
    }

    public void setDistanceStr(String distanceStr) {
        this.distanceStr = distanceStr;
    }

    public XCupUserBean(){
    }

    /**
     * Reads in the same order writeToParcel writes: three strings, a value, a string, then a
     * value. Any change must be made on both sides.
     */
    public XCupUserBean(Parcel in){
        userId = in.readString();
        userPortiartUri = in.readString();
        userMoodStr = in.readString();
        // Read back as written, so a flag never set stays null.
        isOnline = (Integer) in.readValue(Integer.class.getClassLoader());
        distanceStr = in.readString();
        isVip = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeString(userId);
        dest.writeString(userPortiartUri);
        dest.writeString(userMoodStr);
        // Written as values, so isOnline or isVip that was never set (both null after the
        // no-argument constructor) goes through as null.
        dest.writeValue(isOnline);
        dest.writeString(distanceStr);
        dest.writeValue(isVip);
    }

    public static final Creator<XCupUserBean> CREATOR = new Creator<XCupUserBean>() {
        @Override
        public XCupUserBean createFromParcel(Parcel source) {
            return new XCupUserBean(source);
        }

        @Override
        public XCupUserBean[] newArray(int size) {
            return new XCupUserBean[size];
        }
    };
}
