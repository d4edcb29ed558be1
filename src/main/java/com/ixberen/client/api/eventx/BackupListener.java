/*
 * Listener that the dispatcher calls with each BackupEvent it delivers.
 */
package com.ixberen.client.api.eventx;

public interface BackupListener extends DockerListener {

	void handleBackup(BackupEvent event);
}
