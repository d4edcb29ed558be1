/*
 * Keep-alive message with no body: write emits only the header (protocol descriptor, size 3 and
 * the ALIVE type), five bytes in all, and read consumes exactly those five bytes.
 */
package com.ixberen.common.protocol.data;

import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.MessageHeader;
import com.ixberen.common.protocol.MessageTypes;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class AliveMessage extends MessageHeader implements Message {
	
	public AliveMessage(){
		super();
		this.messageType = MessageTypes.ALIVE;
	}

	public void write(DataOutputStream dos) throws IOException {
		messageSize = 3;
		dos.writeShort(protocolDescriptor);
		dos.writeShort(messageSize);
		dos.writeByte(messageType);
	}
	
	public void read(DataInputStream dis) throws IOException {
		protocolDescriptor = dis.readShort();
		messageSize = dis.readShort();
		messageType = dis.readByte();
	}
}
