/*
 * Checked exception that carries only a text description of a message-building failure.
 */
package com.ixberen.common.protocol;

/**
 * This class wraps an exception happen during a message has been created.
 * 
 */
public class MessageBuilderException extends Exception {

	public MessageBuilderException(String s) {
		super(s);
	}
}
