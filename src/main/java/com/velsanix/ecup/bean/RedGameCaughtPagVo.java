/*
 * Models the reply after a ring-toss throw is uploaded: top-level code, method, msg and seq
 * strings, plus a DebugVo with its own method, punish, seq, serial and token. Both levels repeat
 * method and seq, and the sample carries different values at each level, so reading from the right
 * level matters. toString chains the top level with the DebugVo output, each field separated by
 * "--".
 */
package com.velsanix.ecup.bean;

/**
 * 套圈游戏上传成功后 返回得 数据结构体
 */
public class RedGameCaughtPagVo  {

    /**
     * code : 0
     * method : throwGame
     * msg : 命中,获得惩罚
     * seq : 1442049232615
     * debug : {"method":"inCaught","punish":"30","seq":"6470","serial":"6470","token":...}
     */

    private String code;
    private String method;
    private String msg;
    private String seq;
    /**
     * Stays null when unset, and getDebug does not create one, so reading punish through it needs
     * a null check.
     */
    private DebugVo debug;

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

    public DebugVo getDebug() {
        return debug;
    }

    public void setDebug(DebugVo debug) {
        this.debug = debug;
    }

    public RedGameCaughtPagVo() {
    }

    /**
     * Takes fields in the order code, method, msg, seq, debug; the four Strings can be swapped
     * without a compile error.
     */
    public RedGameCaughtPagVo(String code, String method, String msg, String seq, DebugVo debug) {
        this.code = code;
        this.method = method;
        this.msg = msg;
        this.seq = seq;
        this.debug = debug;
    }

    @Override
    public String toString() {
        return getCode() + "--" + getMethod() + "--" + getMsg() + "--" + getSeq() + "--" + getDebug();
    }

    public static class DebugVo {

        /**
         * method : inCaught
         * punish : 30
         * seq : 6470
         * serial : 6470
         */

        private String method;
        private String punish;//惩罚
        private String seq;
        /**
         * serial is kept separately from seq, even though the sample gives both the same value.
         */
        private String serial;
        private String token;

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

        public String getSeq() {
            return seq;
        }

        public void setSeq(String seq) {
            this.seq = seq;
        }

        public String getSerial() {
            return serial;
        }

        public void setSerial(String serial) {
            this.serial = serial;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        /**
         * Arguments run method, punish, seq, serial, token. punish stays a String such as "30" in
         * the sample, so numeric use needs parsing.
         */
        public DebugVo(String method, String punish, String seq, String serial, String token) {
            this.method = method;
            this.punish = punish;
            this.seq = seq;
            this.serial = serial;
            this.token = token;
        }

        public DebugVo() {
        }

        @Override
        public String toString() {
            // token is joined last; a null field prints as "null".
            return getMethod() + "--" + getPunish() + "--" + getSeq() + "--" + getSerial() + "--" + getToken();
        }
    }
}
