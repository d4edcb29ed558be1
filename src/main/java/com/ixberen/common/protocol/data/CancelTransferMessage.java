/*
 * Carries a request to cancel or pause a transfer, written field by field onto a DataOutputStream
 * and parsed back by read in the same order. The common header of descriptor, size and type comes
 * first, then the transfer ID, the cookie, the operation byte and the transfer UID.
 */
package com.ixberen.common.protocol.data;

import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.MessageHeader;
import com.ixberen.common.protocol.MessageTypes;

public class CancelTransferMessage extends MessageHeader implements Message {

	private long transferenceID;
	private String cookie;
	
	/**
	 * These are the values for operation. A new instance holds 0, so it reads as CANCEL until
	 * setOperation is called.
	 */
	public static byte PAUSE = 1;
	public static byte CANCEL = 0;
	
	private byte operation;
	private String transferUID;

	public String getCookie() {
		return cookie;
	}

	public void setCookie(String cookie) {
		this.cookie = cookie;
	}

	public CancelTransferMessage()
	{
		messageType = MessageTypes.CANCEL_TRANSFERENCE;
	}
	
	public void write(java.io.DataOutputStream dos)
	throws java.io.IOException
	{
		messageSize = 3; 
		dos.writeShort(protocolDescriptor);
		dos.writeShort(messageSize);
		dos.writeByte(messageType);	
		
		dos.writeLong(transferenceID);
		// writeUTF throws NullPointerException on a null string, so cookie and transferUID must be
		// set before write.
		dos.writeUTF(cookie);
		dos.writeByte(operation);
		dos.writeUTF(transferUID);
	}
	
	
	public void read(java.io.DataInputStream dis)
	throws java.io.IOException
	{
		protocolDescriptor = dis.readShort();
        messageSize = dis.readShort();
        messageType = dis.readByte();
        
        transferenceID= dis.readLong();
        cookie = dis.readUTF();
        operation = dis.readByte();
        transferUID = dis.readUTF();
	}

	public long getTransferenceID() {
		return transferenceID;
	}

	public void setTransferenceID(long transferenceID) {
		this.transferenceID = transferenceID;
	}

	public byte getOperation() {
		return operation;
	}

	public void setOperation(byte operation) {
		this.operation = operation;
	}

	public String getTransferUID() {
		return transferUID;
	}

	public void setTransferUID(String transferUID) {
		this.transferUID = transferUID;
	}
	
}
