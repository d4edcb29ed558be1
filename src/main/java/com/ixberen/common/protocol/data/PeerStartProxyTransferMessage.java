/*
 * A header-only message: its type alone is the signal, with no body fields.
 */
package com.ixberen.common.protocol.data;

import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.MessageHeader;
import com.ixberen.common.protocol.MessageTypes;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PeerStartProxyTransferMessage extends MessageHeader implements Message {
	
	public PeerStartProxyTransferMessage() {	
		messageType = MessageTypes.PEER_START_PROXY_TRANSFER;
	}


	@Override
	public void write(DataOutputStream dos)
		throws IOException {
			
		// write sends two shorts and a byte, so 2 + 2 + 1 = 5 bytes; read takes back the same 5,
		// leaving the stream at the next message.
		messageSize = 3;
	
		dos.writeShort(protocolDescriptor);
		dos.writeShort(messageSize);
		dos.writeByte(messageType);		

		
	}


	/**
	 * Read object data from the stream
	 * @param dis
	 */
	@Override
	public void read(DataInputStream dis)
		throws IOException {	
		protocolDescriptor = dis.readShort();
		messageSize = dis.readShort();
		messageType = dis.readByte();		
		
	}
}
