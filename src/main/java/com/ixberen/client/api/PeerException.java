/*
 * Checked exception whose status code tells callers which failure happened, as ExampleDevice does
 * when it falls back to creating a peer.
 */
package com.ixberen.client.api;

/**
 * Failure to create or load a peer. getStatus carries the Profile status that caused it (for
 * example Profile.SETTINGS_NOT_FOUND when the device has no settings yet).
 */
public class PeerException extends Exception {

	private static final long serialVersionUID = 1L;

	private int status;

	public PeerException(String message, int status) {
		super(message);
		this.status = status;
	}

	/**
	 * Wrapping another exception leaves status at 0, so getStatus then returns 0 and not a Profile
	 * status.
	 */
	public PeerException(Exception cause) {
		super(cause);
	}

	public int getStatus() {
		return status;
	}
}
