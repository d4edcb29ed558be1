/*
 * Builds and parses a request for a peer's file listing over Java data streams. write sends the
 * shared header (a protocol descriptor short, a size short and a type byte), then the path, the
 * requesting and destination peer IDs, the transaction ID and a one-byte root flag. read takes the
 * same fields back in the same order, so a change to one method must be mirrored in the other.
 */
package com.ixberen.common.protocol.data;

import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.MessageHeader;
import com.ixberen.common.protocol.MessageTypes;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PeerListFilesMessage extends MessageHeader implements Message{

	public static final String BLANK = "";
	private String path;
	private int requestingPeerID;
	private int destinationPeerID;
	private String transactionID;
	
	private byte isRoot;
	
	public PeerListFilesMessage() {
		messageType = MessageTypes.PEER_LIST_FILES;
	}
	
	@Override
	public void write(DataOutputStream dos) throws IOException 
	{
		
		// The size field is set to 3 on every write, whatever the body holds; read keeps whatever
		// value arrives.
		messageSize = 3;
		
		dos.writeShort(protocolDescriptor);
		dos.writeShort(messageSize);
		dos.writeByte(messageType);
		
		// path and transactionID start null, and writeUTF throws NullPointerException on null, so
		// both must be set before write. Each is also limited to 65535 encoded bytes.
		dos.writeUTF(path);
		dos.writeInt(requestingPeerID);
		dos.writeInt(destinationPeerID);
		dos.writeUTF(transactionID);
		dos.writeByte(isRoot);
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
		isRoot = dis.readByte();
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
		// Only the byte 1 counts as true; any other value received, such as 2, reads as false.
		return isRoot == (byte) 1;
	}

	public void setIsRoot(boolean isRoot) {
		this.isRoot = isRoot ? (byte) 1 : (byte) 0 ;
	}
	
	
}
