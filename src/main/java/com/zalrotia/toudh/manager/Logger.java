package com.zalrotia.toudh.manager;

import android.util.Log;

/**
 * Writes the app's messages to Android's log.
 */
public class Logger {
	public static void logError(String tag, String message) {
		Log.e(tag, String.valueOf(message));
	}
}
