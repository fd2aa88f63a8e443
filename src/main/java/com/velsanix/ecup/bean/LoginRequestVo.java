package com.velsanix.ecup.bean;

/**
 * 登录 /login/ 的返回，与 LoginVo 相同
 */
public class LoginRequestVo extends LoginVo {
}
