/*
 * Serializes a peer-to-peer file operation request to and from a data stream. write() emits the
 * shared header (descriptor, size, type) and then the body fields, and read() consumes them in
 * exactly the same order, so the two methods must always be changed together. Callers fill the
 * fields through setters before write(). After read(), the getters expose the decoded values, with
 * empty strings reported as null.
 */
package com.ixberen.common.protocol.data;

import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.MessageHeader;
import com.ixberen.common.protocol.MessageTypes;
import com.ixberen.common.protocol.Routable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class P2POperationMessage_V5 extends MessageHeader implements Message, Routable {
	/**
	 * Codes carried in the operation byte; the field starts at 0, which matches none of these
	 * until setOperation is called.
	 */
	public static final byte RENAME_OPERATION = 1;
	public static final byte MOVE_OPERATION = 2;
	public static final byte DELETE_OPERATION = 3;
	public static final byte EXISTS_OPERATION = 4;
	public static final byte CREATE_OPERATION = 5;
	public static final byte SINGLE_MOVE_OPERATION = 6;
	public static final byte ADD_COMMENT_OPERATION = 7;
	/**
	 * Has no default, so it must be set before write(), because DataOutputStream.writeUTF throws
	 * NullPointerException on a null string.
	 */
	private String transactionID;
	
	private int peerRequestUID;
	private int peerDestUID;
	private String files;
	private String folders;
	private byte operation = 0;
	/**
	 * The empty string stands for no parameter: it is what goes on the wire by default, and
	 * getStringParam turns it back into null.
	 */
	private String stringParam = "";
	
	private boolean isAlien;
	
	public P2POperationMessage_V5() {
		super();
		messageType = MessageTypes.P2P_OPERATION;
		protocolDescriptor = 0x585F;
		files = "";
		folders = "";
	}
	/* (non-Javadoc)
	 * @see com.ixberen.common.protocol.Message#read(java.io.DataInputStream)
	 */
	@Override
	public void read(DataInputStream dis) throws IOException {
		// The header is read here too, so the stream must be positioned at the very start of the
		// message, not after its type byte.
		protocolDescriptor = dis.readShort();
		messageSize = dis.readShort();
		messageType = dis.readByte();
		
		operation= dis.readByte();
		folders = dis.readUTF();
		files = dis.readUTF();
		peerDestUID = dis.readInt();
		peerRequestUID = dis.readInt();
		transactionID= dis.readUTF();
		stringParam = dis.readUTF();
		// Only the exact value 1 decodes as true; 0 or any other int gives false.
		isAlien = (dis.readInt()==1);
		
	}

	/* (non-Javadoc)
	 * @see com.ixberen.common.protocol.Message#write(java.io.DataOutputStream)
	 */
	@Override
	public void write(DataOutputStream dos) throws IOException {
		// The size field is written as 3 whatever the body length, so the body is framed only by
		// the field order read() expects.
		messageSize = 3;
		
		dos.writeShort(protocolDescriptor);
		dos.writeShort(messageSize);
		
		dos.writeByte(messageType);	
		dos.writeByte(operation);
		// writeUTF prefixes each string with a two-byte length and throws UTFDataFormatException
		// above 65535 encoded bytes, which bounds folders, files and the other strings.
		dos.writeUTF(folders);
		dos.writeUTF(files);
		dos.writeInt(peerDestUID);
		dos.writeInt(peerRequestUID);
		dos.writeUTF(transactionID);
		dos.writeUTF(stringParam);
		dos.writeInt(isAlien?1:0);
	}

	/**
	 * @return the peerRequestUID
	 */
	public int getPeerRequestUID() {
		return peerRequestUID;
	}

	/**
	 * @param peerRequestUID the peerRequestUID to set
	 */
	public void setPeerRequestUID(int peerRequestUID) {
		this.peerRequestUID = peerRequestUID;
	}

	/**
	 * @return the operation
	 */
	public byte getOperation() {
		return operation;
	}

	/**
	 * @param operation the operation to set
	 */
	public void setOperation(byte operation) {
		this.operation = operation;
	}

	/**
	 * @return the stringParam
	 */
	public String getStringParam() {
		// Maps the wire's empty string back to null; a null stored through the setter would
		// instead make equals throw here and writeUTF throw in write().
		return (stringParam.equals(""))?null:stringParam;
	}

	/**
	 * @param stringParam the stringParam to set
	 */
	public void setStringParam(String stringParam) {
		this.stringParam = stringParam;
	}

	/**
	 * @return the peerDestUID
	 */
	public int getPeerDestUID() {
		return peerDestUID;
	}

	/**
	 * @param peerDestUID the peerDestUID to set
	 */
	public void setPeerDestUID(int peerDestUID) {
		this.peerDestUID = peerDestUID;
	}

	/**
	 * @return the files
	 */
	public String getFiles() {
		return (files.equals(""))?null:files;
	}

	/**
	 * @param files the files to set
	 */
	public void setFiles(String files) {
		this.files = files;
	}

	/**
	 * @return the folders
	 */
	public String getFolders() {
		return (folders.equals(""))?null:folders;
	}

	/**
	 * @param folders the folders to set
	 */
	public void setFolders(String folders) {
		this.folders = folders;
	}
	/* (non-Javadoc)
	 * @see com.ixberen.common.protocol.Routable#getTransactionID()
	 */
	@Override
	public String getTransactionID() {
		return transactionID;
	}
	/* (non-Javadoc)
	 * @see com.ixberen.common.protocol.Routable#setTransactionID(java.lang.String)
	 */
	@Override
	public void setTransactionID(String transactionID) {
		this.transactionID = transactionID;
	}
	/**
	 * @return the isAlien
	 */
	public boolean isAlien() {
		return isAlien;
	}
	/**
	 * @param isAlien the isAlien to set
	 */
	public void setAlien(boolean isAlien) {
		this.isAlien = isAlien;
	}
	
	
}
