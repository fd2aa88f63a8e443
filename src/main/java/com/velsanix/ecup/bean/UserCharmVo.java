/*
 * Models a reply made of code and msg strings, a DataVo of five strings (invite, charm, bean, id,
 * phone) and a DebugVo. Getters and setters pass values through unchanged, and the no-argument
 * constructor leaves data and debug null, so callers must check them before reading nested fields.
 */
package com.velsanix.ecup.bean;

public class UserCharmVo {

    private DataVo data;
    private String msg;
    private DebugVo debug;
    private String code;

    public DataVo getData() {
        return data;
    }

    public void setData(DataVo data) {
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

    public UserCharmVo(DataVo data, String msg, DebugVo debug, String code) {
        this.data = data;
        this.msg = msg;
        this.debug = debug;
        this.code = code;
    }

    public UserCharmVo() {
    }

    @Override
    public String toString() {
        // Nested DataVo prints through its own toString, but DebugVo has none, so it prints in the
        // default class-name-and-hash form; null parts print as "null".
        return getData()+"--"+getMsg()+"--"+getDebug()+"--"+getCode();
    }

    public static class DataVo{
        private String invite;
        private String charm;
        private String bean;
        private String id;
        private String phone;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getInvite() {
            return invite;
        }

        public void setInvite(String invite) {
            this.invite = invite;
        }

        public String getCharm() {
            return charm;
        }

        public void setCharm(String charm) {
            this.charm = charm;
        }

        public String getBean() {
            return bean;
        }

        public void setBean(String bean) {
            this.bean = bean;
        }

        public DataVo() {
        }

        public DataVo(String invite, String charm, String bean, String id, String phone) {
            this.invite = invite;
            this.charm = charm;
            this.bean = bean;
            this.id = id;
            this.phone = phone;
        }

        @Override
        public String toString() {
            // Joins the five fields in declaration order, e.g. invite--charm--bean--id--phone,
            // with "null" for any unset one.
            return getInvite()+"--"+getCharm()+"--"+getBean()+"--"+getId()+"--"+getPhone();
        }
    }

    /**
     * Has only a private token with no accessor or constructor, so nothing outside this class can
     * read or set it through its methods.
     */
    public static class DebugVo{
        private String token;
    }
}
