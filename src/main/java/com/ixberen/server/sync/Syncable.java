/*
 * Provides the string key that SyncWorker uses to match items across collections.
 */
package com.ixberen.server.sync;

public interface Syncable {

	public String getIdentifier();
	
}
