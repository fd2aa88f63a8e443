/*
 * Describes a club entry, with name, address, background URI, an activated-user count and a list
 * of string maps, and lets Android pass it between components as a Parcelable. writeToParcel
 * writes the list, name, address, count and background URI in that order, and the Parcel
 * constructor reads them back in the same order. CREATOR calls that constructor when the system
 * rebuilds the object.
 */
package com.velsanix.ecup.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class XCupClubListBean implements Parcelable {

    /**
     * Starts empty so the Parcel constructor has an existing list to fill with readList.
     */
    private ArrayList<Map<String, String>> cupActivatedList = new ArrayList<>();
    private String xcupNameStr;
    private String xcupAddressStr;
    private Integer activatedUserCount;
    private String xcupBackgroundUri;

    public XCupClubListBean() {
    }

    public XCupClubListBean(Parcel in){
        // Fills the existing list, using this class's loader to resolve the element classes the
        // list was written with.
        in.readList(cupActivatedList, XCupClubListBean.class.getClassLoader());
        xcupNameStr = in.readString();
        xcupAddressStr = in.readString();
        // Read back as written, so a count never set stays null.
        activatedUserCount = (Integer) in.readValue(Integer.class.getClassLoader());
        xcupBackgroundUri = in.readString();
    }

    public String getXcupBackgroundUri() {
        return xcupBackgroundUri;
    }

    public void setXcupBackgroundUri(String xcupBackgroundUri) {
        this.xcupBackgroundUri = xcupBackgroundUri;
    }

    /**
     * Accepts an ArrayList while the getter returns it as a List; the field keeps whatever list is
     * passed, without a copy.
     */
    public void setCupActivatedList(ArrayList<Map<String, String>> cupActivatedList) {
        this.cupActivatedList = cupActivatedList;
    }

    /**
     * Returns the stored list itself, so changes made by the caller change this bean.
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
        // Written as a value, so a count that was never set (null after the no-argument
        // constructor) goes through as null.
        dest.writeValue(activatedUserCount);
        dest.writeString(xcupBackgroundUri);
    }

    public static final Creator<XCupClubListBean> CREATOR = new Creator<XCupClubListBean>() {
        @Override
        public XCupClubListBean createFromParcel(Parcel source) {
            return new XCupClubListBean(source);
        }

        @Override
        public XCupClubListBean[] newArray(int size) {
            return new XCupClubListBean[size];
        }
    };
}
