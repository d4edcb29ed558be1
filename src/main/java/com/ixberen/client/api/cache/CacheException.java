/*
 * Unchecked exception that carries only a text message and no wrapped cause.
 */
package com.ixberen.client.api.cache;

public class CacheException extends RuntimeException {

	public CacheException(String mess) {
		super(mess);
	}

}
