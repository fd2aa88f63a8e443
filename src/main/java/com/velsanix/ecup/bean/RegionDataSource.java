/*
 * Wraps a list of FirstRegionItem entries with a getter, a setter and two constructors.
 */
package com.velsanix.ecup.bean;

import java.util.List;

/**
 * 地区的数据源
 */
public class RegionDataSource {
    /**
     * list : []
     */

    private List<FirstRegionItem> list ;

    public List<FirstRegionItem> getList() {
        return list;
    }

    public void setList(List<FirstRegionItem> list) {
        this.list = list;
    }

    public RegionDataSource(List<FirstRegionItem> list) {
        this.list = list;
    }

    public RegionDataSource() {
    }

    @Override
    public String toString() {
        // Concatenating with "" turns a null list into the text "null" instead of throwing.
        return getList()+"";
    }
}
