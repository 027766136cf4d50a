package com.zalrotia.toudh.model;

/**
 * A replay day from the backend's "Ngayxem" list: the date shown and the code added to the link.
 */
public class ScheduleDay {
	private String date;
	private String code;

	public String getDate() {
		return date;
	}

	public String getCode() {
		return code;
	}
}
