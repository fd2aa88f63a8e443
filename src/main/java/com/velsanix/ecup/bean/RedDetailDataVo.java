/*
 * Carries a list of RedItemVo entries, an int field me and a RedVo summary, exposed through plain
 * getters and setters.
 */
package com.velsanix.ecup.bean;

import java.util.ArrayList;

/**
 * 获取红包开暗后的总共红包列表数据源
 */
public class RedDetailDataVo {
    /**
     * list : []
     * me : -1
     * red : {"bean":"10","num":"1","type":"1" ,"gold":"1"} type 1 冰钻 2 金币 3天赐
     * 以及一组红包的详细数据
     */

    private ArrayList<RedItemVo> list;
    private int me = -1;//me==-1 说明还没有领取
    private RedVo red;

    /**
     * Leaves list and red null and keeps me at its initializer value of -1.
     */
    public RedDetailDataVo() {
    }

    /**
     * Overwrites the -1 default of me with whatever value is passed.
     */
    public RedDetailDataVo(ArrayList<RedItemVo> list, int me, RedVo red) {
        this.list = list;
        this.me = me;
        this.red = red;
    }

    public ArrayList<RedItemVo> getList() {
        return list;
    }

    public void setList(ArrayList<RedItemVo> list) {
        this.list = list;
    }

    public int getMe() {
        return me;
    }

    public void setMe(int me) {
        this.me = me;
    }

    public RedVo getRed() {
        return red;
    }

    public void setRed(RedVo red) {
        this.red = red;
    }

}
