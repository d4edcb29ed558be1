/*
 * A message with no body. write sends the protocol descriptor, the size (fixed at 3) and the type,
 * and read takes in those same three values and nothing more.
 */
package com.ixberen.common.protocol.data;

import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.MessageHeader;
import com.ixberen.common.protocol.MessageTypes;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class HelloServerMessage extends MessageHeader implements Message{

	
	
	public HelloServerMessage(){
		super();		
		messageType=MessageTypes.HELLO_SERVER;
	}	
	
	public void write(DataOutputStream dos) throws IOException {
		// Cast to short to match the header field's type.
		messageSize=(short)(3);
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
	 * Same layout as the other hello message's text form, but with its own class label.
	 */
	public String toString(){	
		StringBuffer result =  new StringBuffer();
		result.append("*HelloServerMessage ");
		result.append(protocolDescriptor);
		result.append("--");
		result.append(messageSize);		
		result.append("--");
		result.append(messageType);
		result.append(" *");
		return result.toString();		
	}
	
}
