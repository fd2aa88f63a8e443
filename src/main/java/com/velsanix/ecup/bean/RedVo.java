package com.velsanix.ecup.bean;

/**
 * 豆包: {bean, num, type}，与 RankBangVo.RedPagVo 相同
 */
public class RedVo extends RankBangVo.RedPagVo {
}
