/*
 * Carries one software update string as the header, with the size always 3, followed by a single
 * writeUTF value, which read takes back in the same order.
 */
package com.ixberen.common.protocol.data;

import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.MessageHeader;
import com.ixberen.common.protocol.MessageTypes;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SoftwareUpdateMessage_V3 extends MessageHeader implements Message {

	private String data;

	public SoftwareUpdateMessage_V3() {
		super();
		this.messageType = MessageTypes.SOFTWARE_UPDATE;
	}

	@Override
	public void write(final DataOutputStream dos) throws IOException {

		this.messageSize = 3;
		dos.writeShort(this.protocolDescriptor);
		dos.writeShort(this.messageSize);
		dos.writeByte(this.messageType);

		// data has no default, and writeUTF throws NullPointerException on null, so setData must
		// run before write. A string whose encoding passes 65535 bytes throws
		// UTFDataFormatException.
		dos.writeUTF(this.data);

	}

	@Override
	public void read(final DataInputStream dis) throws IOException {

		this.protocolDescriptor = dis.readShort();
		this.messageSize = dis.readShort();
		this.messageType = dis.readByte();
		this.data = dis.readUTF();

	}

	public String getData() {
		return this.data;
	}

	public void setData(final String data) {
		this.data = data;
	}
}
