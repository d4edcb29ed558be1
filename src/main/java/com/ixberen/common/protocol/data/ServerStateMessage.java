/*
 * Reports a single integer server state after the header. write and read exchange it as a 4-byte
 * int right after the type byte, making 9 bytes in all.
 */
package com.ixberen.common.protocol.data;

import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.MessageHeader;
import com.ixberen.common.protocol.MessageTypes;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ServerStateMessage  extends MessageHeader implements Message {

	/**
	 * Starts at 0, so a message written without calling setState sends state 0.
	 */
	private int state=0;
	
	public ServerStateMessage() {
		super();
		messageType=MessageTypes.SERVER_STATE;
	}
	public void write(DataOutputStream dos) throws IOException {
		messageSize=3;
		dos.writeShort(protocolDescriptor);
		dos.writeShort(messageSize);
		dos.writeByte(messageType);
		dos.writeInt(state);
	}
	
	public void read(DataInputStream dis) throws IOException {
		protocolDescriptor=dis.readShort();
		messageSize=(int)dis.readShort();
		messageType=dis.readByte();
		state=dis.readInt();
	}

	
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
}
