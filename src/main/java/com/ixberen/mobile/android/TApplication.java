/*
 * Exposes the application object statically; getInstance returns null until onCreate stores it.
 */
package com.ixberen.mobile.android;

public class TApplication extends TGenericApplication {

	public static TApplication instance;

	
	public static TApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}
