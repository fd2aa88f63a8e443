package com.velsanix.ecup.bean;

/**
 * 碰杯游戏开始的 socket 请求: {method, seq, data{token, role}}；DataVo 即 RedGameStartVo.DataVo，不填 version
 */
public class WineGameStartVo extends RedGameStartVo {
}
