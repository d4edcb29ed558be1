/*
 * Holds the outcome of an account lookup: a status byte drawn from the constants below, plus the
 * user's numeric ID, login and social user ID.
 */
package com.ixberen.client.api;

public class Profile {
	public final static byte INVALID_USER_PASS = (byte) 0;
	public final static byte ACCOUNT_EXISTS = (byte) 1;
	public final static byte INACTIVE = (byte) 2;
	public final static byte SUSPENDED = (byte) 3;
	@Deprecated
	public final static byte WAIT_ACTIVATION = (byte) 5;
	public final static byte UNKNOW_STATUS = (byte) 6;
	public final static byte SETTINGS_NOT_FOUND = (byte) 7;
	public final static byte SOCIAL_INVALID_USER = (byte) 8;

	byte status;

	int userID;

	String login;

	String socialUserID;

	public Profile(byte status, int userID, String login, String socialUserID) {
		this.status = status;
		this.userID = userID;
		this.login = login;
		this.socialUserID = socialUserID;
	}

	/**
	 * Leaves status at 0, which equals INVALID_USER_PASS, and userID at 0 until the setters run.
	 */
	public Profile() {

	}

	public byte getStatus() {
		return status;
	}

	public void setStatus(byte status) {
		this.status = status;
	}

	public int getUserID() {
		return userID;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

	@Override
	public String toString() {
		// Prints only status and ID, so status 3 with ID 42 gives "[3--42]".
		return "[" + status + "--" + userID + "]";
	}
}
