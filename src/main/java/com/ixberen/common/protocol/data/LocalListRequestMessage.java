/*
 * Wire form of a listing request: write emits a five-byte header and then the body, and read
 * consumes the same fields in the same order, so the two methods must change together.
 */
package com.ixberen.common.protocol.data;

import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.MessageHeader;
import com.ixberen.common.protocol.MessageTypes;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Asks a peer for the listing of one of its own folders, type 126. The reply is LocalListRequestReplyMessage with the same transaction id.
 */
public class LocalListRequestMessage extends MessageHeader implements Message {

	private String parent = "";
	private boolean isRoot;
	private boolean retrieveFiles;

	public LocalListRequestMessage() {
		messageType = MessageTypes.LOCAL_LIST_REQUEST;
	}

	@Override
	public void write(DataOutputStream dos) throws IOException {
		// The size field is fixed at 3 whatever the body holds.
		messageSize = 3;
		dos.writeShort(protocolDescriptor);
		dos.writeShort(messageSize);
		dos.writeByte(messageType);
		// writeUTF writes a two-byte length and then modified UTF-8, so parent "docs" takes 6
		// bytes; more than 65535 encoded bytes throws UTFDataFormatException.
		dos.writeUTF(parent);
		dos.writeBoolean(isRoot);
		dos.writeBoolean(retrieveFiles);
		// Here the transaction id comes after the body, whereas NodePreviewUIDRequestMessage
		// writes it straight after the header.
		dos.writeUTF(transactionID);
	}

	@Override
	public void read(DataInputStream dis) throws IOException {
		protocolDescriptor = dis.readShort();
		messageSize = dis.readShort();
		messageType = dis.readByte();
		parent = dis.readUTF();
		isRoot = dis.readBoolean();
		retrieveFiles = dis.readBoolean();
		transactionID = dis.readUTF();
	}

	public String getParent() {
		return parent;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}

	public boolean getIsRoot() {
		return isRoot;
	}

	public void setIsRoot(boolean isRoot) {
		this.isRoot = isRoot;
	}

	public boolean retrieveFiles() {
		return retrieveFiles;
	}

	public void setRetrieveFiles(boolean retrieveFiles) {
		this.retrieveFiles = retrieveFiles;
	}

}
