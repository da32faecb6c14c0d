/*
 * Immutable pair of a district code and its display name, set once in the constructor.
 */
package com.dorvozo.zhongchou28.bean;

/**
 * 开户城市（由listDistrict返回的数组逐个构造）。
 */
public class City {

	private String code;
	private String name;

	public City(String code, String name) {
		this.code = code;
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}
}
