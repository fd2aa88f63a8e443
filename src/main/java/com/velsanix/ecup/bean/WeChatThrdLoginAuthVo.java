/*
 * Holder that callers fill field by field from the auth result. errCode and code have getters and
 * are the values read back, while state, lang and country can only be set.
 */
package com.velsanix.ecup.bean;

/**
 * 微信登录授权的结果 (SendAuth.Resp)
 */
public class WeChatThrdLoginAuthVo {
	private int errCode;
	private String code;
	private String state;
	private String lang;
	private String country;

	public int getErrCode() {
		return errCode;
	}

	public void setErrCode(int errCode) {
		this.errCode = errCode;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public void setCountry(String country) {
		this.country = country;
	}
}
