/*
 * Listener that the dispatcher calls with each DriveUpdateEvent it delivers.
 */
package com.ixberen.client.api.eventx;

public interface DriveUpdateListener extends DockerListener {

	void handleDriveUpdate(DriveUpdateEvent event);
}
