/*
 * Encodes the reply to an entry request: write() sends the header, then the entry string,
 * transaction ID and one status byte, and read() takes them back in that order. The constructor
 * does not set the protocol descriptor, so it keeps whatever the superclass constructor leaves.
 */
package com.ixberen.common.protocol.data;

import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.MessageHeader;
import com.ixberen.common.protocol.MessageTypes;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PeerGetEntryReplyMessage_V2 extends MessageHeader implements Message {
	/**
	 * Status codes for the status byte; an unset status is 0, which equals OK.
	 */
	public static final byte OK=0;
	public static final byte ERROR=1;
	
	private String entry;
	private String transactionID;
	private byte status;
	
	public PeerGetEntryReplyMessage_V2 () {
		super();
		// Empty defaults let a new reply be written without setting entry or transaction ID.
		entry = "";
		transactionID="";
		messageType = MessageTypes.PEER_GET_ENTRY_REPLY;		
	}

	/* (non-Javadoc)
	 * @see com.ixberen.common.protocol.Message#write(java.io.DataOutputStream)
	 */
	@Override
	public void write(DataOutputStream dos) throws IOException {
		messageSize = 3;		 

		dos.writeShort(protocolDescriptor);
		dos.writeShort(messageSize);
		
		dos.writeByte(messageType);
		dos.writeUTF(entry);
		dos.writeUTF(transactionID);
		dos.writeByte(status);
		
	}

	/* (non-Javadoc)
	 * @see com.ixberen.common.protocol.Message#read(java.io.DataInputStream)
	 */
	@Override
	public void read(DataInputStream dis) throws IOException {
		protocolDescriptor = dis.readShort();
		messageSize = dis.readShort();
		messageType = dis.readByte();
		
		entry = dis.readUTF();
		transactionID = dis.readUTF();
		// Read raw; values other than OK and ERROR are kept as received.
		status = dis.readByte();
	}

	/**
	 * @return the entry
	 */
	public String getEntry() {
		return entry;
	}

	/**
	 * @param entry the entry to set
	 */
	public void setEntry(String entry) {
		this.entry = entry;
	}

	@Override
	public String getTransactionID() {
		return transactionID;
	}

	@Override
	public void setTransactionID(String transactionID) {
		this.transactionID = transactionID;
	}

	/**
	 * @return the status
	 */
	public byte getStatus() {
		return status;
	}

	/**
	 * @param status the status to set
	 */
	public void setStatus(byte status) {
		this.status = status;
	}
}
