/*
 * Checked exception for checksum errors, whose constructors pass an optional message and cause
 * straight to Exception.
 */
package com.ixberen.client.api;

public class ChecksumException extends Exception {

	public ChecksumException(){
		super();
	}
	
	public ChecksumException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public ChecksumException(String message) {
		super(message);
		
	}
	public ChecksumException(Throwable cause) {
		super(cause);
		
	}

}
