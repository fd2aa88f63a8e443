/*
 * Holds a region response: a RegionDataSource payload, msg and code strings, and a DebugVo.
 * toString prints data, msg, debug and code joined by "--".
 */
package com.velsanix.ecup.bean;

/**
 * 地区的总的数据结构
 */
public class RegionVo {
    /**
     * data : {"list":[]}
     * msg : ok
     * debug :
     * code : 1000
     */

    private RegionDataSource data;
    private String msg;
    private DebugVo debug;
    private String code;

    public RegionDataSource getData() {
        return data;
    }

    public void setData(RegionDataSource data) {
        this.data = data;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DebugVo getDebug() {
        return debug;
    }

    public void setDebug(DebugVo debug) {
        this.debug = debug;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public RegionVo() {

    }

    /**
     * Stores the four arguments unchanged; code is the last parameter, after debug.
     */
    public RegionVo(RegionDataSource data, String msg, DebugVo debug, String code) {
        this.data = data;
        this.msg = msg;
        this.debug = debug;
        this.code = code;
    }

    @Override
    public String toString() {
       return getData()+"--"+getMsg()+"--"+getDebug()+"--"+getCode();
    }

    /**
     * DebugVo has no fields, so it holds no debug values and prints through the default
     * Object.toString.
     */
    public static class DebugVo {
    }
}
