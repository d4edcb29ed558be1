/*
 * The whole namespace array travels as one writeUTF string after the five-byte header, with no
 * transaction id, so its JSON text must stay within 65535 encoded bytes.
 */
package com.ixberen.common.protocol.data;

import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.MessageHeader;
import com.ixberen.common.protocol.MessageTypes;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Reply to NamespaceRequestMessage, type 103: the user's namespaces as one JSON array.
 */
public class NamespaceRequestReplyMessage extends MessageHeader implements Message {

	/**
	 * Empty by default, so an unset reply sends a zero-length string rather than a JSON array.
	 */
	private String namespaceList = "";

	public NamespaceRequestReplyMessage() {
		messageType = MessageTypes.NAMESPACE_REQUEST_REPLY;
	}

	@Override
	public void write(DataOutputStream dos) throws IOException {
		messageSize = 3;
		dos.writeShort(protocolDescriptor);
		dos.writeShort(messageSize);
		dos.writeByte(messageType);
		dos.writeUTF(namespaceList);
	}

	@Override
	public void read(DataInputStream dis) throws IOException {
		// read overwrites the descriptor and type with whatever the stream holds, so it must start
		// exactly at the header.
		protocolDescriptor = dis.readShort();
		messageSize = dis.readShort();
		messageType = dis.readByte();
		namespaceList = dis.readUTF();
	}

	public String getNamespaceList() {
		return namespaceList;
	}

	public void setNamespaceList(String namespaceList) {
		this.namespaceList = namespaceList;
	}

}
