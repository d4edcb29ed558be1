/*
 * Encodes a request for the entry at a path, sent between two peers. write() sends the shared
 * header followed by path, requesting and destination peer IDs, transaction ID and a root flag,
 * and read() decodes the same sequence. The root flag travels as a single byte and is exposed as a
 * boolean through getIsRoot and setIsRoot.
 */
package com.ixberen.common.protocol.data;

import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.MessageHeader;
import com.ixberen.common.protocol.MessageTypes;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PeerGetEntryMessage_V2 extends MessageHeader implements Message {
	private String path;
	private int requestingPeerID;
	private int destinationPeerID;
	/**
	 * path and transactionID have no defaults and must be set before write(), as writeUTF throws
	 * NullPointerException on null.
	 */
	private String transactionID;
	private byte isRoot;
	
	public static final String BLANK = "";
	
	public PeerGetEntryMessage_V2() {
		super();
		messageType = MessageTypes.PEER_GET_ENTRY;
		protocolDescriptor = 0x555F;
	}

	/* (non-Javadoc)
	 * @see com.ixberen.common.protocol.Message#write(java.io.DataOutputStream)
	 */
	@Override
	public void write(DataOutputStream dos) throws IOException {
		// Written as the fixed value 3; the body is framed only by the field order.
		messageSize = 3;		 

		dos.writeShort(protocolDescriptor);
		dos.writeShort(messageSize);
		
		dos.writeByte(messageType);
		dos.writeUTF(path);
		dos.writeInt(requestingPeerID);
		dos.writeInt(destinationPeerID);
		dos.writeUTF(transactionID);
		dos.writeByte(isRoot);
	}

	/* (non-Javadoc)
	 * @see com.ixberen.common.protocol.Message#read(java.io.DataInputStream)
	 */
	@Override
	public void read(DataInputStream dis) throws IOException {
		// The stream must sit at the start of the header, which is read here before the body.
		protocolDescriptor = dis.readShort();
		messageSize = dis.readShort();
		messageType = dis.readByte();
		
		path=dis.readUTF();
		requestingPeerID = dis.readInt();
		destinationPeerID = dis.readInt();
		transactionID=dis.readUTF();
		// Kept as the raw byte; getIsRoot decides how values other than 0 and 1 are read.
		isRoot=dis.readByte();
		
	}

	/**
	 * @return the path
	 */
	public String getPath() {
		return path;
	}

	/**
	 * @param path the path to set
	 */
	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * @return the requestingPeerID
	 */
	public int getRequestingPeerID() {
		return requestingPeerID;
	}

	/**
	 * @param requestingPeerID the requestingPeerID to set
	 */
	public void setRequestingPeerID(int requestingPeerID) {
		this.requestingPeerID = requestingPeerID;
	}

	/**
	 * @return the destinationPeerID
	 */
	public int getDestinationPeerID() {
		return destinationPeerID;
	}

	/**
	 * @param destinationPeerID the destinationPeerID to set
	 */
	public void setDestinationPeerID(int destinationPeerID) {
		this.destinationPeerID = destinationPeerID;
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
	 * @return the isRoot
	 */
	public boolean getIsRoot() {
		// Only the byte 1 counts as root; 0 and every other value give false.
		return (isRoot==1);
	}

	/**
	 * @param isRoot the isRoot to set
	 */
	public void setIsRoot(boolean isRoot) {
		this.isRoot = (isRoot)?(byte)1:(byte)0;
	}
	
}
