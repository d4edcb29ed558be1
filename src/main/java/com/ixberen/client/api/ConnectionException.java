/*
 * Checked exception for connection failures that carries an int type, for which the constants 1 to
 * 13 give names, and optionally a SoftwareUpdateData. The type is stored as given, without any
 * check.
 */
package com.ixberen.client.api;

public class ConnectionException extends Exception {

	private static final long	serialVersionUID	= 4307539588278084868L;

	public static final int		NOT_CONNECTED			= 1;

	public static final int		IO_EXCEPTION			= 2;

	public static final int		INVALID_USERPASS		= 3;

	public static final int		UNKNOW					= 4;

	public static final int		UNKNOW_HOST				= 5;

	public static final int		SOCKET_ERROR			= 6;

	public static final int		CONNECTION_FAILED		= 7;

	public static final int		SERVER_DISCONNECTED		= 8;

	public static final int		DEPRECATED_PEER_VERSION	= 9;

	public static final int		SERVER_DISABLED			= 10;

	public static final int		PEER_LIMIT_EXCEEDED		= 11;

	public static final int		DISCONNECT_ERROR		= 12;

	public static final int		SOCIAL_INVALID_USER		= 13;

	/**
	 * Kept apart from Throwable's own message so that setMessage can change what getMessage
	 * returns after construction.
	 */
	String						message;

	int							type;

	SoftwareUpdateData			softwareUpdateData;

	public ConnectionException(String message, int type) {
		super(message);
		this.message = message;
		this.type = type;
	}

	public int getType() {
		return this.type;
	}

	public ConnectionException(String message, int type, SoftwareUpdateData sud) {

		this(message, type);
		// softwareUpdateData stays null when the two-argument constructor is used.
		this.softwareUpdateData = sud;
	}

	public SoftwareUpdateData getSoftwareUpdateData() {
		return this.softwareUpdateData;
	}

	@Override
	public String getMessage() {

		return this.message;
	}

	public void setMessage(String m) {
		this.message = m;
	}

}
