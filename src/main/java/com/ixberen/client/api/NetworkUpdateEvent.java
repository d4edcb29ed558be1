/*
 * Carries, as an event, a network status change for one peer together with its major protocol
 * version; only this package or subclasses can build instances.
 */
package com.ixberen.client.api;

import com.ixberen.client.api.eventx.DockerEvent;

public class NetworkUpdateEvent extends DockerEvent {
	protected int peerUID;
	protected byte networkStatus;
	protected int majorProtocolVersion;

	public int getMajorProtocolVersion() {
		return majorProtocolVersion;
	}

	protected NetworkUpdateEvent(int peerUID, byte networkStatus,
			int majorProtocolVersion) {
		super();
		this.peerUID = peerUID;
		this.networkStatus = networkStatus;
		this.majorProtocolVersion = majorProtocolVersion;
	}

	public byte getNetworkStatus() {
		return networkStatus;
	}

	public int getPeerUID() {
		return peerUID;
	}

}
