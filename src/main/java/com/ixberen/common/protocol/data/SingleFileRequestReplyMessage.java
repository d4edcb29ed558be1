/*
 * Answers a single-file request with a file string, a type and the transaction ID. As in the
 * request, write buffers the body to learn its length, sets the size to that length plus 3, and
 * sends the header and then the body. read takes transactionID, file and type back in that order.
 */
package com.ixberen.common.protocol.data;

import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.MessageHeader;
import com.ixberen.common.protocol.MessageTypes;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SingleFileRequestReplyMessage extends MessageHeader implements Message {

	private int type;
	/**
	 * file and transactionID have no default, and writeUTF throws NullPointerException on null, so
	 * both must be set before write.
	 */
	private String file;
	private String transactionID;

	public SingleFileRequestReplyMessage() {
		super();
		this.messageType = MessageTypes.SINGLE_FILE_REQUEST_REPLY;
	}

	@Override
	public void read(final DataInputStream dis) throws IOException {

		this.protocolDescriptor = dis.readShort();
		this.messageSize = dis.readShort();
		this.messageType = dis.readByte();
		this.transactionID = dis.readUTF();
		this.file = dis.readUTF();
		this.type = dis.readInt();

	}

	@Override
	public void write(final DataOutputStream dos) throws IOException {

		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		final DataOutputStream localDos = new DataOutputStream(baos);
		localDos.writeUTF(this.transactionID);
		localDos.writeUTF(this.file);
		localDos.writeInt(this.type);
		localDos.close();
		baos.close();
		this.messageData = baos.toByteArray();

		// For transactionID "ab" and file "x" the body is 4 + 3 + 4 = 11 bytes, so the size is 14.
		this.messageSize = (short) (this.messageData.length + 3);

		dos.writeShort(this.protocolDescriptor);
		dos.writeShort(this.messageSize);
		dos.writeByte(this.messageType);
		dos.write(this.messageData, 0, this.messageData.length);

	}

	public String getFile() {
		return this.file;
	}

	public void setFile(final String file) {
		this.file = file;
	}

	@Override
	public String getTransactionID() {
		return this.transactionID;
	}

	@Override
	public void setTransactionID(final String transactionID) {
		this.transactionID = transactionID;
	}

	public int getType() {
		return this.type;
	}

	public void setType(final int type) {
		this.type = type;
	}
}
