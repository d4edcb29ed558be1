/*
 * Request carrying a four-byte version id and a thumbnail flag; the transaction id is written
 * straight after the header, the same place NodePreviewUIDRequestReplyMessage puts it.
 */
package com.ixberen.common.protocol.data;

import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.MessageHeader;
import com.ixberen.common.protocol.MessageTypes;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Asks the server for a cookie under which the web host serves a file version or its thumbnail, type 17.
 */
public class NodePreviewUIDRequestMessage extends MessageHeader implements Message {

	private int versionUID;
	private boolean thumb;

	public NodePreviewUIDRequestMessage() {
		messageType = MessageTypes.NODE_PREVIEW_UID_REQUEST;
	}

	@Override
	public void write(DataOutputStream dos) throws IOException {
		messageSize = 3;
		dos.writeShort(protocolDescriptor);
		dos.writeShort(messageSize);
		dos.writeByte(messageType);
		// writeUTF throws NullPointerException if transactionID is null at this point.
		dos.writeUTF(transactionID);
		dos.writeInt(versionUID);
		// writeBoolean writes one byte, 1 for true and 0 for false, and readBoolean treats any
		// non-zero byte as true.
		dos.writeBoolean(thumb);
	}

	@Override
	public void read(DataInputStream dis) throws IOException {
		protocolDescriptor = dis.readShort();
		messageSize = dis.readShort();
		messageType = dis.readByte();
		transactionID = dis.readUTF();
		versionUID = dis.readInt();
		thumb = dis.readBoolean();
	}

	public int getVersionUID() {
		return versionUID;
	}

	public void setVersionUID(int versionUID) {
		this.versionUID = versionUID;
	}

	public boolean getThumb() {
		return thumb;
	}

	public void setThumb(boolean thumb) {
		this.thumb = thumb;
	}

}
