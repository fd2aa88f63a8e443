/*
 * Models a user reply whose data wraps one DataInfoVo of twenty-four profile strings, alongside
 * msg and code strings and a DebugVo holding uid and token. Values flow in through setters or the
 * all-fields constructors and out through getters without any parsing, so every field,
 * numeric-looking ones included, stays a String. The outer object owns a single DataVo, which owns
 * a single DataInfoVo; reaching a profile field means walking getData().getInfo() and checking
 * each step for null, since no constructor here creates the nested objects.
 */
package com.velsanix.ecup.bean;

public class UserInfoVo {
    /**
     * Null until set by a setter or the four-argument constructor; nothing creates a default
     * DataVo here.
     */
    private DataVo data;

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

    /**
     * Declared below the accessors that use them; Java permits this, so moving them changes
     * nothing.
     */
    private String msg;
    private DebugVo debug;
    private String code;

    /**
     * Stores the given objects as they are, without copying, so later changes made through the
     * passed DataVo or DebugVo show up in this reply.
     */
    public UserInfoVo(DataVo data, String msg, DebugVo debug, String code) {
        this.data = data;
        this.msg = msg;
        this.debug = debug;
        this.code = code;
    }

    /**
     * Leaves data, msg, debug and code all null, so getData().getInfo() throws a
     * NullPointerException until setData is called.
     */
    public UserInfoVo() {
    }

    @Override
    public String toString() {
        // A null data (after the no-argument constructor, or a reply without data) prints as
        // "null". DebugVo has no toString, so it prints the default Object form.
        return getData()+"--"+getMsg()+"--"+getDebug()+"--"+getCode();
    }

    /**
     * Adds one level between the reply and the profile, so profile fields are reached as
     * getData().getInfo().
     */
    public static class DataVo{
        private DataInfoVo info;

        public DataInfoVo getInfo() {
            return info;
        }

        public void setInfo(DataInfoVo info) {
            this.info = info;
        }

        /**
         * Stores the given info as is; passing null gives the same state as the no-argument
         * constructor.
         */
        public DataVo(DataInfoVo info) {
            this.info = info;
        }

        public DataVo() {
        }

        @Override
        public String toString() {
            // A null info (after the no-argument constructor) prints as "null".
            return String.valueOf(getInfo());
        }

        /**
         * Keeps every profile value as a String, including ones such as age, level and distance
         * that look numeric, so callers parse them where needed and must handle null or
         * non-numeric text.
         */
        public static class DataInfoVo{
            private String birthday;
            private String sex;
            private String phone;
            private String hobby;
            private String career;
            private String avatar;
            private String intro;
            /**
             * Underscore names such as avatar_name are kept in the field and in the accessors
             * (getAvatar_name), so renaming one means renaming its getter and setter too.
             */
            private String avatar_name;
            private String backdrop;
            private String sign;
            private String id;
            private String charm;
            private String level;
            private String area;
            private String nick;
            private String age;
            private String bar;
            private String bar_name;
            private String distance;
            private String mood;
            private String msgid;
            private String backdrop_name;
            private String revenue;
            private String avatar_thumb;

            /**
             * Accessors run in a different order from the fields, starting with avatar_thumb,
             * bar_name, distance, mood and msgid; the order has no effect on behavior.
             */
            public String getAvatar_thumb() {
                return avatar_thumb;
            }

            public void setAvatar_thumb(String avatar_thumb) {
                this.avatar_thumb = avatar_thumb;
            }

            public String getBar_name() {
                return bar_name;
            }

            public void setBar_name(String bar_name) {
                this.bar_name = bar_name;
            }

            public String getDistance() {
                return distance;
            }

            public void setDistance(String distance) {
                this.distance = distance;
            }

            public String getMood() {
                return mood;
            }

            public void setMood(String mood) {
                this.mood = mood;
            }

            public String getMsgid() {
                return msgid;
            }

            public void setMsgid(String msgid) {
                this.msgid = msgid;
            }

            public String getBirthday() {
                return birthday;
            }

            public void setBirthday(String birthday) {
                this.birthday = birthday;
            }

            public String getSex() {
                return sex;
            }

            public void setSex(String sex) {
                this.sex = sex;
            }

            public String getPhone() {
                return phone;
            }

            public void setPhone(String phone) {
                this.phone = phone;
            }

            public String getHobby() {
                return hobby;
            }

