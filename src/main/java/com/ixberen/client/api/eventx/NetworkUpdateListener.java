/*
 * Callback contract for receiving NetworkUpdateEvent notifications through one handler method.
 */
package com.ixberen.client.api.eventx;

import com.ixberen.client.api.NetworkUpdateEvent;

public interface NetworkUpdateListener extends DockerListener {
    public void handleNetworkUpdate(NetworkUpdateEvent event);
}
