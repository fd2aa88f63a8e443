/*
 * Models a recent-visitors response: a status code and message, a DebugVo with the token and the
 * offset and limit paging values, and a DataVo whose info list holds one VisitorVo per visitor.
 * Every scalar is a String, including sex and the visit time, so values such as "-13:56" are
 * stored as given. Each level's toString joins its fields with "--" and nests the lower levels'
 * output.
 */
package com.velsanix.ecup.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取最近访问者
 */
public class RecentVisitVo {

    /**
     * code : 1000
     * msg : ok
     * debug : {"token":...}
     * data : {"info":[{"avatar":"06","visit_time":"-13:56","sex":"0"},{"avatar":"07","visit_time":"-13:52","sex":"1"}]}
     */

    private String code;
    private String msg;
    private DebugVo debug;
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

    public DebugVo getDebug() {
        return debug;
    }

    public void setDebug(DebugVo debug) {
        this.debug = debug;
    }

    public DataVo getData() {
        return data;
    }

    public void setData(DataVo data) {
        this.data = data;
    }

    /**
     * Arguments go straight into the fields; a null debug or data is kept and later prints as
     * "null" in toString.
     */
    public RecentVisitVo(String code, String msg, DebugVo debug, DataVo data) {
        this.code = code;
        this.msg = msg;
        this.debug = debug;
        this.data = data;
    }

    public RecentVisitVo() {
    }

    @Override
    public String toString() {
        return getCode() + "--" + getMsg() + "--" + getDebug() + "--" + getData();
    }

    /**
     * offset and limit are held as Strings, so using them as numbers needs parsing.
     */
    public static class DebugVo {

        private String token;
        private String offset;
        private String limit;

        public String getLimit() {
            return limit;
        }

        public void setLimit(String limit) {
            this.limit = limit;
        }



        public String getOffset() {
            return offset;
        }

        public void setOffset(String offset) {
            this.offset = offset;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        /**
         * Takes limit, offset and token in that order, which differs from the field declaration
         * order. Because all three are Strings, swapped arguments would mix up the values
         * silently.
         */
        public DebugVo(String limit, String offset, String token) {
            this.limit = limit;
            this.offset = offset;
            this.token = token;
        }

        public DebugVo() {
        }

        @Override
        public String toString() {
            return getLimit() + "--" +getOffset()  + "--" + getToken();
        }
    }

    /**
     * start is kept alongside the visitor list but is left out of toString.
     */
    public static class DataVo {
        /**
         * info : [{"avatar":"06","visit_time":"-13:56","sex":"0"},{"avatar":"07","visit_time":"-13:52","sex":"1"}]
         */

        private String start;
        /**
         * Begins as an empty list, so getInfo is non-null until setInfo or the one-argument
         * constructor supplies another value, which may be null.
         */
        private List<VisitorVo> info = new ArrayList<VisitorVo>();

        public DataVo() {
        }

        public DataVo(List<VisitorVo> info) {
            this.info = info;
        }

        public String getStart() {
            return start;
        }

        public void setStart(String start) {
            this.start = start;
        }

        public List<VisitorVo> getInfo() {
            return info;
        }

        public void setInfo(List<VisitorVo> info) {
            this.info = info;
        }

        @Override
        public String toString() {
            // Delegates to the list's toString, so it throws NullPointerException when info has
            // been set to null.
            return getInfo().toString();
        }

        public static class VisitorVo {
            /**
             * avatar : 06
             * visit_time : -13:56
             * sex : 0
             */

            private String avatar;
            private String visit_time;
            private String id;
            private String sex;
            private String nick;

            public String getAvatar() {
                return avatar;
            }

            public void setAvatar(String avatar) {
                this.avatar = avatar;
            }

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getNick() {
                return nick;
            }

            public void setNick(String nick) {
                this.nick = nick;
            }

            public String getSex() {
                return sex;
            }

            public void setSex(String sex) {
                this.sex = sex;
            }

            public String getVisit_time() {
                return visit_time;
            }

            public void setVisit_time(String visit_time) {
                this.visit_time = visit_time;
            }

            /**
             * Parameters run avatar, id, nick, sex, visit_time, an order unlike the field
             * declarations. All are Strings, so a misordered call still compiles.
             */
            public VisitorVo(String avatar, String id, String nick, String sex, String visit_time) {
                this.avatar = avatar;
                this.id = id;
                this.nick = nick;
                this.sex = sex;
                this.visit_time = visit_time;
            }

            /**
             * Leaves every field null; toString then prints "null" for each.
             */
            public VisitorVo() {

            }

            @Override
            public String toString() {
                return getAvatar() + "--" + getId() + "--" + getNick() + "--" + getSex() + "--" + getVisit_time();
            }
        }
    }
}
