/*
 * Event reporting a connection state, with a byte code from CONNECTED to CONNECTION_LOST passed to
 * DockerEvent and an optional exception as the reason. toString maps the code to its name and
 * appends the reason between asterisks.
 */
package com.ixberen.client.api.eventx;

public class ConnectionEvent extends DockerEvent {

	public static final byte CONNECTED = 1;
	public static final byte DISCONNECTED = 2;
	public static final byte CONNECTION_FAILED = 3;
	public static final byte CONNECTION_LOST = 4;
	
	private Exception reason;

	public ConnectionEvent(byte eventType, Exception reason) {
		super(eventType);
		this.reason = reason;
	}

	public ConnectionEvent(byte eventType) {
		super(eventType);
	}

	public Exception getReason() {
		return reason;
	}

	public String toString() {
		StringBuffer result = new StringBuffer("[ConnectionEvent : ");
		// An unknown code adds no label; e.g. CONNECTION_LOST without a reason gives
		// [ConnectionEvent : CONNECTION_LOST *null*] .
		switch (eventType) {
			case CONNECTED:
				result.append("CONNECTED");
				break;
			case DISCONNECTED:
				result.append("DISCONNECTED");
				break;
			case CONNECTION_FAILED:
				result.append("CONNECTION_FAILED");
				break;
			case CONNECTION_LOST:
				result.append("CONNECTION_LOST");
				break;
		}
		result.append(" *");
		result.append(reason);
		result.append("*");
		result.append("] ");
		return result.toString();
	}
}
