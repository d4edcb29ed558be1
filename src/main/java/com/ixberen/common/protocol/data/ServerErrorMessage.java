/*
 * Sends a header-only SERVER_ERROR signal. With no payload, write emits exactly 5 bytes and read
 * consumes exactly 5, leaving the stream at the start of the next message. toString renders the
 * three header values for logging.
 */
package com.ixberen.common.protocol.data;

import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.MessageHeader;
import com.ixberen.common.protocol.MessageTypes;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ServerErrorMessage extends MessageHeader implements Message {

	public ServerErrorMessage() {
		super();
		messageType=MessageTypes.SERVER_ERROR;
	}
	public void write(DataOutputStream dos) throws IOException {
		messageSize=3; //everything from messageSize and beyond is counted
		dos.writeShort(protocolDescriptor);
		dos.writeShort(messageSize);
		dos.writeByte(messageType);
	}
	public void read(DataInputStream dis) throws IOException {
		protocolDescriptor=dis.readShort(); 
		messageSize=(int)dis.readShort(); //everything from messageSize and beyond is counted
		messageType=dis.readByte();		
	}
	/**
	 * The output has the form "*ServerErrorMessage D--S--T *", where S is 3 for any message
	 * written by this class.
	 */
	public String toString() {
		StringBuffer result=new StringBuffer("*ServerErrorMessage ");
		result.append(protocolDescriptor);
		result.append("--");
		result.append(messageSize);
		result.append("--");
		result.append(messageType);
		
		result.append(" *");	
		return result.toString();		
	}
}
