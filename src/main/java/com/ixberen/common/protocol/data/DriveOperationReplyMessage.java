/*
 * Replies to a drive operation with the operation code, a status byte, the matching transaction ID
 * and a string parameter. These are written after the header and read back in the same order.
 */
package com.ixberen.common.protocol.data;

import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.MessageHeader;
import com.ixberen.common.protocol.MessageTypes;

public class DriveOperationReplyMessage extends MessageHeader implements Message{

	private byte operation;
	private byte status = 0;
	/**
	 * Every string defaults to empty, so a fresh instance can be written without setting anything
	 * and sends operation 0 and status 0.
	 */
	private String transactionID = "";
	private String param = "";

	public DriveOperationReplyMessage()
	{
		messageType = MessageTypes.DRIVE_OPERATION_REPLY;
	}
	
	public void read(java.io.DataInputStream dis)
	throws java.io.IOException 
	{
		protocolDescriptor = dis.readShort();
	     messageSize = dis.readShort();
	     messageType = dis.readByte();
	     operation = dis.readByte();
	     status = dis.readByte();
	     transactionID = dis.readUTF();
	     // param is the last field, so an EOFException here means the sender wrote fewer fields.
	     param = dis.readUTF();
	}
	
	public void write ( java.io.DataOutputStream dos )
	throws java.io.IOException
	{
		messageSize = 3; 
		dos.writeShort(protocolDescriptor);
		dos.writeShort(messageSize);
		dos.writeByte(messageType);	
		// Two single bytes, operation then status, come before the two strings.
		dos.writeByte(operation);
		dos.writeByte(status);
		dos.writeUTF(transactionID);
		dos.writeUTF(param);
	}

	public byte getStatus() {
		return status;
	}

	public void setStatus(byte status) {
		this.status = status;
	}

	public String getTransactionID() {
		return transactionID;
	}

	public void setTransactionID(String transactionID) {
		this.transactionID = transactionID;
	}

	public String getParam() {
		return param;
	}

	public void setParam(String param) {
		this.param = param;
	}

	public byte getOperation() {
		return operation;
	}

	public void setOperation(byte operation) {
		this.operation = operation;
	}
}
