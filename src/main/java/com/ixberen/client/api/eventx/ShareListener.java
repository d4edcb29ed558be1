package com.ixberen.client.api.eventx;

/**
 * A ShareListener is notified when a local share is made accessible or remote shares become available.
 *
 * A ShareListener will receive a {@link ShareEvent} object every time a share is posted.
 */
public interface ShareListener extends DockerListener {
    /**
     * Called when a share is made accessible or remote shares become available.
     * 
     * @param event The ShareEvent that generated the call to notify the ShareListener.
     */
    public void handleShare(ShareEvent event);

/**
 * The ShareInternalListener interface is a listener for internal share events.
 */
    public static interface ShareInternalListener extends DockerListener {
      /**
       * This interface extends DockerListener, not ShareListener. Its handleShare has the same
       * signature, so a class implementing both serves both through one method.
       */
      public void handleShare(ShareEvent event);
  }

}
