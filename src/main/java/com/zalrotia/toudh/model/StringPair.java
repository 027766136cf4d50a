package com.zalrotia.toudh.model;

/**
 * Two strings, such as an HTV channel id and its stream link.
 */
public class StringPair {
	private String first;
	private String second;

	public StringPair(String first, String second) {
		this.first = first;
		this.second = second;
	}

	public String getFirst() {
		return first;
	}

	public String getSecond() {
		return second;
	}
}
