/*
 * Event carrying a ConnectionData object, stored with package access. toString prints that
 * connection between asterisks.
 */
package com.ixberen.client.api.eventx;

import com.ixberen.client.api.ConnectionData;

public class DriveUpdateEvent extends DockerEvent {

	ConnectionData connection;

	public DriveUpdateEvent(ConnectionData connection) {
		this.connection = connection;
	}

	public String toString() {
		StringBuffer result = new StringBuffer("[DriveUpdateEvent : ");
		result.append(" *");
		result.append(connection);
		result.append("*");
		result.append("] ");
		return result.toString();
	}
}
