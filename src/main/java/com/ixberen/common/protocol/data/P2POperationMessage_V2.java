/*
 * Describes a file operation for a peer to carry out: an operation code, the requesting and
 * destination peer IDs, file and folder lists held as strings, a transaction ID and an extra
 * string parameter. The constructor sets the message type and descriptor 21855. read and write
 * handle the header and then operation, folders, files, destination peer, requesting peer,
 * transaction ID and string parameter, in that order. The getters for the three optional strings
 * turn an empty string into null, so an absent value travels as a zero-length UTF string and comes
 * back to callers as null.
 */
package com.ixberen.common.protocol.data;

import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.MessageHeader;
import com.ixberen.common.protocol.MessageTypes;
import com.ixberen.common.protocol.Routable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Supports operations allowed on files on a peer
 * 
 */
public class P2POperationMessage_V2 extends MessageHeader implements Message, Routable {

	
	public static final byte RENAME_OPERATION = 1;
	public static final byte MOVE_OPERATION = 2;
	public static final byte DELETE_OPERATION = 3;
	public static final byte EXISTS_OPERATION = 4;
	public static final byte CREATE_OPERATION = 5;
	public static final byte SINGLE_MOVE_OPERATION = 6;
	public static final byte ADD_COMMENT_OPERATION = 7;
	/**
	 * 0 matches none of the constants above, so a message sent without setOperation carries a code
	 * outside 1 to 7.
	 */
	private byte operation = 0;
	private int peerRequestUID;
	private int peerDestUID;
	/**
	 * These start as empty strings, not null, so write can encode them even when they were never
	 * set; transactionID has no such default and must be set before write.
	 */
	private String files = "";
	private String folders = "";
	private String transactionID;
	private String stringParam = "";
	

	/**
	 * Create a new message
	 */
	public P2POperationMessage_V2() {
		super();
		messageType = MessageTypes.P2P_OPERATION;
		protocolDescriptor = 21855;
	}

	/**
	 * Read java data stream message 
	 * 
	 * @param dis The data stream
	 * @exception IOException Thrown when an IO function fails
	 */
	@Override
	public void read(DataInputStream dis) throws IOException {
		protocolDescriptor = dis.readShort();
		messageSize = dis.readShort();
		messageType = dis.readByte();
		operation = dis.readByte();
		folders = dis.readUTF();
		files = dis.readUTF();
		peerDestUID= dis.readInt();
		peerRequestUID= dis.readInt();
		transactionID= dis.readUTF();
		stringParam= dis.readUTF();
	}

	/**
	 * Write the message to a java data stream
	 * 
	 * @param dos The data stream
	 * @exception IOException Thrown when an IO function fails
	 */
	@Override
	public void write(DataOutputStream dos) throws IOException {
		messageSize = 3;
		dos.writeShort(protocolDescriptor);
		dos.writeShort(messageSize);
		dos.writeByte(messageType);
		dos.writeByte(operation);
		dos.writeUTF(folders);
		dos.writeUTF(files);
		dos.writeInt(peerDestUID);
		dos.writeInt(peerRequestUID);
		// transactionID is the only string here without an empty default, so a message whose
		// transaction ID was never set fails at this call.
		dos.writeUTF(transactionID);
		dos.writeUTF(stringParam);
	}


	public int getPeerRequestUID() {
		return peerRequestUID;
	}

	public void setPeerRequestUID(int peerRequestUID) {
		this.peerRequestUID = peerRequestUID;
	}

	public byte getOperation() {
		return operation;
	}

	public void setOperation(byte operation) {
		this.operation = operation;
	}

	public String getStringParam() {
		// Both "" and a never-set value come back as null, so callers cannot tell an explicitly
		// empty parameter from an absent one.
		return stringParam.equals("") ? null : stringParam;
	}

	public void setStringParam(String stringParam) {
		this.stringParam = stringParam;
	}
	public int getPeerDestUID() {
		return peerDestUID;
	}

	public void setPeerDestUID(int peerDestUID) {
		this.peerDestUID = peerDestUID;
	}

	public String getFiles() {
		return files.equals("") ? null : files;
	}

	public void setFiles(String files) {
		this.files = files;
	}

	public String getFolders() {
		return folders.equals("") ? null : folders;
	}

	public void setFolders(String folders) {
		this.folders = folders;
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
