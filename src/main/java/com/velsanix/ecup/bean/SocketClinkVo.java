/*
 * Carries a seq, a method name and a nested DataVo of three strings (token, fs, ts) as a plain
 * mutable object with getters, setters and an all-fields constructor. Nothing here validates or
 * converts the values, and the no-argument constructors leave every field null.
 */
package com.velsanix.ecup.bean;

public class SocketClinkVo {
    private String seq;
    private String method;
    private DataVo data;

    public String getSeq() {
        return seq;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public DataVo getData() {
        return data;
    }

    public void setData(DataVo data) {
        this.data = data;
    }

    public SocketClinkVo(){

    }

    public SocketClinkVo(String seq, String method, DataVo data) {
        this.seq = seq;
        this.method = method;
        this.data = data;
    }

    /**
     * Static nested, so it can be created without an outer SocketClinkVo and set on any instance
     * through setData.
     */
    public static class DataVo{
        private String token;
        private String fs;
        private String ts;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getFs() {
            return fs;
        }

        public void setFs(String fs) {
            this.fs = fs;
        }

        public String getTs() {
            return ts;
        }

        public void setTs(String ts) {
            this.ts = ts;
        }

        public DataVo(String token, String fs, String ts) {
            this.token = token;
            this.fs = fs;
            this.ts = ts;

        }

        public DataVo(){

        }

        @Override
        public String toString() {
            return getToken()+"--"+getFs()+"--"+getTs();
        }
    }

    @Override
    public String toString() {
        // String concatenation calls DataVo.toString, giving for example
        // seq--method--token--fs--ts; a null data prints as "null".
        return getSeq()+"--"+getMethod()+"--"+getData();
    }
}
