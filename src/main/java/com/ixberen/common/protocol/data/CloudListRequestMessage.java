/*
 * Requests a listing under a parent node. write first encodes the payload into a memory buffer so
 * its length is known before the header goes out. read parses the same fields straight from the
 * stream.
 */
package com.ixberen.common.protocol.data;

import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.MessageHeader;
import com.ixberen.common.protocol.MessageTypes;

public class CloudListRequestMessage extends MessageHeader implements Message {
	private int parentID = 0;
	private byte isRoot = 0;
	/**
	 * The flag is held in wire form, so the default 0 means files are retrieved. The retrieveFiles
	 * methods translate it to and from a boolean.
	 */
	private byte retrieveFiles = 0;
	private String transactionID;
		
	
	public CloudListRequestMessage() {
		messageType = MessageTypes.CLOUD_LIST_REQUEST;
	}
	
	public void read(java.io.DataInputStream dis)
	throws java.io.IOException {
		protocolDescriptor = dis.readShort();
        messageSize = dis.readShort();
        messageType = dis.readByte();
        parentID= dis.readInt();
        isRoot = dis.readByte();
        retrieveFiles = dis.readByte();
        transactionID = dis.readUTF();
	}
	
	
	public void write(java.io.DataOutputStream dos)
	throws java.io.IOException
	{
		java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
		java.io.DataOutputStream localDos = new java.io.DataOutputStream(baos);	
		
		localDos.writeInt(parentID);	
		localDos.writeByte(isRoot);
		localDos.writeByte(retrieveFiles);
		localDos.writeUTF(transactionID);
		
		localDos.close();
		baos.close();
		messageData = baos.toByteArray();
		// The size is the payload length plus 3. For example, parentID, two flag bytes and a
		// transaction ID of "ab" give 4+1+1+2+2 = 10 bytes and a size of 13. The short cast keeps
		// only 16 bits, so payloads above 32764 bytes wrap to a negative size.
		messageSize = (short) ( messageData.length + 3 ); 
		dos.writeShort(protocolDescriptor);
		dos.writeShort(messageSize);
		dos.writeByte(messageType);	
		dos.write ( messageData, 0, messageData.length );
	}

	public byte getIsRoot() {
		return isRoot;
	}


	public void setIsRoot(byte isRoot) {
		this.isRoot = isRoot;
	}


	public int getParentID() {
		return parentID;
	}


	public void setParentID(int parentID) {
		this.parentID = parentID;
	}
	
	// On the wire, 0 means files are retrieved and 1 means they are not
	public void retrieveFiles ( boolean retrieveFiles )
	{
		if ( retrieveFiles ) this.retrieveFiles = 0;
		else this.retrieveFiles = 1;			
	}
	
	public boolean retrieveFiles ( )
	{
		return ( retrieveFiles == 0 );
	}

	public String getTransactionID() {
		return transactionID;
	}

	public void setTransactionID(String transactionID) {
		this.transactionID = transactionID;
	}
}
