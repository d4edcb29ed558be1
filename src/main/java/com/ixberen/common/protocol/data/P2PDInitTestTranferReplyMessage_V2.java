/*
 * Same fields and byte layout as its parent; only the protocol descriptor set in the constructor
 * differs.
 */
package com.ixberen.common.protocol.data;

/**
 * Result of the requesting peer's connection test, type 33, descriptor 21855: 11 connected, 12 could not connect.
 */
public class P2PDInitTestTranferReplyMessage_V2 extends P2PDInitTestTranferReplyMessage {

	public P2PDInitTestTranferReplyMessage_V2() {
		protocolDescriptor = 21855;
	}

}
