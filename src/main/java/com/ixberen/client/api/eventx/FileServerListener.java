/*
 * Listener that the dispatcher calls with each FileServerEvent it delivers.
 */
package com.ixberen.client.api.eventx;

public interface FileServerListener  extends DockerListener {

	void handleFileServerEvent(FileServerEvent event);
	
}
