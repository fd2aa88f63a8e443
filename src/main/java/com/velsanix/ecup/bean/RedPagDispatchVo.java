package com.velsanix.ecup.bean;

/**
 * 游戏中发红包 /red/send/ 的返回，与 RedSendVo 相同
 */
public class RedPagDispatchVo extends RedSendVo {
}
