/*
 * Carries a method name, a seq string and a DataVo holding a token and a punish value; toString
 * joins them with "--" into one line.
 */
package com.velsanix.ecup.bean;

public class RedGameDrinkPunishVo  {


    /**
     * method : redGameGetPunish
     * seq : 85095_1441958251
     * data : {"token":...,"punish":"31"}
     */

    private String method;
    private String seq;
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

    public RedGameDrinkPunishVo() {
    }

    /**
     * Arguments run method, seq, data; a null data is kept and prints as "null".
     */
    public RedGameDrinkPunishVo(String method, String seq, DataVo data) {
        this.method = method;
        this.seq = seq;
        this.data = data;
    }

    @Override
    public String toString() {
        return getMethod() + "--" + getSeq()+"--"+  getData();
    }

    public static class DataVo {
        /**
         * punish : 31
         */

        private String token;
        /**
         * punish is a String, as in the sample value "31", so numeric use needs parsing.
         */
        private String punish;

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

        /**
         * Takes token before punish; both are Strings, so swapping them still compiles.
         */
        public DataVo(String token, String punish) {
            this.token = token;
            this.punish = punish;
        }

        public DataVo() {
        }

        @Override
        public String toString() {
            // Prints token first, matching the constructor order.
            return getToken()+"--"+getPunish();
        }
    }
}
