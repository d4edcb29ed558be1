/*
 * Sends one command string tagged with a transaction ID. write sends the header, with the size
 * always 3, then command and transactionID as writeUTF strings, and read takes them back in the
 * same order.
 */
package com.ixberen.common.protocol.data;

import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.MessageHeader;
import com.ixberen.common.protocol.MessageTypes;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class TRFCommandMessage extends MessageHeader implements Message {

	private String transactionID;
	private String command;

	public TRFCommandMessage() {
		super();
		this.messageType = MessageTypes.TRF_COMMAND;
	}

	@Override
	public void write(final DataOutputStream dos) throws IOException {

		this.messageSize = 3;
		dos.writeShort(this.protocolDescriptor);
		dos.writeShort(this.messageSize);
		dos.writeByte(this.messageType);

		// Here command comes before transactionID, the reverse of SingleFileRequestMessage, and
		// read follows the same order. Both strings start null, and writeUTF throws
		// NullPointerException on null, so both must be set first.
		dos.writeUTF(this.command);
		dos.writeUTF(this.transactionID);

	}

	@Override
	public void read(final DataInputStream dis) throws IOException {

		this.protocolDescriptor = dis.readShort();
		this.messageSize = dis.readShort();
		this.messageType = dis.readByte();
		this.command = dis.readUTF();
		this.transactionID = dis.readUTF();

	}

	public String getCommand() {
		return this.command;
	}

	public void setCommand(final String command) {
		this.command = command;
	}

	@Override
	public String getTransactionID() {
		return this.transactionID;
	}

	@Override
	public void setTransactionID(final String transactionID) {
		this.transactionID = transactionID;
	}

}
