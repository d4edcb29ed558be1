package com.ixberen.client.api.eventx;

/**
 * Event queue that runs the given runnable later.
 */
public interface EventQueueIntf {

	/**
	 * Called once for each event added to the dispatcher.
	 */
	void invokeLater(Runnable r);

}
