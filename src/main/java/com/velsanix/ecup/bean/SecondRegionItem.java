/*
 * Holds a named, coded entry together with its list of ThridRegionVo children, and lets Android
 * pass it between components as a Parcelable. writeToParcel flattens the list, name and code in
 * that order, and the Parcel constructor reads them back in the same order. CREATOR calls that
 * constructor when the system rebuilds the object.
 */
package com.velsanix.ecup.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class SecondRegionItem implements Parcelable {
    /**
     * Starts as an empty list because the Parcel constructor fills this existing list in place
     * rather than assigning a new one.
     */
    private List<ThridRegionVo> sub = new ArrayList<ThridRegionVo>();
    private String name;
    private String code;

    public SecondRegionItem() {

    }

    public SecondRegionItem(Parcel in) {
        in.readTypedList(sub,ThridRegionVo.CREATOR);
        name = in.readString();
        code = in.readString();
    }

    public SecondRegionItem(List<ThridRegionVo> sub, String name, String code) {
        this.sub = sub;
        this.name = name;
        this.code = code;
    }

    public List<ThridRegionVo> getSub() {
        return sub;
    }

    public void setSub(List<ThridRegionVo> sub) {
        this.sub = sub;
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

    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return getSub()+"--"+getName()+"--"+getCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in the same order as the reads in the Parcel constructor; any field added here
        // needs a matching read there.
        dest.writeTypedList(sub);
        dest.writeString(name);
        dest.writeString(code);
    }


    public static final Creator<SecondRegionItem> CREATOR = new Creator<SecondRegionItem>() {
        @Override
        public SecondRegionItem createFromParcel(Parcel source) {
            return new SecondRegionItem(source);
        }

        @Override
        public SecondRegionItem[] newArray(int size) {
            return new SecondRegionItem[size];
        }
    };
}
