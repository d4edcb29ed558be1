/*
 * Implements every LoggerIntf level by forwarding "tag, log" to Peer.log, so all levels end up in
 * one output with no level marker. The Throwable overloads drop the exception and log only the tag
 * and message.
 */
package com.ixberen.client.api;

import java.io.File;
import java.io.FileWriter;

public class Logger implements LoggerIntf {

	public static File logFile;
	public static FileWriter writer;
	public static String logName;

	/**
	 * Single path used by all levels; tag and message are joined with a comma and a space, so
	 * "Net" and "up" give "Net, up".
	 */
	void print(String tag, String log) {
		Peer.log(tag + ", " + log);
	}

	@Override
	public void debug(String tag, String log) {
		print(tag, log);
	}

	@Override
	public void debug(String tag, String log, Throwable t) {
		print(tag, log);
	}

	@Override
	public void info(String tag, String log) {

		print(tag, log);
	}

	@Override
	public void error(String tag, String log) {

		print(tag, log);
	}

	@Override
	public void error(String tag, String log, Throwable t) {
		print(tag, log);
	}

	@Override
	public void info(String tag, String log, Throwable t) {

		print(tag, log);
	}

	@Override
	public void verbose(String tag, String log) {

		print(tag, log);
	}

	@Override
	public void verbose(String tag, String log, Throwable t) {

		print(tag, log);
	}

	@Override
	public void warning(String tag, String log) {

		print(tag, log);
	}

	@Override
	public void warning(String tag, String log, Throwable t) {

		print(tag, log);
	}

	public static synchronized void writeToOutput(String text, File toFile) {
	}

}
