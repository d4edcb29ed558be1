/*
 * Carries a single int, versionID, after the shared header. write sends the header and then that
 * int, and read consumes them in the same order.
 */
package com.ixberen.common.protocol.data;

import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.MessageHeader;
import com.ixberen.common.protocol.MessageTypes;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class InitDownloadEventMessage extends MessageHeader implements Message{
	
	/**
	 * Sent as four bytes after the type byte; it is 0 until set or read.
	 */
	int versionID;
	
	public InitDownloadEventMessage(){
		super();
		messageType=MessageTypes.INIT_DOWNLOAD_EVENT;
	}

	public void write(DataOutputStream dos) throws IOException {
		// The four-byte versionID is not added to this fixed 3.
		messageSize=(short)(3);
		dos.writeShort(protocolDescriptor);
		dos.writeShort(messageSize);	
		dos.writeByte(messageType);	
		dos.writeInt(versionID);
	}

	public void read(DataInputStream dis) throws IOException {
		protocolDescriptor= dis.readShort();
		messageSize = dis.readShort();
		messageType= dis.readByte();
		versionID=dis.readInt();
	}
	
	

	public int getVersionID() {
		return versionID;
	}

	public void setVersionID(int versionID) {
		this.versionID = versionID;
	}

	
	
}
