package com.ixberen.client.api.eventx;

/**
 * A ShareAccessListener is notified when the local or a remote share is accessed.
 *
 */
public interface ShareAccessListener extends DockerListener {
  /**
   * Called when a share is accessed.
   *
   * @param event The {@link ShareAccessEvent} that generated the call to notify the ShareAccessListener.
   */
  public void handleShareAccess(ShareAccessEvent event);
}
