/*
 * Encodes a wakeup request for one peer as a binary frame and decodes it again. The frame is a
 * short descriptor, a short size, a byte type, an int peer ID and a UTF transaction ID. read takes
 * the fields in the same order write puts them, so the two methods must change together.
 */
package com.ixberen.common.protocol.data.android;

import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.MessageHeader;
import com.ixberen.common.protocol.MessageTypes;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class C2DMWakeupDeviceMessage_V4 extends MessageHeader implements Message{
	private int peerID;
	
	public C2DMWakeupDeviceMessage_V4(){
		this.messageType = MessageTypes.C2DM_DEVICE_WEAKUP;
	}

	public void write(DataOutputStream dos) throws IOException {
		messageSize = 3;
		dos.writeShort(this.protocolDescriptor);
		dos.writeShort(this.messageSize);
		dos.writeByte(this.messageType);
		dos.writeInt(this.peerID);
		// writeUTF puts a two-byte length before the text, which readUTF relies on; a null
		// transactionID throws NullPointerException after the first fields are already on the
		// stream.
		dos.writeUTF(this.transactionID);
		
	}

	public void read(DataInputStream dis) throws IOException {
		this.protocolDescriptor = dis.readShort();
		this.messageSize = dis.readShort();
		this.messageType = dis.readByte();
		this.peerID = dis.readInt();
		this.transactionID = dis.readUTF();
	}

	public int getPeerID() {
		return peerID;
	}

	public void setPeerID(int peerID) {
		this.peerID = peerID;
	}
	
	

}
