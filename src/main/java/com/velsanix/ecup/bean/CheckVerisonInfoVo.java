package com.velsanix.ecup.bean;

/**
 * 版本信息: {version, url, policy}，policy 为 "upgrade" 时强制升级
 */
public class CheckVerisonInfoVo {
	private String version;
	private String url;
	private String policy;

	public String getVersion() {
		return version;
	}

	public String getUrl() {
		return url;
	}

	public String getPolicy() {
		// Null when the response has no policy, so compare with "upgrade".equals(...).
		return policy;
	}
}
