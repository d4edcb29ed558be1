/*
 * Requests one page of a peer's shared files. It carries the same routing, paging and listing-type
 * fields as the V3 file-list request, followed by a requesting system user ID and five strings:
 * visitor name, visitor email, hashes, user UID and extra data. The constructor fixes the message
 * type and protocol descriptor, and write and read walk the fields in one fixed order that sender
 * and receiver must share. getIsRoot and setIsRoot are a boolean view over the listingType byte.
 */
package com.ixberen.common.protocol.data;

import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.MessageHeader;
import com.ixberen.common.protocol.MessageTypes;
import com.ixberen.common.protocol.Routable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PeerListSharedFilesMessage_V4 extends MessageHeader implements Message, Routable{

	private String path;
	private int requestingPeerID;
	private int destinationPeerID;
	private String transactionID;
	private int start;
	private int amount;
	private int attemptDirect;
	/**
	 * Starts at -1 rather than 0, so an unset thumbnail kind is sent as -1.
	 */
	private int thumbKind = -1; 
	/**
	 * hashes and extraData start as "" and may be left unset. path, transactionID, visitorEmail,
	 * userUID and visitorName start null, and writeUTF throws NullPointerException on null, so
	 * each must be set before write.
	 */
	private String hashes = "";
	private String extraData = "";
	private String visitorEmail;
	private String userUID;
	private String visitorName;
	
	private int requestingSystemUserID = 0;

	private byte listingType;
	
	public PeerListSharedFilesMessage_V4() {
		messageType = MessageTypes.PEER_LIST_SHARED_FILES;
		protocolDescriptor = 22367;
	}
	
	public int getRequestingSystemUserID() {
		return requestingSystemUserID;
	}

	public void setRequestingSystemUserID(int requestingSystemUserID) {
		this.requestingSystemUserID = requestingSystemUserID;
	}
	
	@Override
	public void write(DataOutputStream dos) throws IOException 
	{

		// Set to 3 every time, however long the strings are.
		messageSize = 3;
		
		dos.writeShort(protocolDescriptor);
		dos.writeShort(messageSize);
		dos.writeByte(messageType);
		dos.writeUTF(path);
		dos.writeInt(requestingPeerID);
		dos.writeInt(destinationPeerID);
		dos.writeUTF(transactionID);
		dos.writeByte(listingType);
		dos.writeInt(start);
		dos.writeInt(amount);
		dos.writeInt(attemptDirect);
		dos.writeInt(thumbKind);

		dos.writeInt(requestingSystemUserID);
		// Name is written before email, and read follows the same order. The accessors list them
		// the other way round, so check field order against read, not against the accessors.
		dos.writeUTF(visitorName);
		dos.writeUTF(visitorEmail);
		dos.writeUTF(hashes);
		dos.writeUTF(userUID);
		dos.writeUTF(extraData);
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
		visitorName = dis.readUTF();
		visitorEmail = dis.readUTF();
		hashes = dis.readUTF();
		userUID = dis.readUTF();
		extraData = dis.readUTF();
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
		// True only for listing type 1; setIsRoot replaces any other listing type with 0 or 1.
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

	public String getHashes() {
		return hashes;
	}

	public void setHashes(String hashes) {
		this.hashes = hashes;
	}

	/**
	 * Stores into the same field as setVisitorEmail, so whichever runs last wins.
	 */
	public void setVisitantEmail(String visitantEmail) {
		this.visitorEmail = visitantEmail;
	}

	public String getVisitorEmail() {
		return visitorEmail;
	}

	public void setVisitorEmail(String userEmail) {
		this.visitorEmail = userEmail;
	}

	public String getVisitorName() {
		return visitorName;
	}

	public void setVisitorName(String visitorName) {
		this.visitorName = visitorName;
	}

	public String getUserUID() {
		return userUID;
	}

	public void setUserUID(String userUID) {
		this.userUID = userUID;
	}
	
	
}
