package com.velsanix.ecup.bean;

/**
 * 碰杯游戏开始的 socket 回复 (/game/hit/start/): {code, msg, debug{role}}，与 RedGameStartRespVo 相同
 */
public class WineGameStartRespVo extends RedGameStartRespVo {
}
