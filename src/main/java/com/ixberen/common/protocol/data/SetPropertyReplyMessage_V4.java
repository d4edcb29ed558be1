/*
 * Replies to a property request with a one-byte status, the transaction ID and a value string.
 * write and read agree on the order status, transaction ID, value, and transactionID is the field
 * inherited from MessageHeader.
 */
package com.ixberen.common.protocol.data;

import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.MessageHeader;
import com.ixberen.common.protocol.MessageTypes;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SetPropertyReplyMessage_V4 extends MessageHeader implements Message {

	private byte status;
	/**
	 * Empty by default, so a reply without a value still writes a zero-length string: the two
	 * bytes 00 00.
	 */
	private String value = ""; 
	
	public SetPropertyReplyMessage_V4() {
		super();
		messageType=MessageTypes.SET_PROPERTY_REPLY;
	}
	public void write(DataOutputStream dos) throws IOException {
		messageSize=3;
		dos.writeShort(protocolDescriptor);
		dos.writeShort(messageSize);
		dos.writeByte(messageType);
		dos.writeByte(status);
		dos.writeUTF(transactionID);
		dos.writeUTF(value);
	}
	public void read(DataInputStream dis) throws IOException {
		protocolDescriptor=dis.readShort();
		messageSize=(int)dis.readShort();
		messageType=dis.readByte();
		status=dis.readByte();
		transactionID=dis.readUTF();
		value=dis.readUTF();
	}

	public byte getStatus() {
		return status;
	}
	public void setStatus(byte status) {
		this.status = status;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	
}
