/*
 * Checked exception that keeps its own copy of the message, an optional wrapped cause and an
 * integer type code such as UNRECOVERY_ERROR or DERBY_IS_ALREADY_RUNNING.
 */
package com.ixberen.client.api.db;

public class DataBaseException extends Exception {

	public static final int UNRECOVERY_ERROR = -1;
	public static final int DERBY_IS_ALREADY_RUNNING = -2;
	
	private Throwable cause;

	String message;
	int type;

	public DataBaseException(String message) {
		super(message);
		this.message = message;
	}

	public DataBaseException(Throwable throwable) {
		super(throwable.getMessage());
		message = throwable.getMessage();
		cause = throwable;
	}

	/**
	 * Returns the throwable stored by the Throwable constructor, and null for the other two
	 * constructors.
	 */
	public Throwable getCause() {
		return cause;
	}
	
	public DataBaseException(String message, int type) {
		super(message);
		this.message = message;
		this.type = type;
	}

	/**
	 * Zero unless the message-and-type constructor was used.
	 */
	public int getType() {
		return type;
	}

	public String getMessage() {
		return message;
	}
}
