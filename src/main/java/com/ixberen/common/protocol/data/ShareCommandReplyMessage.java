/*
 * Replies to a share command with an int status, the transaction ID and a result string. Unlike
 * PersonCommandReplyMessage, status comes first, right after the header, in both write and read.
 */
package com.ixberen.common.protocol.data;

import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.MessageHeader;
import com.ixberen.common.protocol.MessageTypes;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ShareCommandReplyMessage extends MessageHeader implements Message {

	private String transactionID;
	private int status;
	private String sharesResult;
	
	public ShareCommandReplyMessage() {
		super();
		messageType=MessageTypes.SHARE_COMMAND_RESPONSE;
	}
	public void write(DataOutputStream dos) throws IOException {
		messageSize=3;
		dos.writeShort(protocolDescriptor);
		dos.writeShort(messageSize);
		dos.writeByte(messageType);
		// Example: status 0, ID "t1" and an empty result give 5 header bytes + 4 + 4 + 2 = 15
		// bytes.
		dos.writeInt(status);
		dos.writeUTF(transactionID);
		dos.writeUTF(sharesResult);
	}
	/**
	 * Reading stops after sharesResult; any further bytes on the stream are left for the next
	 * read.
	 */
	public void read(DataInputStream dis) throws IOException {
		protocolDescriptor=dis.readShort();
		messageSize=(int)dis.readShort();
		messageType=dis.readByte();	
		status = dis.readInt();
		transactionID = dis.readUTF();
		sharesResult = dis.readUTF();

	}
	
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getTransactionID() {
		return transactionID;
	}
	public void setTransactionID(String transactionID) {
		this.transactionID = transactionID;
	}
	public String getSharesResult() {
		return sharesResult;
	}
	public void setSharesResult(String sharesResult) {
		this.sharesResult = sharesResult;
	}
	
	
	
}
