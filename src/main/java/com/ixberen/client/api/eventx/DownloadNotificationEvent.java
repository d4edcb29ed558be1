/*
 * Event for a download notification, with an optional exception as the reason and a version ID set
 * after construction that defaults to 0. The constructors pass no type code to DockerEvent, and
 * toString shows only the reason.
 */
package com.ixberen.client.api.eventx;

public class DownloadNotificationEvent extends DockerEvent {

	
	private int versionID;
	
	private Exception reason;

	public DownloadNotificationEvent(Exception reason) {
		this.reason = reason;
	}

	public DownloadNotificationEvent() {
	}

	public Exception getReason() {
		return reason;
	}

	public String toString() {
		StringBuffer result = new StringBuffer("[DownloadNotificationEvent : ");
		result.append(" *");
		result.append(reason);
		result.append("*");
		result.append("] ");
		return result.toString();
	}

	public int getVersionID() {
		return versionID;
	}

	public void setVersionID(int versionID) {
		this.versionID = versionID;
	}
}
