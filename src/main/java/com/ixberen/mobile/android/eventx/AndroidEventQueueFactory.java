/*
 * Hands out one shared AndroidEventQueue, created lazily by the first create() call and returned
 * unchanged by every later call.
 */
package com.ixberen.mobile.android.eventx;

import com.ixberen.client.api.eventx.EventQueueFactoryIntf;

// Factory for creation of event queue
public class AndroidEventQueueFactory implements EventQueueFactoryIntf {
	private static AndroidEventQueue eventQueue = null;
	public AndroidEventQueue create() {
		if(eventQueue==null)
			eventQueue = new AndroidEventQueue();
		return eventQueue;
	}
}
