package com.facebook.android;

/**
 * Stand-in for the outside Facebook sign-in service: an error the service answered.
 */
public class FacebookError extends Throwable {

	private static final long serialVersionUID = 1L;

	public FacebookError(String message) {
		super(message);
	}
}
