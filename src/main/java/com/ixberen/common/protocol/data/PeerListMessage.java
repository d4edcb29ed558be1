/*
 * Requests a list of peers. write sends the header, transaction ID, a list-type int and an
 * extra-data string, and read takes them back in that order.
 */
package com.ixberen.common.protocol.data;

import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.MessageHeader;
import com.ixberen.common.protocol.MessageTypes;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PeerListMessage extends MessageHeader implements Message{

	/**
	 * Possible list types. listType starts at 0, which matches none of them, until read replaces
	 * it.
	 */
	public static final int LIST_ALL = 11;
	public static final int LIST_MINE = 12;
	public static final int LIST_SHARED = 13;
	
	private String transactionID;
	private int listType = 0;
	private String extraData = "";
	
	public PeerListMessage() {
		messageType = MessageTypes.PEER_LIST;
	}
	
	@Override
	public void write(DataOutputStream dos) throws IOException 
	{
		
		messageSize = 3;
		dos.writeShort(protocolDescriptor);
		dos.writeShort(messageSize);
		dos.writeByte(messageType);
		// transactionID starts null, and writeUTF throws NullPointerException on null, so it must
		// be set before write. extraData starts as "" and needs nothing.
		dos.writeUTF(transactionID);
		dos.writeInt(listType);
		dos.writeUTF(extraData);

	}
	
	@Override
	public void read(DataInputStream dis) throws IOException 
	{
		protocolDescriptor = dis.readShort();
		messageSize = dis.readShort();
		messageType = dis.readByte();
		
		transactionID = dis.readUTF();
		listType = dis.readInt();
		extraData = dis.readUTF();
	}
		
	@Override
	public String getTransactionID() {
		return transactionID;
	}

	@Override
	public void setTransactionID(String transactionID) {
		this.transactionID = transactionID;
	}

}
