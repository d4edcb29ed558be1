/*
 * Checked exception that IFile uses to report validation and connection failures by message.
 */
package com.ixberen.client.api;

public class IFileException extends Exception {
	
	public IFileException( String message ) {
		super ( message ) ;
	}
}
