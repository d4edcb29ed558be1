/*
 * Listener interface that receives DownloadNotificationEvent instances through one callback.
 */
package com.ixberen.client.api.eventx;

public interface DownloadNotificationListener extends DockerListener {

	void handleDownloadNotification(DownloadNotificationEvent event);
}
