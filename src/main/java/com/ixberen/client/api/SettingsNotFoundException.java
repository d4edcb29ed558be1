/*
 * Checked exception carrying only a message string.
 */
package com.ixberen.client.api;

public class SettingsNotFoundException extends Exception {

	public SettingsNotFoundException(String string) {
		super(string);
	}

}
