/*
 * Models a reply with code and msg strings and a DebugVo carrying mood and token strings, as a
 * plain holder with getters, setters and all-fields constructors; nothing is validated or
 * converted.
 */
package com.velsanix.ecup.bean;

public class UserMoodVo {
    private String code;
    /**
     * Null after the no-argument constructor; toString then prints it as "null".
     */
    private DebugVo debug;
    private String msg;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public DebugVo getDebug() {
        return debug;
    }

    public void setDebug(DebugVo debug) {
        this.debug = debug;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public UserMoodVo() {
    }

    public UserMoodVo(String code, DebugVo debug, String msg) {
        this.code = code;
        this.debug = debug;
        this.msg = msg;
    }

    @Override
    public String toString() {
        // Prints code, then the DebugVo as mood--token, then msg, e.g. 0--happy--abc--ok.
        return getCode()+"--"+getDebug()+"--"+getMsg();
    }

    public static class DebugVo{
        private String mood;
        private String token;

        public String getMood() {
            return mood;
        }

        public void setMood(String mood) {
            this.mood = mood;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        /**
         * Sets both strings as given; either may be null.
         */
        public DebugVo(String mood, String token) {
            this.mood = mood;
            this.token = token;
        }

        public DebugVo() {
        }

        @Override
        public String toString() {
            return getMood()+"--"+getToken();
        }
    }
}
