package com.velsanix.ecup.bean;

/**
 * 碰杯游戏退出的 socket 推送 (/game/hit/exit/)，与 RedGameExitRespVo 相同
 */
public class WineGameExitVo extends RedGameExitRespVo {
}
