package com.ixberen.client.api.eventx;

/**
 * The interface for objects monitoring the transfer of a file.
 */
public interface FileTransferListener extends DockerListener {
    /**
     * Receives every transfer stage. Check event.getEventType() to tell which stage it is.
     */
    public void handleFileTransfer(FileTransferEvent event);
}
