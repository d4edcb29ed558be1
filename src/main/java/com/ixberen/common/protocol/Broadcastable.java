/*
 * Implemented by objects that carry a settable integer system user id.
 */
package com.ixberen.common.protocol;

public interface Broadcastable
{
	int getSystemUserId();
	
	void setSystemUserId(int systemUserId);
}
