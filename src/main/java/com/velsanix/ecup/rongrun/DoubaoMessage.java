/*
 * Holds a red-envelope serial and a greeting as a chat MessageContent. The constructor copies the
 * greeting into extra as well, and with no setters present getContent and getExtra return the same
 * string.
 */
package com.velsanix.ecup.rongrun;

import io.rong.imlib.model.MessageContent;

/**
 * 豆包消息：红包编号（serial）和祝福语
 */
public class DoubaoMessage extends MessageContent {

	/** 祝福语 */
	private String content;
	/** 红包编号 */
	private String hongbaoId;
	/** 气泡和红包页面显示的留言 */
	private String extra;

	public DoubaoMessage(String serial, String content) {
		this.hongbaoId = serial;
		this.content = content;
		this.extra = content;
	}

	public String getContent() {
		return content;
	}

	public String getHongbaoId() {
		return hongbaoId;
	}

	public String getExtra() {
		return extra;
	}
}
