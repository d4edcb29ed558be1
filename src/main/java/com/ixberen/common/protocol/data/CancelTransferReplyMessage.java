/*
 * Answers a cancel request with the transfer ID and a status code, each sent as a four-byte int
 * after the common header. read consumes the fields in the order write emits them.
 */
package com.ixberen.common.protocol.data;

import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.MessageHeader;
import com.ixberen.common.protocol.MessageTypes;

public class CancelTransferReplyMessage extends MessageHeader implements Message {

	private int transferenceID;
	private int status;

	
	public CancelTransferReplyMessage()
	{
		messageType = MessageTypes.CANCEL_TRANSFERENCE_REPLY;
	}
	
	public void write(java.io.DataOutputStream dos)
	throws java.io.IOException
	{
		messageSize = 3; 
		dos.writeShort(protocolDescriptor);
		dos.writeShort(messageSize);
		dos.writeByte(messageType);	
		
		// The payload is a fixed eight bytes, transferenceID then status, and read expects them in
		// exactly this order.
		dos.writeInt(transferenceID);
		dos.writeInt(status);
	}
	
	
	public void read(java.io.DataInputStream dis)
	throws java.io.IOException
	{
		protocolDescriptor = dis.readShort();
        messageSize = dis.readShort();
        messageType = dis.readByte();
        
        transferenceID= dis.readInt();
        status= dis.readInt();
	}

	public int getTransferenceID() {
		return transferenceID;
	}

	public void setTransferenceID(int transferenceID) {
		this.transferenceID = transferenceID;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
