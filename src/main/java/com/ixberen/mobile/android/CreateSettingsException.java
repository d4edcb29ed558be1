/*
 * A checked exception type that carries an optional message and cause through the standard
 * Exception constructors.
 */
package com.ixberen.mobile.android;

public class CreateSettingsException extends Exception {

	public CreateSettingsException() {
	}

	public CreateSettingsException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public CreateSettingsException(String detailMessage) {
		super(detailMessage);
	}

	public CreateSettingsException(Throwable arg0) {
		super(arg0);
	}

}
