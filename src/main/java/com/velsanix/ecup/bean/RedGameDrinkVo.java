package com.velsanix.ecup.bean;

/**
 * 轮到喝酒的 socket 推送: {code, msg, data{method:"/game/red/punish/", punish:"beer"}}，即 SocketRespVo
 */
public class RedGameDrinkVo extends SocketRespVo {
}
