/*
 * Listener that the dispatcher calls with each CacheInvalidationEvent it delivers.
 */
package com.ixberen.client.api.eventx;

public interface CacheInvalidationListener  extends DockerListener {

	void handleCacheInvalidate(CacheInvalidationEvent event);
	
}
