package com.zalrotia.toudh.ui;

public class Sleeper {
	/**
	 * Blocks the calling thread for 4 seconds; an interrupt ends it early and is only printed.
	 */
	public static void sleep() {
		try {
			Thread.sleep(4000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
