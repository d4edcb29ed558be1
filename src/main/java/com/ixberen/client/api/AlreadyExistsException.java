/*
 * Checked exception that carries only a message, raised when something already exists.
 */
package com.ixberen.client.api;

@SuppressWarnings("serial")
public class AlreadyExistsException extends Exception {

	public AlreadyExistsException(String info) {
		super(info);
	}
}
