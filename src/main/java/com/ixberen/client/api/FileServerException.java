/*
 * Checked exception that passes its message to Exception.
 */
package com.ixberen.client.api;

public class FileServerException extends Exception {

	String message;
	
	public FileServerException (String message){
		super(message);
	}
}
