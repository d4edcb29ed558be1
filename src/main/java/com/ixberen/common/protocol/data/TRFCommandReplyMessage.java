/*
 * Returns a command result tagged with a transaction ID. It uses the same layout as
 * TRFCommandMessage: the header with size 3, then two writeUTF strings.
 */
package com.ixberen.common.protocol.data;

import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.MessageHeader;
import com.ixberen.common.protocol.MessageTypes;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class TRFCommandReplyMessage extends MessageHeader implements Message {

	private String transactionID;
	private String commandResult;

	public TRFCommandReplyMessage() {
		super();
		this.messageType = MessageTypes.TRF_COMMAND_RESPONSE;
	}

	@Override
	public void write(final DataOutputStream dos) throws IOException {

		this.messageSize = 3;
		dos.writeShort(this.protocolDescriptor);
		dos.writeShort(this.messageSize);
		dos.writeByte(this.messageType);

		// commandResult goes before transactionID, and read must keep that order. Both start null
		// and must be set before write, because writeUTF throws NullPointerException on null.
		dos.writeUTF(this.commandResult);
		dos.writeUTF(this.transactionID);

	}

	@Override
	public void read(final DataInputStream dis) throws IOException {

		this.protocolDescriptor = dis.readShort();
		this.messageSize = dis.readShort();
		this.messageType = dis.readByte();
		// Both strings come back in the order write sent them. A stream that ends early throws
		// EOFException after the header fields are already replaced.
		this.commandResult = dis.readUTF();
		this.transactionID = dis.readUTF();

	}

	public String getCommandResult() {
		return this.commandResult;
	}

	public void setCommandResult(final String commandResult) {
		this.commandResult = commandResult;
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
