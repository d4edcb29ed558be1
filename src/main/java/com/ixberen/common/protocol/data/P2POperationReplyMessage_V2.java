/*
 * Carries the answer to a peer-to-peer operation request over a data stream. write() sends the
 * common header and then operation, status, transaction ID, param and the requesting peer's UID,
 * and read() takes them back in that same order. The transaction ID is exposed through the
 * Routable methods.
 */
package com.ixberen.common.protocol.data;

import com.ixberen.client.api.Peer;
import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.MessageHeader;
import com.ixberen.common.protocol.MessageTypes;
import com.ixberen.common.protocol.Routable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class P2POperationReplyMessage_V2 extends MessageHeader implements Message, Routable {
	private byte status;
	private byte operation;
	private int peerRequestUID;
	private String transactionID;
	private String param;
		
	public P2POperationReplyMessage_V2() {
		super();
		// status, transactionID and param start at 0 and empty strings, so a freshly built reply
		// can be written without setting them; operation and peerRequestUID keep Java's default 0.
		status = 0;
		transactionID="";
		param = "";
		messageType = MessageTypes.P2P_OPERATION_REPLY;
		protocolDescriptor = 0x555F;
	}

	/* (non-Javadoc)
	 * @see com.ixberen.common.protocol.Message#read(java.io.DataInputStream)
	 */
	@Override
	public void read(DataInputStream dis) throws IOException {
		// Expects the stream at the start of the header, since the descriptor, size and type are
		// consumed here before the body.
		protocolDescriptor = dis.readShort();
		messageSize = dis.readShort();
		messageType = dis.readByte();
		
		operation=dis.readByte();
		status = dis.readByte();
		transactionID= dis.readUTF();
		param = dis.readUTF();
		peerRequestUID = dis.readInt();		
	}

	/* (non-Javadoc)
	 * @see com.ixberen.common.protocol.Message#write(java.io.DataOutputStream)
	 */
	@Override
	public void write(DataOutputStream dos) throws IOException {
		// Size is fixed at 3 rather than computed; the field order alone frames the body.
		messageSize = 3;
		
		dos.writeShort(protocolDescriptor);
		dos.writeShort(messageSize);
		
		dos.writeByte(messageType);
		dos.writeByte(operation);
		dos.writeByte(status);
		dos.writeUTF(transactionID);
		// These log calls only trace progress; removing them leaves the bytes on the wire
		// unchanged.
		Peer.log("Write param");

		dos.writeUTF(param);
		Peer.log("Write peerRquestUID");
		dos.writeInt(peerRequestUID);
	}
	/**
	 * @return the peerRequestUID
	 */
	public int getPeerRequestUID() {
		return peerRequestUID;
	}

	/**
	 * @param peerRequestUID the peerRequestUID to set
	 */
	public void setPeerRequestUID(int peerRequestUID) {
		this.peerRequestUID = peerRequestUID;
	}
	
	public byte getStatus() {
		return status;
	}
	public void setStatus(byte status) {
		this.status = status;
	}
	/* (non-Javadoc)
	 * @see com.ixberen.common.protocol.Routable#getTransactionID()
	 */
	@Override
	public String getTransactionID() {
		return transactionID;
	}
	
	/* (non-Javadoc)
	 * @see com.ixberen.common.protocol.Routable#setTransactionID(java.lang.String)
	 */
	@Override
	public void setTransactionID(String transactionID) {
		this.transactionID = transactionID;
	}
	/**
	 * @return the param
	 */
	public String getParam() {
		// Returned as stored, so an absent parameter reads as an empty string here, not null.
		return param;
	}
	/**
	 * @param param the param to set
	 */
	public void setParam(String param) {
		this.param = param;
	}
	/**
	 * @return the operation
	 */
	public byte getOperation() {
		return operation;
	}
	/**
	 * @param operation the operation to set
	 */
	public void setOperation(byte operation) {
		this.operation = operation;
	}
}
