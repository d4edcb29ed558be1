/*
 * Reply carrying the request's transaction id and one cookie string, both written with writeUTF
 * after the five-byte header.
 */
package com.ixberen.common.protocol.data;

import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.MessageHeader;
import com.ixberen.common.protocol.MessageTypes;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Reply to NodePreviewUIDRequestMessage, type 18: the cookie for the preview URL.
 */
public class NodePreviewUIDRequestReplyMessage extends MessageHeader implements Message {

	/**
	 * Empty when the reply is built without a cookie, so the reader gets a zero-length string, not
	 * null.
	 */
	private String cookieUID = "";

	public NodePreviewUIDRequestReplyMessage() {
		messageType = MessageTypes.NODE_PREVIEW_UID_RESPONSE;
	}

	@Override
	public void write(DataOutputStream dos) throws IOException {
		messageSize = 3;
		dos.writeShort(protocolDescriptor);
		dos.writeShort(messageSize);
		dos.writeByte(messageType);
		dos.writeUTF(transactionID);
		dos.writeUTF(cookieUID);
	}

	@Override
	public void read(DataInputStream dis) throws IOException {
		protocolDescriptor = dis.readShort();
		messageSize = dis.readShort();
		messageType = dis.readByte();
		// The transaction id is read before the cookie, as write orders them; swapping either side
		// would hand the cookie to the wrong field.
		transactionID = dis.readUTF();
		cookieUID = dis.readUTF();
	}

	public String getCookieUID() {
		return cookieUID;
	}

	public void setCookieUID(String cookieUID) {
		this.cookieUID = cookieUID;
	}

}
