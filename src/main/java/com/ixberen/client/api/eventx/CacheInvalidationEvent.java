/*
 * Event naming one node whose cached data is affected, plus its own cacheEventType code, CHANGE or
 * INVALIDATE. The constructor passes no type code to DockerEvent, so the kind of change lives only
 * in cacheEventType.
 */
package com.ixberen.client.api.eventx;

import com.ixberen.client.api.INode;

public class CacheInvalidationEvent extends DockerEvent {

	private INode invalidatedNode;

	/**
	 * Values for cacheEventType.
	 */
	public final static int CHANGE = 3;
	public final static int INVALIDATE = 4;
	
	
	private int cacheEventType;
	
	public CacheInvalidationEvent(INode invalidatedNode, int type) {
		this.invalidatedNode = invalidatedNode;
		this.cacheEventType = type;
	}
	
	
	public int getCacheEventType() {
		return cacheEventType;
	}


	public void setCacheEventType(int cacheEventType) {
		this.cacheEventType = cacheEventType;
	}


	public INode getInvalidatedNode() {
		return invalidatedNode;
	}

	/**
	 * Leaves out the cache event type, e.g. [CacheInvalidationEvent :  *node*] with the node's own
	 * text in place.
	 */
	public String toString() {
		StringBuffer result = new StringBuffer("[CacheInvalidationEvent : ");
		result.append(" *");
		result.append(invalidatedNode);
		result.append("*");
		result.append("] ");
		return result.toString();
	}
}
