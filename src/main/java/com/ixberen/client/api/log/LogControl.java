package com.ixberen.client.api.log;

/**
 * A compile-time constant, so callers must be recompiled for a change to take effect.
 */
public class LogControl {
	/*Determina se o log deve estar habilitado ou nao*/
	public static final boolean logAllowed = false;
}
