/*
 * Listener that the dispatcher calls with each ConnectionEvent it delivers.
 */
package com.ixberen.client.api.eventx;

public interface ConnectionListener extends DockerListener{

	public void handleConnection(ConnectionEvent event);
	
}
