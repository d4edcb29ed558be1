/*
 * Listener interface receiving DockerErrorEvent instances through its one callback.
 */
package com.ixberen.client.api.eventx;

public interface DockerErrorListener extends DockerListener {

    public void handleAGError(DockerErrorEvent event);

}
