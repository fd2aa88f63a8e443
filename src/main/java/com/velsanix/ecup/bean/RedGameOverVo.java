/*
 * Holds a method name, a seq string and a DataVo that wraps only a token. It is built through the
 * no-argument or the all-fields constructor and printed by toString as "method--seq--token".
 */
package com.velsanix.ecup.bean;

/**
 * close游戏的Vo
 */
public class RedGameOverVo  {

    /**
     * method : kRedGameover
     * seq : 4618_1441882521
     * data : {"token":...}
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

    public RedGameOverVo() {
    }

    public RedGameOverVo(String method, String seq, DataVo data) {
        this.method = method;
        this.seq = seq;
        this.data = data;
    }

    @Override
    public String toString() {
        // A null data prints as "null", and a DataVo with a null token also yields "null" here
        // through string concatenation.
        return getMethod() + "--" + getSeq() + "--" + getData();
    }

    public static class DataVo {

        private String token;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public DataVo(String token) {
            this.token = token;
        }

        public DataVo() {
        }

        @Override
        public String toString() {
            // Returns the token itself, so this toString returns null rather than text when the
            // token is unset.
            return getToken();
        }
    }
}
