/*
 * Holds a live-room ranking response. The top level keeps the status code, the message, a DataVo
 * payload and a DebugVo, and the nested types mirror the nested objects of the sample in the class
 * comment. DataVo carries the UserVo entries, an int field me and a RedPagVo summary; every other
 * value is kept as a String. UserVo is Comparable, so a list of entries can be sorted by bean
 * count, highest first. Each toString joins its fields with "--".
 */
package com.velsanix.ecup.bean;

import java.util.ArrayList;

/**
 * @Description: 直播间的排行榜就Vo
 * //目前仅仅数据源
 */

public class RankBangVo {
    /*
       {   "code":"1000",
        "data":{"list":[   {"avatar":"01",//头像ID
                    "avatar_name":"portrait6",//头像url
                    "bean":"0",  //用户冰钻的数量
                    "created":"2015-08-17 17:41:01"}], "me":-1,
            "red":{"bean":"13", "num":"1", "type":"3"}},  //type 1 冰钻 2 金币 3 天赐  bean 13 表示红包垛的冰钻总数
        "debug":{ "serial":"6140"}
            "msg":"请求成功"
    }*/
    private DataVo data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }


    private String code;


    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    private String msg;

    public DataVo getData() {
        return data;
    }

    public void setData(DataVo data) {
        this.data = data;
    }

    public DebugVo getDebug() {
        return debug;
    }

    public void setDebug(DebugVo debug) {
        this.debug = debug;
    }

    private DebugVo debug;

    @Override
    public String toString() {
        // Each part goes through String concatenation, so an unset field shows as "null", and data
        // and debug expand through their own toString methods.
        return getCode() + "--" + getData() + "--" + getDebug() + "--" + getMsg();
    }

    public static class DataVo {
        /**
         * Starts as an empty list, so getList returns a non-null list until setList replaces it,
         * possibly with null.
         */
        private ArrayList<UserVo> list = new ArrayList<UserVo>();

        public ArrayList<UserVo> getList() {
            return list;
        }

        public void setList(ArrayList<UserVo> list) {
            this.list = list;
        }

        public int getMe() {
            return me;
        }

        public void setMe(int me) {
            this.me = me;
        }

        public RedPagVo getRed() {
            return red;
        }

        public void setRed(RedPagVo red) {
            this.red = red;
        }

        /**
         * Defaults to 0 when no value is set; the sample response carries -1 here.
         */
        private int me;

        private RedPagVo red;
        @Override
        public String toString() {
            // Shows the list through ArrayList.toString, which prints each UserVo with its own
            // toString inside brackets.
            return getList() + "--" + getMe() + "--" + getRed();
        }

    }

    public static class RedPagVo {
        private String bean;

        public String getBean() {
            return bean;
        }

        public void setBean(String bean) {
            this.bean = bean;
        }

        public String getNum() {
            return num;
        }

        public void setNum(String num) {
            this.num = num;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }


        private String num;
        //2 表示金币垛的红包
        private String type;

        public RedPagVo(String bean, String num, String type) {
            this.bean = bean;
            this.num = num;
            this.type = type;
        }

        /**
         * Leaves bean, num and type null until the setters run.
         */
        public RedPagVo() {
        }

        @Override
        public String toString() {
            return getBean() + "--" + getNum() + "--" + getType();
        }
    }


    public static class DebugVo {
        /**
         * serial : 6140
         */

        private String serial;

        private String token;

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

        public DebugVo(String serial, String token) {
            this.serial = serial;
            this.token = token;
        }

        public DebugVo() {
        }

        @Override
        public String toString() {
            return getSerial() + "--" + getToken();
        }
    }

    /**
     * One ranked user; all values are Strings, and compareTo parses bean to order users.
     */
    public static class UserVo implements Comparable<UserVo> {
        /**
         * avatar : 01
         * avatar_name : portrait6
         * bean : 0
         * created : 2015-08-17 17:41:01
         */

        private String avatar;
        private String avatar_name;
        private String bean;
        private String created;
        private String nick;
        private String uid;

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getAvatar_name() {
            return avatar_name;
        }

        public void setAvatar_name(String avatar_name) {
            this.avatar_name = avatar_name;
        }

        public String getBean() {
            return bean;
        }

        public void setBean(String bean) {
            this.bean = bean;
        }

        public String getCreated() {
            return created;
        }

        public void setCreated(String created) {
            this.created = created;
        }

        public String getNick() {
            return nick;
        }

        public void setNick(String nick) {
            this.nick = nick;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public UserVo(String avatar, String avatar_name, String bean, String created, String nick, String uid) {
            this.avatar = avatar;
            this.avatar_name = avatar_name;
            this.bean = bean;
            this.created = created;
            this.nick = nick;
            this.uid = uid;
        }

        /**
         * Leaves every field null, so compareTo treats this user as equal to any other.
         */
        public UserVo() {
        }

        @Override
        public String toString() {
            return getAvatar() + "--" + getAvatar_name() + "--" + getBean() + "--" + getCreated() + "--" + getNick() + "--" + getUid();
        }

        /**
         * Orders by bean in descending numeric order. For example, with this.bean "13" and the
         * other "0", 13 > 0 gives -1, so Collections.sort places this user first. The result stays
         * 0 when either value fails to parse, which includes a null bean, so such pairs count as
         * equal after the stack trace is printed.
         */
        @Override
        public int compareTo(UserVo mUserVo) {
            // This initial 0 is the value returned when parsing fails.
            int ret = 0;
            try {
                // Integer.parseInt accepts only a plain decimal int; a value with a decimal point,
                // with spaces or beyond the int range throws NumberFormatException.
                int thisBean = Integer.parseInt(this.getBean());
                int otherBean = Integer.parseInt(mUserVo.getBean());
                if (thisBean > otherBean) {
                    ret = -1;
                } else if (thisBean < otherBean) {
                    ret = 1;
                } else {
                    ret = 0;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            return ret;
        }
    }
}
