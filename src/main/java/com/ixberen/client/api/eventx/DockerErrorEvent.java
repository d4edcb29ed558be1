/*
 * Error event that stores only a message text, taken from an exception or given directly, and
 * passes type code 0 to DockerEvent.
 */
package com.ixberen.client.api.eventx;

public class DockerErrorEvent extends DockerEvent {

	private String message;

	public DockerErrorEvent(Exception exception) {
		super((byte)0);
		// Only the message is kept; the exception object itself is not retained.
		message = exception.getMessage();
	}
	
	public DockerErrorEvent(String mess) {
		super((byte)0);
		message = mess;
	}

	public String getMessage() {
		return message;
	}

	public String toString() {
		StringBuffer result = new StringBuffer("[JBErrorEvent : ");
		result.append(message);
		result.append("] ");
		return result.toString();
	}

}
