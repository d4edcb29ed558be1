/*
 * Requests one page of a peer's file listing. It carries the same header and leading fields as the
 * plain request, followed by a listing-type byte, the paging start and amount, attemptDirect,
 * thumbKind and a requesting system user ID. The constructor fixes the message type and protocol
 * descriptor, and write and read walk the fields in one fixed order. For example, path "/a" and
 * transaction ID "t1" take 5 header bytes, 4 for the path, 8 for the peer IDs, 4 for the ID, 1
 * type byte, 16 for the four paging ints and 4 for the user ID: 42 bytes in all.
 */
package com.ixberen.common.protocol.data;

import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.MessageHeader;
import com.ixberen.common.protocol.MessageTypes;
import com.ixberen.common.protocol.Routable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PeerListFilesMessage_V3 extends MessageHeader implements Message, Routable{

	public static final String BLANK = "";
	private String path;
	private int requestingPeerID;
	private int destinationPeerID;
	private String transactionID;
	private int start;
	private int amount;
	private int attemptDirect;
	private int thumbKind;

	/**
	 * This class has no setter for it, so a newly built message sends 0 unless read has filled it
	 * from the stream.
	 */
	private int requestingSystemUserID = 0;

	private byte listingType;
	
	public PeerListFilesMessage_V3() {
		messageType = MessageTypes.PEER_LIST_FILES;
		protocolDescriptor = 22111;
	}
	
	@Override
	public void write(DataOutputStream dos) throws IOException 
	{
		
		// Set to 3 on every write, regardless of body length.
		messageSize = 3;
		
		dos.writeShort(protocolDescriptor);
		dos.writeShort(messageSize);
		dos.writeByte(messageType);
		
		// path and transactionID start null, and writeUTF throws NullPointerException on null, so
		// both must be set before write.
		dos.writeUTF(path);
		
		dos.writeInt(requestingPeerID);
		dos.writeInt(destinationPeerID);
		dos.writeUTF(transactionID);
		// Order is part of the wire format: read takes listingType before start, so swapping any
		// two writes here breaks every reader.
		dos.writeByte(listingType);
		dos.writeInt(start);
		dos.writeInt(amount);
		dos.writeInt(attemptDirect);
		dos.writeInt(thumbKind);

		dos.writeInt(requestingSystemUserID);
	}
	
	@Override
	public void read(DataInputStream dis) throws IOException 
	{
		protocolDescriptor = dis.readShort();
		messageSize = dis.readShort();
		messageType = dis.readByte();
		path = dis.readUTF();
		requestingPeerID = dis.readInt();
		destinationPeerID = dis.readInt();
		transactionID = dis.readUTF();
		listingType = dis.readByte();
		start = dis.readInt();
		amount = dis.readInt();
		attemptDirect = dis.readInt();
		thumbKind = dis.readInt();

		requestingSystemUserID = dis.readInt();
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getRequestingPeerID() {
		return requestingPeerID;
	}

	public void setRequestingPeerID(int requestingPeerID) {
		this.requestingPeerID = requestingPeerID;
	}

	public int getDestinationPeerID() {
		return destinationPeerID;
	}
	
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

	public boolean getIsRoot() {
		// Root means listing type 1 exactly. setIsRoot(false) overwrites any other listing type
		// with 0, and a listing type of 2 reads as not root.
		return listingType == (byte) 1;
	}

	public void setIsRoot(boolean isRoot) {
		this.listingType = isRoot ? (byte) 1 : (byte) 0 ;
	}
	
	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}
	
	public int getAttemptDirect() {
		return attemptDirect;
	}
	
	public void setAttemptDirect(int attemptDirect) {
		this.attemptDirect = attemptDirect;
	}
	

	public int getThumbKind() {
		return thumbKind;
	}

	public void setThumbKind(int thumbKind) {
		this.thumbKind = thumbKind;
	}

	public byte getListingType() {
		return listingType;
	}

	public void setListingType(byte listingType) {
		this.listingType = listingType;
	}
	

	
}
