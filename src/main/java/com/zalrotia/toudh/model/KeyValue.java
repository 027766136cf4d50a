package com.zalrotia.toudh.model;

/**
 * A popup menu entry: the name shown and the value picked with it.
 */
public class KeyValue {
	private String name;
	private String value;

	public KeyValue(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
