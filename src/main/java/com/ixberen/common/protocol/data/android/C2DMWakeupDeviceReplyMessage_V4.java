/*
 * Encodes the answer to a wakeup request as a binary frame and decodes it again. The frame is a
 * short descriptor, a short size, a byte type, a status byte and a UTF transaction ID. The
 * constructor presets messageType, and read must keep write's field order.
 */
package com.ixberen.common.protocol.data.android;

import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.MessageHeader;
import com.ixberen.common.protocol.MessageTypes;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class C2DMWakeupDeviceReplyMessage_V4 extends MessageHeader implements Message {
	private byte status;

	public C2DMWakeupDeviceReplyMessage_V4() {
		this.messageType = MessageTypes.C2DM_DEVICE_WEAKUP_REPLY;
	}

	public void write(DataOutputStream dos) throws IOException {
		messageSize = 3;
		dos.writeShort(this.protocolDescriptor);
		dos.writeShort(this.messageSize);
		dos.writeByte(this.messageType);
		// The status occupies exactly one byte, so the values it can carry range from -128 to 127.
		dos.writeByte(this.status);
		dos.writeUTF(this.transactionID);

	}

	public void read(DataInputStream dis) throws IOException {
		this.protocolDescriptor = dis.readShort();
		this.messageSize = dis.readShort();
		this.messageType = dis.readByte();
		this.status = dis.readByte();
		// The transaction ID is read last because it is length-prefixed and closes the frame.
		this.transactionID = dis.readUTF();
	}

	public byte getStatus() {
		return status;
	}

	public void setStatus(byte status) {
		this.status = status;
	}

}
