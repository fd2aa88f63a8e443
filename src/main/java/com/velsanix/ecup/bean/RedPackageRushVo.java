/*
 * Models the response to a click: a code and msg string plus a DataVo holding method, punish,
 * serial and v, all as Strings. Only these four data fields are stored, so any other key in a
 * response has no place here. toString prints the top level and then the DataVo, each field
 * separated by "--".
 */
package com.velsanix.ecup.bean;

/**
 * 定义点击的响应数据结构体
 */
public class RedPackageRushVo {

    /**
     * code : 0
     * msg : ok
     * data : {"method":"punish","spunish":0,"punish":"15","serial":7197,"v":0}
     */

    private String code;
    private String msg;
    private DataVo data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DataVo getData() {
        return data;
    }

    public void setData(DataVo data) {
        this.data = data;
    }

    public RedPackageRushVo() {
    }

    /**
     * Arguments run code, msg, data and are stored unchanged.
     */
    public RedPackageRushVo(String code, String msg, DataVo data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    @Override
    public String toString() {
        return getCode() + "--" + getMsg() + "--" + getData();
    }

    public static class DataVo {
        /**
         * method : punish
         * spunish : 0
         * punish : 15
         * serial : 7197
         * v : 0
         */

        private String method;
        private String punish;
        private String serial;
        /**
         * v is kept as a String, such as "0" in the sample, and nothing here interprets it.
         */
        private String v;

        public String getMethod() {
            return method;
        }

        public void setMethod(String method) {
            this.method = method;
        }

        public String getPunish() {
            return punish;
        }

        public void setPunish(String punish) {
            this.punish = punish;
        }

        public String getSerial() {
            return serial;
        }

        public void setSerial(String serial) {
            this.serial = serial;
        }

        public String getV() {
            return v;
        }

        public void setV(String v) {
            this.v = v;
        }

        /**
         * Parameter order is method, punish, serial, v. All four are Strings, so a swap compiles
         * but mislabels the values.
         */
        public DataVo(String method, String punish, String serial, String v) {
            this.method = method;
            this.punish = punish;
            this.serial = serial;
            this.v = v;
        }

        public DataVo() {
        }

        @Override
        public String toString() {
            // Fields print in constructor order; unset ones appear as "null".
            return getMethod() + "--" + getPunish() + "--" + getSerial() + "--" + getV();
        }
    }
}
