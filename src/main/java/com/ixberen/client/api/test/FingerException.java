/*
 * Checked exception with the four standard constructors, each passing its message and cause
 * straight to Exception.
 */
package com.ixberen.client.api.test;

public class FingerException extends Exception{
	
	public FingerException() {
		super();
	}

	public FingerException(String message, Throwable cause) {
		super(message, cause);
	}

	public FingerException(String message) {
		super(message);
	}

	public FingerException(Throwable cause) {
		super(cause);
	}
}
