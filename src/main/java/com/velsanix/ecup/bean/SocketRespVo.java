/*
 * Models a reply with code, method, msg and seq strings plus two nested objects, DataVo and
 * DebugVo, which each hold a method and a punish string. The outer object builds both nested
 * objects up front, so getData() or getDebug() on a freshly constructed instance returns an empty
 * object rather than null.
 */
package com.velsanix.ecup.bean;

public class SocketRespVo {
    private String code;
    private String method;
    private String msg;
    private String seq;
    /**
     * Stays non-null unless setData or setDebug is given null; a caller replacing these objects
     * takes over that rule.
     */
    private DataVo data = new DataVo();
    private DebugVo debug = new DebugVo();

    public SocketRespVo.DebugVo getDebug() {
        return debug;
    }

    public void setDebug(SocketRespVo.DebugVo debug) {
        this.debug = debug;
    }

    public DataVo getData() {
        return data;
    }

    public void setData(DataVo data) {
        this.data = data;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getSeq() {
        return seq;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }

    public static class DataVo{
        private String method;
        private String punish;

        public String getPunish() {
            return punish;
        }

        public void setPunish(String punish) {
            this.punish = punish;
        }

        public String getMethod() {
            return method;
        }

        public void setMethod(String method) {
            this.method = method;
        }

        public DataVo(String method, String punish) {
            this.method = method;
            this.punish = punish;
        }

        public DataVo(){

        }

        @Override
        public String toString() {
            return getMethod()+"--"+getPunish();
        }
    }

    public static class DebugVo{
        private String punish;

        public String getPunish() {
            return punish;
        }

        public void setPunish(String punish) {
            this.punish = punish;
        }

        public String getMethod() {
            return method;
        }

        public void setMethod(String method) {
            this.method = method;
        }

        /**
         * Declared after the accessors that use it; Java allows this, since field order in a class
         * does not affect access.
         */
        private String method;

        /**
         * Sets only method, leaving punish null.
         */
        public DebugVo(String method) {
            this.method = method;

        }

        public DebugVo(){

        }

        @Override
        public String toString() {
            return getMethod()+"--"+getPunish();
        }
    }

    @Override
    public String toString() {
        // Leaves out data and debug, so their values must be read through getData and getDebug;
        // for example code 0, method m, msg ok and seq 1 print as 0--m--ok--1.
        return getCode()+"--"+getMethod()+"--"+getMsg()+"--"+getSeq();
    }


}
