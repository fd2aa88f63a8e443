package com.velsanix.ecup.bean;

/**
 * 碰杯 /cup/toast/ 的 socket 回复: {code, method, msg}，即 SocketRespVo
 */
public class RedGameStatusVo extends SocketRespVo {
}
