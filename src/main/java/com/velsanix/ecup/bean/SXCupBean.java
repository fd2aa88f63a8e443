package com.velsanix.ecup.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 摇摇刮刮bean
 */
public class SXCupBean implements Parcelable {

    /**
     * The fields are written to and read from the Parcel in this exact order: three strings, then
     * isVip as a value that may be null.
     */
    private String userPortiartUri;// 用户头像的URI
    private String userNameStr;// 用户用户名
    private String userMoodStr;// 用户签名
    /**
     * A boxed Integer, so it can be null when the bean is built with the empty constructor.
     */
    private Integer isVip;// 是否为VIP 0应该是不是，1是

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

    public String getUserMoodStr() {
        return userMoodStr;
    }

    public void setUserMoodStr(String userMoodStr) {
        this.userMoodStr = userMoodStr;
    }

    public Integer getIsVip() {
        return isVip;
    }

    public void setIsVip(Integer isVip) {
        this.isVip = isVip;
    }

    public SXCupBean() {
    }

    /**
     * Must read the fields in the same order writeToParcel writes them.
     */
    public SXCupBean(Parcel in) {
        this.userPortiartUri = in.readString();
        this.userNameStr = in.readString();
        this.userMoodStr = in.readString();
        // Read back as written, so a bean without a VIP value stays null.
        this.isVip = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeString(userPortiartUri);
        dest.writeString(userNameStr);
        dest.writeString(userMoodStr);
        dest.writeValue(isVip);
    }

    /**
     * Required by Parcelable so the system can rebuild beans, and arrays of beans, from a Parcel.
     */
    public static final Creator<SXCupBean> CREATOR = new Creator<SXCupBean>() {
        @Override
        public SXCupBean createFromParcel(Parcel source) {
            return new SXCupBean(source);
        }

        @Override
        public SXCupBean[] newArray(int size) {
            return new SXCupBean[size];
        }
    };
}
