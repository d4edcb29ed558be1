/*
 * Factory that the dispatcher asks for the queue that schedules its delivery runs.
 */
package com.ixberen.client.api.eventx;

public interface EventQueueFactoryIntf {

	EventQueueIntf create();
	
}
