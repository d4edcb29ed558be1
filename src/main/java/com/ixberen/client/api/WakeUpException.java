/*
 * Checked exception with an optional message, so callers must catch or declare it.
 */
package com.ixberen.client.api;

public class WakeUpException extends Exception {
	
	public WakeUpException() {
		super();
	}
	
	public WakeUpException(String message) {
		super(message);
	}
	
}
