package com.ixberen.client.api.eventx;

/**
 * The interface for objects notified about GData operations.
 */
public interface GDataListener extends DockerListener {
    /**
     * Called when a GData event occurs
     *
     * @param event
     */
    public void handleGDataEvent(GDataEvent event);
}
