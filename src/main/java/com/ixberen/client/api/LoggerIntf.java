/*
 * Declares a tagged logging contract with five levels, debug, info, error, verbose and warning,
 * each with a plain form and a form that also takes a Throwable.
 */
package com.ixberen.client.api;

public interface LoggerIntf {
	public void debug(String tag, String log);

	public void debug(String tag, String log, Throwable t);

	public void info(String tag, String log);

	public void info(String tag, String log, Throwable t);

	public void error(String tag, String log);

	public void error(String tag, String log, Throwable t);

	public void verbose(String tag, String log);

	public void verbose(String tag, String log, Throwable t);

	public void warning(String tag, String log);

	public void warning(String tag, String log, Throwable t);
}
