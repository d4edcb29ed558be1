/*
 * Hands out one EventQueue, shared by all factory instances and created on the first create call.
 */
package com.ixberen.client.api.eventx;

public class EventQueueFactory implements EventQueueFactoryIntf {

	private static EventQueue eventQueue = null;
	
	@Override
	public EventQueue create() {
		if(eventQueue == null) {
			eventQueue = new EventQueue();
		}
		return eventQueue;
	}

}
