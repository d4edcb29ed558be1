/*
 * Describes a share request for one node: a 64-bit node ID, a node type, a destination set string,
 * comments, an expiry int and a transaction ID. write sends them after the 5-byte header and read
 * restores them. Both use the order nodeID, nodeType, destinationSet, comments, expires,
 * transactionID, which differs from the order the fields are declared in.
 */
package com.ixberen.common.protocol.data;

import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.MessageHeader;
import com.ixberen.common.protocol.MessageTypes;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ShareCommandMessage extends MessageHeader implements Message {

	private long nodeID;
	private int nodeType;
	private String destinationSet;
	private String transactionID;
	private int expires;
	private String comments;
	
	
	public ShareCommandMessage() {
		super();
		messageType=MessageTypes.SHARE_COMMAND;
	}
	/**
	 * A null destinationSet, comments or transactionID throws NullPointerException partway
	 * through, after the earlier fields have already gone to dos.
	 */
	public void write(DataOutputStream dos) throws IOException {
		messageSize=3;
		dos.writeShort(protocolDescriptor);
		dos.writeShort(messageSize);
		dos.writeByte(messageType);
		// nodeID is the only 8-byte field here; nodeType and expires take 4 bytes each.
		dos.writeLong(nodeID);
		dos.writeInt(nodeType);
		dos.writeUTF(destinationSet);
		// comments comes before expires here and in read; swapping only one side would read the
		// expiry's bytes as a string length prefix.
		dos.writeUTF(comments);
		dos.writeInt(expires);
		dos.writeUTF(transactionID);

	}
	public void read(DataInputStream dis) throws IOException {
		protocolDescriptor=dis.readShort(); 
		messageSize=(int)dis.readShort();
		messageType=dis.readByte();
		nodeID=dis.readLong();
		nodeType=dis.readInt();
		destinationSet=dis.readUTF();
		comments=dis.readUTF();
		expires=dis.readInt();
		transactionID=dis.readUTF();
	}

	public long getNodeID() {
		return nodeID;
	}
	public void setNodeID(long nodeID) {
		this.nodeID = nodeID;
	}
	public int getNodeType() {
		return nodeType;
	}
	public void setNodeType(int nodeType) {
		this.nodeType = nodeType;
	}
	public String getDestinationSet() {
		return destinationSet;
	}
	public void setDestinationSet(String destinationSet) {
		this.destinationSet = destinationSet;
	}
	public String getTransactionID() {
		return transactionID;
	}
	public void setTransactionID(String transactionID) {
		this.transactionID = transactionID;
	}
	public int getExpires() {
		return expires;
	}
	public void setExpires(int expires) {
		this.expires = expires;
	}
	public String getComments() {
		return comments;
	}
	public void setComments(String comments) {
		this.comments = comments;
	}
	
}
