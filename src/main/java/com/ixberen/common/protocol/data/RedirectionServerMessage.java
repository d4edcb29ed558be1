/*
 * Sends a header-only request of type REDIRECTION_SERVER. write emits 5 bytes (2-byte descriptor,
 * 2-byte size, 1-byte type) and read consumes the same 5. toString formats the three header values
 * for logging.
 */
package com.ixberen.common.protocol.data;

import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.MessageHeader;
import com.ixberen.common.protocol.MessageTypes;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class RedirectionServerMessage extends MessageHeader implements Message {

	public RedirectionServerMessage() {
		super();
		messageType=MessageTypes.REDIRECTION_SERVER;
	}
	public void write(DataOutputStream dos) throws IOException {
		messageSize=3; //everything from messageSize and beyond is counted
		dos.writeShort(protocolDescriptor);
		// The value 3 is the 2-byte size field plus the 1-byte type, so the message ends exactly 3
		// bytes after the descriptor.
		dos.writeShort(messageSize);
		dos.writeByte(messageType);
	}
	public void read(DataInputStream dis) throws IOException {
		protocolDescriptor=dis.readShort(); 
		messageSize=(int)dis.readShort(); //everything from messageSize and beyond is counted
		messageType=dis.readByte();			
	}
	/**
	 * Produces text such as "*RedirectionServerMessage D--3--T *", with D the descriptor and T the
	 * type byte.
	 */
	public String toString() {
		StringBuffer result=new StringBuffer("*RedirectionServerMessage ");
		result.append(protocolDescriptor);
		result.append("--");
		result.append(messageSize);
		result.append("--");
		result.append(messageType);
		
		result.append(" *");
		return result.toString();		
	}
}
