package com.Zalsabex.utilities;

/**
 * One HTTP request header, a key and its value, as the tasks collect them before setting them on
 * a connection.
 */
public class Header_Param {

	private String key;
	private String value;

	public Header_Param(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
