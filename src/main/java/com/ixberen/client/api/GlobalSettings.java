/*
 * Mutable holder of the installation-wide language tag and last server Address; each setter
 * replaces the stored reference without copying it.
 */
package com.ixberen.client.api;

/**
 * Settings shared by every account of this installation (global.dat): the language and the last
 * server that answered.
 */
public class GlobalSettings {

	private String lang;

	private Address server;

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public void setServer(Address server) {
		this.server = server;
	}
}
