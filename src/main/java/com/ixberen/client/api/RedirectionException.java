/*
 * Checked exception that can hold a nested exception.
 */
package com.ixberen.client.api;

public class RedirectionException extends Exception {
	Exception nested;

	public RedirectionException(String message) {
		super(message);
	}

	public RedirectionException(String message, Exception e) {
		super(message);
		this.nested = e;
	}

	@Override
	public void printStackTrace() {
		super.printStackTrace();
		// The nested exception is not the cause, so only this override prints it.
		if (this.nested != null) this.nested.printStackTrace();
		
	}
}
