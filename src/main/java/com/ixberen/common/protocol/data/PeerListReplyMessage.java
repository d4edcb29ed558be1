/*
 * Answers a peer-list request. write sends the header, peer list, transaction ID, a status byte
 * and an extra-data string, and read consumes them in that order. Every string field starts as "",
 * so a newly built reply can be written without setting anything. status starts at 0, the value of
 * OK.
 */
package com.ixberen.common.protocol.data;

import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.MessageHeader;
import com.ixberen.common.protocol.MessageTypes;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PeerListReplyMessage extends MessageHeader implements Message {

	public static final byte OK = 0;
	public static final byte ERROR = 1;

	private static final long serialVersionUID = 3507823489638101740L;
	
	private String peerList = "";
	private String transactionID = "";
	private byte status;
	private String extraData = "";

	public PeerListReplyMessage() {
		messageType = MessageTypes.PEER_LIST_REPLY;
	}

	@Override
	public void write(DataOutputStream dos) throws IOException {

		messageSize = 3;
		dos.writeShort(protocolDescriptor);
		dos.writeShort(messageSize);
		dos.writeByte(messageType);
		// The whole peer list goes through writeUTF, so its encoded form must fit in 65535 bytes
		// or write throws UTFDataFormatException.
		dos.writeUTF(peerList);
		dos.writeUTF(transactionID);
		dos.writeByte(status);
		dos.writeUTF(extraData);
	}
	
	@Override
	public void read(DataInputStream dis) throws IOException {
		protocolDescriptor = dis.readShort();
		messageSize = dis.readShort();
		messageType = dis.readByte();
		peerList = dis.readUTF();
		transactionID = dis.readUTF();
		status = dis.readByte();
		extraData = dis.readUTF();
	}

	public String getPeerList() {
		return peerList;
	}

	public void setPeerList(String peerList) {
		this.peerList = peerList;
	}

	@Override
	public String getTransactionID() {
		return transactionID;
	}

	@Override
	public void setTransactionID(String transactionID) {
		this.transactionID = transactionID;
	}

	public byte getStatus() {
		return status;
	}

	public void setStatus(byte status) {
		this.status = status;
	}

}
