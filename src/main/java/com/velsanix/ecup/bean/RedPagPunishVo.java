/*
 * Carries a method name and a seq string with a DataVo of token, punish and serial. It has the
 * same top-level layout as RedGameDrinkPunishVo, with serial added to its DataVo, and toString
 * joins the levels with "--".
 */
package com.velsanix.ecup.bean;

public class RedPagPunishVo {

    /**
     * method : redGameGetPunish
     * seq : 006_1441956584
     * data : {"token":...,"punish":"11","serial":"345"}
     */

    private String method;
    private String seq;
    /**
     * Stays null until setData or the three-argument constructor supplies it.
     */
    private DataVo data;

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getSeq() {
        return seq;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }

    public DataVo getData() {
        return data;
    }

    public void setData(DataVo data) {
        this.data = data;
    }

    public RedPagPunishVo() {
    }

    /**
     * Stores method, seq and data as given; a null data prints as "null" in toString.
     */
    public RedPagPunishVo(String method, String seq, DataVo data) {
        this.method = method;
        this.seq = seq;
        this.data = data;
    }

    @Override
    public String toString() {
        return getMethod() + "--" + getSeq() + "--" + getData();
    }

    public static class DataVo {
        /**
         * punish : 11
         * serial : 345
         */

        private String token;
        private String punish;
        /**
         * serial is a String, like "345" in the sample, so numeric comparison needs parsing first.
         */
        private String serial;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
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

        /**
         * Takes token, punish and serial in the same order that toString prints them.
         */
        public DataVo(String token, String punish, String serial) {
            this.token = token;
            this.punish = punish;
            this.serial = serial;
        }

        /**
         * Leaves all three fields null.
         */
        public DataVo() {
        }

        @Override
        public String toString() {
            return getToken()+"--"+getPunish()+"--"+getSerial();
        }
    }
}
