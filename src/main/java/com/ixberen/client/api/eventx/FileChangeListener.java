/*
 * Listener that the dispatcher calls with each FileChangeEvent it delivers.
 */
package com.ixberen.client.api.eventx;

public interface FileChangeListener extends DockerListener {

	void handleFileChange(FileChangeEvent event);
	
}
