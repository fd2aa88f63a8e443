package com.velsanix.ecup.bean;

/**
 * 支付宝下单 /order/add/ 的返回，与 WechatPayOrderAddedVo 相同；AliPayActivity 收到的 data_str 和 pay_str
 * 与微信支付的格式相同
 */
public class AliPayOrderAddedVo extends WechatPayOrderAddedVo {
}
