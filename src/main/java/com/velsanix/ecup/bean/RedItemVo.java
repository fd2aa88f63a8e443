package com.velsanix.ecup.bean;

/**
 * 领到豆包的人: {uid, nick, avatar, avatar_name, bean, created}，与红包排行的 RankBangVo.UserVo 相同
 */
public class RedItemVo extends RankBangVo.UserVo {
}
