/*
 * A message with no body. write sends only the protocol descriptor, size and type, and read takes
 * in the same three values, leaving nothing else to consume on the stream.
 */
package com.ixberen.common.protocol.data;

import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.MessageHeader;
import com.ixberen.common.protocol.MessageTypes;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class HelloClientMessage extends MessageHeader implements Message{

	public HelloClientMessage(){
		super();		
		messageType=MessageTypes.HELLO_CLIENT;
	}
	
	public void write(DataOutputStream dos) throws IOException {
		// Nothing follows the type byte, so the size is the same constant 3 the other messages
		// write.
		this.messageSize=3;
		dos.writeShort(protocolDescriptor);
		dos.writeShort(messageSize);	
		dos.writeByte(messageType);
		
	}

	public void read(DataInputStream dis) throws IOException {
		protocolDescriptor= dis.readShort();
		messageSize = dis.readShort();
		messageType= dis.readByte();
		
	}
	
	/**
	 * Joins the descriptor, size and type with -- between them, inside a class label and a closing
	 * asterisk.
	 */
	public String toString(){	
		StringBuffer result =  new StringBuffer();
		result.append("*HelloClientMessage ");
		result.append(protocolDescriptor);
		result.append("--");
		result.append(messageSize);		
		result.append("--");
		result.append(messageType);
		result.append(" *");
		return result.toString();		
	}
	

}
