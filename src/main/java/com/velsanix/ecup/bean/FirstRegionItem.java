/*
 * Holds a province's name and code, plus its list of cities as SecondRegionItem objects, each read
 * through a getter.
 */
package com.velsanix.ecup.bean;

import java.util.List;

/**
 * 一级地区: {name, code, sub[]}
 */
public class FirstRegionItem {
	private List<SecondRegionItem> sub;
	private String name;
	private String code;

	public List<SecondRegionItem> getSub() {
		return sub;
	}

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}
}
