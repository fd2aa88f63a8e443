/*
 * Carries four strings for a prize notice as a chat MessageContent. The constructor sets each one
 * once, and the getters read them back unchanged, with no checking or parsing here.
 */
package com.velsanix.ecup.rongrun;

import io.rong.imlib.model.MessageContent;

/**
 * 抽奖系统通知消息（notice 为 "open" 时弹语音）
 */
public class PrizeMessage extends MessageContent {

	private String msg;
	private String method;
	private String notice;
	private String url;

	public PrizeMessage(String msg, String method, String notice, String url) {
		this.msg = msg;
		this.method = method;
		this.notice = notice;
		this.url = url;
	}

	public String getMsg() {
		return msg;
	}

	public String getMethod() {
		return method;
	}

	public String getNotice() {
		return notice;
	}

	public String getUrl() {
		return url;
	}
}
