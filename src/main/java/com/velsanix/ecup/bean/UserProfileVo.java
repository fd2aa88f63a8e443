/*
 * Models a reply made of msg and code strings and a DebugVo that carries eleven profile strings,
 * from birthday and sex through token to revenue. Values pass through setters and constructors
 * unchanged. DebugVo can be filled by a five-argument constructor for the basic fields or an
 * eleven-argument one for all of them, and it also has a no-argument one for use with setters.
 */
package com.velsanix.ecup.bean;

public class UserProfileVo {
    private String msg;
    private DebugVo debug;
    private String code;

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

    public UserProfileVo() {
    }

    public UserProfileVo(String msg, DebugVo debug, String code) {
        this.msg = msg;
        this.debug = debug;
        this.code = code;
    }

    @Override
    public String toString() {
        // Reads msg and code directly and debug through its getter; the result is the same either
        // way, e.g. msg ok, code 0 and no debug give ok--null--0.
        return msg+"--"+getDebug()+"--"+code;
    }

    public static class DebugVo{
        private String birthday;
        private String sex;
        private String area;
        private String nick;
        private String token;
        /**
         * The fields below this gap are set only by the eleven-argument constructor or their
         * setters.
         */
        private String sign;

        private String hobby;
        private String career;
        private String bar;
        private String intro;
        private String revenue;

        public String getSign() {
            return sign;
        }

        public void setSign(String sign) {
            this.sign = sign;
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

        public String getBar() {
            return bar;
        }

        public void setBar(String bar) {
            this.bar = bar;
        }

        public String getIntro() {
            return intro;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public String getRevenue() {
            return revenue;
        }

        public void setRevenue(String revenue) {
            this.revenue = revenue;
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

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public DebugVo() {

        }

        /**
         * Sets birthday, sex, area, nick and token only; sign, hobby, career, bar, intro and
         * revenue stay null and print as "null" in toString.
         */
        public DebugVo(String birthday, String sex, String area, String nick, String token) {
            this.birthday = birthday;
            this.sex = sex;
            this.area = area;
            this.nick = nick;
            this.token = token;
        }

        /**
         * Takes the same first five arguments as the shorter constructor, then the six extra
         * fields in declaration order; all are Strings, so a swapped argument compiles without
         * warning.
         */
        public DebugVo(String birthday, String sex, String area, String nick, String token, String sign, String hobby, String career, String bar, String intro, String revenue) {
            this.birthday = birthday;
            this.sex = sex;
            this.area = area;
            this.nick = nick;
            this.token = token;
            this.sign = sign;
            this.hobby = hobby;
            this.career = career;
            this.bar = bar;
            this.intro = intro;
            this.revenue = revenue;
        }

        @Override
        public String toString() {
            // Joins all eleven fields in declaration order with "--", reading the fields directly;
            // with only the five basic fields set, the last six entries are "null".
            return birthday+"--"+sex+"--"+area+"--"+nick+"--"+token+"--"+sign+"--"+hobby+"--"+career+"--"+bar+"--"+intro+"--"+revenue;
        }
    }
}
