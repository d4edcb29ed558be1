/*
 * Asks for one drive operation, chosen by a code byte, on lists of files and folders within a
 * namespace, with an extra string argument and a transaction ID. write puts the fields after the
 * header in a fixed order, and read takes them back identically. The getters return null in place
 * of an empty string.
 */
package com.ixberen.common.protocol.data;

import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.MessageHeader;
import com.ixberen.common.protocol.MessageTypes;

public class DriveOperationMessage extends MessageHeader implements Message{
	/**
	 * Operation codes run from 1 to 8. The no-argument constructor leaves operation at 0, which
	 * matches none of them.
	 */
	public final static byte RENAME_OPERATION = 1;
	public final static byte MOVE_OPERATION = 2;
	public final static byte DELETE_OPERATION = 3;
	public final static byte EXISTS_OPERATION = 4;
	public final static byte CREATE_OPERATION = 5;
	public final static byte SINGLE_MOVE_OPERATION = 6;
	public final static byte ADD_COMMENT_OPERATION = 7;
	public final static byte COPY_OPERATION = 8;
	
	private String transactionID;
	private byte operation = 0;
	private String files ="";
	private String folders ="";
	/**
	 * The strings default to empty so they can be written unset. transactionID alone has no
	 * default and must be set before write, because writeUTF rejects null.
	 */
	private String namespace = "";
	private String stringParam = "";

	public DriveOperationMessage()
	{
		messageType = MessageTypes.DRIVE_OPERATION;
	}
	
	public DriveOperationMessage(byte operation)
	{
		this.operation = operation;
		messageType = MessageTypes.DRIVE_OPERATION;
	}
	
	public void read(java.io.DataInputStream dis)
	throws java.io.IOException
	{
		protocolDescriptor = dis.readShort();
        messageSize = dis.readShort();
        messageType = dis.readByte();
        operation = dis.readByte();
        folders = dis.readUTF();
        files = dis.readUTF();
        namespace = dis.readUTF();
        stringParam = dis.readUTF();
        transactionID = dis.readUTF();
	}
	
	public void write ( java.io.DataOutputStream dos )
	throws java.io.IOException
	{
		messageSize = 3; 
		dos.writeShort(protocolDescriptor);
		dos.writeShort(messageSize);
		dos.writeByte(messageType);	
		dos.writeByte(operation);
		// folders is written before files, and read keeps that order.
		dos.writeUTF(folders);
		dos.writeUTF(files);
		dos.writeUTF(namespace);
		dos.writeUTF(stringParam);
		dos.writeUTF(transactionID);
	}

	public byte getOperation() {
		return operation;
	}

	public void setOperation(byte operation) {
		this.operation = operation;
	}

	public String getStringParam() {
		// An empty value, as sent by a fresh instance, comes back as null so callers can tell
		// absent from present. A null set directly would throw here.
		if (stringParam.equals(""))
			return null;
		return stringParam;
	}

	public void setStringParam(String stringParam) {
		this.stringParam = stringParam;
	}

	public String getFiles() {
		if (files.equals(""))
			return null;
		return files;
	}

	public void setFiles(String files) {
		this.files = files;
	}

	public String getFolders() {
		if (folders.equals(""))
			return null;
		return folders;
	}

	public void setFolders(String folders) {
		this.folders = folders;
	}

	public String getNamespace() {
		if (namespace.equals(""))
			return null;
		return namespace;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	public String getTransactionID() {
		return transactionID;
	}

	public void setTransactionID(String transactionID) {
		this.transactionID = transactionID;
	}
}
