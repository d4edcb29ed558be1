package com.ixberen.client.api.eventx;

/**
 * Marker interface for all event listeners handled by the dispatcher.
 */
public interface DockerListener {

}
