package com.facebook.android;

/**
 * Stand-in for the outside Facebook sign-in service: receives the answer of a request.
 */
public abstract class BaseRequestListener {

	public abstract void onComplete(String response);
}
