package com.velsanix.ecup.bean;

/**
 * 微信登录 /wechat/ping/ (code 0) 和绑定手机 /wechat/bind/ 的返回，与登录的返回相同: {code, msg, data{token, uid, phone, todo[], ...}}
 */
public class WeChatBindDoneVo extends LoginVo {
}
