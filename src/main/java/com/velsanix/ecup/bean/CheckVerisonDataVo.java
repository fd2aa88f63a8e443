/*
 * Wraps the info object of a version-check reply, giving it one level of nesting under data.
 */
package com.velsanix.ecup.bean;

/**
 * data层对象
 */
public class CheckVerisonDataVo {

	/**
	 * Null until set or passed to the constructor.
	 */
	private CheckVerisonInfoVo info;

	public CheckVerisonDataVo() {
		super();
	}

	public CheckVerisonDataVo(CheckVerisonInfoVo info) {
		super();
		this.info = info;
	}

	public CheckVerisonInfoVo getInfo() {
		return info;
	}

	public void setInfo(CheckVerisonInfoVo info) {
		this.info = info;
	}

}