            public void setHobby(String hobby) {
                this.hobby = hobby;
            }

            public String getCareer() {
                return career;
            }

            public void setCareer(String career) {
                this.career = career;
            }

            public String getAvatar() {
                return avatar;
            }

            public void setAvatar(String avatar) {
                this.avatar = avatar;
            }

            public String getIntro() {
                return intro;
            }

            public void setIntro(String intro) {
                this.intro = intro;
            }

            public String getAvatar_name() {
                return avatar_name;
            }

            public void setAvatar_name(String avatar_name) {
                this.avatar_name = avatar_name;
            }

            public String getBackdrop() {
                return backdrop;
            }

            public void setBackdrop(String backdrop) {
                this.backdrop = backdrop;
            }

            public String getSign() {
                return sign;
            }

            public void setSign(String sign) {
                this.sign = sign;
            }

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getCharm() {
                return charm;
            }

            public void setCharm(String charm) {
                this.charm = charm;
            }

            public String getLevel() {
                return level;
            }

            public void setLevel(String level) {
                this.level = level;
            }

            public String getArea() {
                return area;
            }

            public void setArea(String area) {
                this.area = area;
            }

            public String getNick() {
                return nick;
            }

            public void setNick(String nick) {
                this.nick = nick;
            }

            public String getAge() {
                return age;
            }

            public void setAge(String age) {
                this.age = age;
            }

            public String getBar() {
                return bar;
            }

            public void setBar(String bar) {
                this.bar = bar;
            }

            public String getBackdrop_name() {
                return backdrop_name;
            }

            public void setBackdrop_name(String backdrop_name) {
                this.backdrop_name = backdrop_name;
            }

            public String getRevenue() {
                return revenue;
            }

            public void setRevenue(String revenue) {
                this.revenue = revenue;
            }

            /**
             * Takes all twenty-four strings positionally in field order, from birthday to
             * avatar_thumb. Because every parameter is a String, swapping two arguments, say phone
             * and hobby, still compiles and silently stores each in the other's field.
             */
            public DataInfoVo(String birthday, String sex, String phone, String hobby, String career, String avatar, String intro, String avatar_name, String backdrop, String sign, String id, String charm, String level, String area, String nick, String age, String bar, String bar_name, String distance, String mood, String msgid, String backdrop_name, String revenue, String avatar_thumb) {
                this.birthday = birthday;
                this.sex = sex;
                this.phone = phone;
                this.hobby = hobby;
                this.career = career;
                this.avatar = avatar;
                this.intro = intro;
                this.avatar_name = avatar_name;
                this.backdrop = backdrop;
                this.sign = sign;
                this.id = id;
                this.charm = charm;
                this.level = level;
                this.area = area;
                this.nick = nick;
                this.age = age;
                this.bar = bar;
                this.bar_name = bar_name;
                this.distance = distance;
                this.mood = mood;
                this.msgid = msgid;
                this.backdrop_name = backdrop_name;
                this.revenue = revenue;
                this.avatar_thumb = avatar_thumb;
            }

            /**
             * Leaves all twenty-four fields null, to be filled by setters.
             */
            public DataInfoVo() {
            }

            @Override
            public String toString() {
                // Prints twenty of the twenty-four fields: bar_name, distance, mood and msgid are
                // not included, and bar is followed directly by backdrop_name. With only nick set,
                // the result is nineteen "null" entries and the nick value, joined by "--".
                return getBirthday()+"--"+getSex()+"--"+getPhone()+"--"+getHobby()+"--"+getCareer()+"--"+
                        getAvatar()+"--"+getIntro()+"--"+getAvatar_name()+"--"+getBackdrop()+"--"+getSign()+"--"+
                        getId()+"--"+getCharm()+"--"+getLevel()+"--"+getArea()+"--"+getNick()+"--"+getAge()+"--"+
                        getBar()+"--"+getBackdrop_name()+"--"+getRevenue()+"--"+getAvatar_thumb();
            }
        }
    }

    /**
     * Holds uid and token; both stay null after the no-argument constructor and are read only
     * through getUid and getToken.
     */
    public static class DebugVo{
        private String uid;
        private String token;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        /**
         * Sets both values at once; either may be null, as nothing here checks them.
         */
        public DebugVo(String uid, String token) {
            this.uid = uid;
            this.token = token;
        }

        public DebugVo() {
        }
    }
}
