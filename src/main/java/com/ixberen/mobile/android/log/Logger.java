/*
 * Implements the client LoggerIntf as a lazily created singleton that sends each log level to a
 * backend. Debug, error and info calls go to TLog, whose methods have empty bodies, so they emit
 * nothing. Verbose and warning calls go straight to android.util.Log and do reach logcat.
 */
package com.ixberen.mobile.android.log;

import android.util.Log;

import com.ixberen.client.api.LoggerIntf;

public class Logger implements LoggerIntf {

	private Logger() {}
	private static Logger log;

	/**
	 * Creates the instance on the first call and returns that same object afterwards; the private
	 * constructor makes this the only way to get one.
	 */
	public static Logger getInstance() {
		
		if (log == null)
			log = new Logger();
		return log;
	}

	@Override
	public void debug(String tag, String msg) {
		
		TLog.debug(tag, msg);
	}

	@Override
	public void debug(String tag, String msg, Throwable tr) {
		
		TLog.debug(tag, msg, tr);
	}

	@Override
	public void error(String tag, String msg) {
		
		TLog.error(tag, msg);
	}

	@Override
	public void error(String tag, String msg, Throwable tr) {
		
		TLog.error(tag, msg, tr);
	}

	@Override
	public void info(String tag, String msg) {
		TLog.info(tag, msg);
	}

	@Override
	public void info(String tag, String msg, Throwable tr) {
		TLog.info(tag, msg, tr);
	}

	@Override
	public void verbose(String tag, String msg) {
		
		Log.v(tag, msg);
	}

	@Override
	public void verbose(String tag, String msg, Throwable tr) {
		
		Log.v(tag, msg, tr);
	}

	@Override
	public void warning(String tag, String msg) {
		
		Log.w(tag, msg);
	}

	@Override
	public void warning(String tag, String msg, Throwable tr) {
		
		Log.w(tag, msg, tr);
	}

}
