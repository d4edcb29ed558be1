/*
 * Gives the app's push-message permission name as a constant, nested under permission as in the
 * platform's Manifest class.
 */
package com.ixberen.mobile.android;

/**
 * Centralized catalog of permissions declared by this application.
 */
public final class Manifest {
	public static final class permission {
		/** Permission to receive push notification messages */
		public static final String C2D_MESSAGE = "com.ixberen.mobile.android.permission.C2D_MESSAGE";
	}
}
