package com.velsanix.ecup.bean;

/**
 * 微信账号未绑定手机 (/wechat/ping/ 返回 code 2000001): {code, msg, debug{openid}}
 */
public class WeChatBindToPhoneVo {
	private String code;
	private String msg;
	/**
	 * The openid arrives under debug and is null when the response has no debug object.
	 */
	private DebugVo debug;

	public DebugVo getDebug() {
		return debug;
	}

	public static class DebugVo {
		private String openid;

		public String getOpenid() {
			return openid;
		}
	}
}
