/*
 * Static logging helpers with no state. getStackTraceString delegates to android.util.Log, while
 * each level method, including the throwable overloads and the one-argument info, drops its
 * arguments.
 */
package com.ixberen.mobile.android.log;

import android.util.Log;

// The logging methods below are no-ops.
public class TLog {

	/**
	 * Builds the throwable's stack trace as a string through android.util.Log; it is the only
	 * member here with a body.
	 */
	public static String getStackTraceString(Throwable t) {
		return Log.getStackTraceString(t);
	}

	public static void error(String tag, String msg) {
	}

	public static void error(String tag, String msg, Throwable tr) {
	}

	public static void warning(String tag, String msg) {
	}

	public static void warning(String tag, String msg, Throwable tr) {
	}

	public static void info(String tag, String msg) {
	}

	public static void info(String tag) {
	}

	public static void info(String tag, String msg, Throwable tr) {
	}

	public static void debug(String tag, String msg) {
	}

	public static void verbose(String tag, String msg) {
	}

	public static void debug(String tag, String msg, Throwable tr) {
	}

	public static void verbose(String tag, String msg, Throwable tr) {
	}
}
