package com.velsanix.ecup.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Parcelable for a cup venue: activated entries as string maps, name, address, user count and
 * background URI.
 */
public class XCupClubListBean implements Parcelable {

    private ArrayList<Map<String, String>> cupActivatedList = new ArrayList<>();
    private String xcupNameStr;
    private String xcupAddressStr;
    private Integer activatedUserCount;
    private String xcupBackgroundUri;

    public XCupClubListBean() {
    }

    /**
     * Reads fields in the same order writeToParcel writes them.
     */
    public XCupClubListBean(Parcel in){
        // readList fills the existing list, so it relies on the field initializer having created
        // it.
        in.readList(cupActivatedList, XCupClubListBean.class.getClassLoader());
        xcupNameStr = in.readString();
        xcupAddressStr = in.readString();
        // readInt always gives a value, so a parcel-restored activatedUserCount is never null.
        activatedUserCount = in.readInt();
        xcupBackgroundUri = in.readString();
    }

    public String getXcupBackgroundUri() {
        return xcupBackgroundUri;
    }

    public void setXcupBackgroundUri(String xcupBackgroundUri) {
        this.xcupBackgroundUri = xcupBackgroundUri;
    }

    public void setCupActivatedList(ArrayList<Map<String, String>> cupActivatedList) {
        this.cupActivatedList = cupActivatedList;
    }

    /**
     * Returns the live list, so changes a caller makes to it alter this bean.
     */
    public List<Map<String,String >> getCupActivatedList() {
        return cupActivatedList;
    }

    public String getXcupNameStr() {
        return xcupNameStr;
    }

    public void setXcupNameStr(String xcupNameStr) {
        this.xcupNameStr = xcupNameStr;
    }

    public String getXcupAddressStr() {
        return xcupAddressStr;
    }

    public void setXcupAddressStr(String xcupAddressStr) {
        this.xcupAddressStr = xcupAddressStr;
    }

    public Integer getActivatedUserCount() {
        return activatedUserCount;
    }

    public void setActivatedUserCount(Integer activatedUserCount) {
        this.activatedUserCount = activatedUserCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeList(this.cupActivatedList);
        dest.writeString(xcupNameStr);
        dest.writeString(xcupAddressStr);
        // Auto-unboxing throws NullPointerException if activatedUserCount is null, as it is after
        // the no-argument constructor until setActivatedUserCount is called.
        dest.writeInt(activatedUserCount);
        dest.writeString(xcupBackgroundUri);
    }
}
