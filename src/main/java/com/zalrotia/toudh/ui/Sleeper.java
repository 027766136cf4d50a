package com.zalrotia.toudh.ui;

public class Sleeper {
	/**
	 * Blocks the calling thread for 4 seconds; an interrupt ends it early and stays set on the thread.
	 */
	public static void sleep() {
		try {
			Thread.sleep(4000);
		} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
		}
	}
}
