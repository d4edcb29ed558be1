/*
 * Sends a search request carrying a criteria string, three int identifiers (user, folder,
 * namespace) and a transaction ID. write lays them out after the 5-byte header as UTF, int, int,
 * int, UTF, and read consumes them in that exact order. The three ints are fixed-width, so only
 * the two strings change the length.
 */
package com.ixberen.common.protocol.data;

import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.MessageHeader;
import com.ixberen.common.protocol.MessageTypes;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SearchMessage extends MessageHeader implements Message {

	private String criteria;
	/**
	 * The int fields default to 0 if never set, and 0 is written as is.
	 */
	private int systemUserID;
	private int folderID;
	private int namespaceID;
	private String transactionID;

	public SearchMessage() {
		super();
		messageType=MessageTypes.SEARCH;
	}
	public void write(DataOutputStream dos) throws IOException {
		messageSize=3;
		dos.writeShort(protocolDescriptor);
		dos.writeShort(messageSize);
		dos.writeByte(messageType);
		// Example: criteria "ab" takes 2+2=4 bytes, the three ints take 12 and a transaction ID
		// "t1" takes 4, making 25 bytes with the header.
		dos.writeUTF(criteria);
		dos.writeInt(systemUserID);
		dos.writeInt(folderID);
		dos.writeInt(namespaceID);
		dos.writeUTF(transactionID);
	}
	public void read(DataInputStream dis) throws IOException {
		protocolDescriptor=dis.readShort(); 
		messageSize=(int)dis.readShort();
		messageType=dis.readByte();
		criteria=dis.readUTF();
		systemUserID=dis.readInt();
		folderID=dis.readInt();
		namespaceID=dis.readInt();
		transactionID = dis.readUTF();
	}
	/**
	 * Prints only the header values; the search fields are left out.
	 */
	public String toString() {
		StringBuffer result=new StringBuffer("*HelloClientMessage ");
		result.append(protocolDescriptor);
		result.append("--");
		result.append(messageSize);
		result.append("--");
		result.append(messageType);
		result.append(" *");	
		return result.toString();		
	}
	public String getCriteria() {
		return criteria;
	}
	public void setCriteria(String criteria) {
		this.criteria = criteria;
	}
	public int getSystemUserID() {
		return systemUserID;
	}
	public void setSystemUserID(int systemUserID) {
		this.systemUserID = systemUserID;
	}
	public int getFolderID() {
		return folderID;
	}
	public void setFolderID(int folderID) {
		this.folderID = folderID;
	}
	public int getNamespaceID() {
		return namespaceID;
	}
	public void setNamespaceID(int namespaceID) {
		this.namespaceID = namespaceID;
	}
	public String getTransactionID() {
		return transactionID;
	}
	public void setTransactionID(String transactionID) {
		this.transactionID = transactionID;
	}

}
