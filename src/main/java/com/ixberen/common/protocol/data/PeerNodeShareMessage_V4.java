/*
 * Serialises a node-share message. write sends the header, then path, peer ID, persons array,
 * privilegies, extra data, person ID, transaction ID, expiration days and comments, and read takes
 * them back in exactly that order. The constructor fixes the message type and protocol descriptor.
 * The remaining fields are plain holders that must be filled through the accessors before write.
 */
package com.ixberen.common.protocol.data;

import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.MessageHeader;
import com.ixberen.common.protocol.MessageTypes;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PeerNodeShareMessage_V4 extends MessageHeader implements Message {
	
	private String path;
	private String personsArray;
	private int peerID;
	private String privilegies;
	private String transactionID;
	/**
	 * extraData starts as "none" and personID as 0. personID has no setter here, so a new message
	 * sends 0 unless read has replaced it.
	 */
	private String extraData = "none";
	private int personID = 0;
	
	private int expirationDays;
	private String comments;
	
	public PeerNodeShareMessage_V4() {
		messageType = MessageTypes.PEER_NODE_SHARE;
		protocolDescriptor = 22367;
	}
	
	@Override
	public void write(DataOutputStream dos) throws IOException 
	{
		
		messageSize = 3;
		
		dos.writeShort(protocolDescriptor);
		dos.writeShort(messageSize);
		dos.writeByte(messageType);
		// path, personsArray, privilegies, transactionID and comments start null, and writeUTF
		// throws NullPointerException on null, so each must be set before write. Each is also
		// limited to 65535 encoded bytes.
		dos.writeUTF(path);
		dos.writeInt(peerID);
		dos.writeUTF(personsArray);
		dos.writeUTF(privilegies);
		dos.writeUTF(extraData);
		dos.writeInt(personID);
		// The transaction ID sits between the ints personID and expirationDays rather than near
		// the front, so any reader must keep this exact position.
		dos.writeUTF(transactionID);
		dos.writeInt(expirationDays);
		dos.writeUTF(comments);
	}
	
	@Override
	public void read(DataInputStream dis) throws IOException 
	{
		protocolDescriptor = dis.readShort();
		messageSize = dis.readShort();
		messageType = dis.readByte();
		path = dis.readUTF();
		peerID = dis.readInt();
		personsArray = dis.readUTF();
		privilegies = dis.readUTF();
		extraData = dis.readUTF();
		personID = dis.readInt();
		transactionID = dis.readUTF();
		expirationDays = dis.readInt();
		comments = dis.readUTF();
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
	
	public int getPeerID() {
		return peerID;
	}

	public void setPeerID(int peerID) {
		this.peerID = peerID;
	}

	public String getPrivilegies() {
		return privilegies;
	}

	public void setPrivilegies(String privilegies) {
		this.privilegies = privilegies;
	}

	public String getExtraData() {
		return extraData;
	}

	public void setExtraData(String extraData) {
		this.extraData = extraData;
	}

	@Override
	public String getTransactionID() {
		return transactionID;
	}

	@Override
	public void setTransactionID(String transactionID) {
		this.transactionID = transactionID;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public int getExpirationDays() {
		return expirationDays;
	}

	public void setExpirationDays(int expirationDays) {
		this.expirationDays = expirationDays;
	}
	
	public String getPersonsArray() {
		return personsArray;
	}

	public void setPersonsArray(String personsArray) {
		this.personsArray = personsArray;
	}

}
