/*
 * Contract for forwardable messages: each serializes itself to bytes and carries an origin id plus
 * a destination id and type, the type taken from the constants below.
 */
package com.ixberen.common.protocol;

import java.io.IOException;

public interface Routable extends Message {
	
	@Deprecated
	int BROADCAST = 15;
	
	int SERVER_TO_CLIENT = 12;
	int SERVER_TO_SERVER = 11;

	int WEB_TO_CLIENT_RESPONSE = 14;
	int WEB_TO_CLIENT_REQUEST = 13;
	
	byte[] serialize() throws IOException;
	
	int getDestinationId();
	int getDestinationType();
	int getOriginId();
	void setDestinationId(int destinationId);
	void setDestinationType(int destinationType);
	void setOriginId(int originId);
	
	static interface BroadcastAll extends Routable {
		
	}

}
