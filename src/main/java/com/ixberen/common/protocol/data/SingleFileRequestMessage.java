/*
 * Asks a peer for one file by path, with a transaction ID, a type and an ID. write first encodes
 * the body into a buffer so its length is known, stores it in messageData and sets the size to
 * that length plus 3. It then writes the header and the buffered body, and read takes the same
 * fields back in the same order.
 */
package com.ixberen.common.protocol.data;

import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.MessageHeader;
import com.ixberen.common.protocol.MessageTypes;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SingleFileRequestMessage extends MessageHeader implements Message {

	private String path = "";
	private String transactionID;
	private int ID = 0;
	private int type;

	public SingleFileRequestMessage() {
		super();
		this.messageType = MessageTypes.SINGLE_FILE_REQUEST;
	}

	@Override
	public void read(final DataInputStream dis) throws IOException {

		this.protocolDescriptor = dis.readShort();
		this.messageSize = dis.readShort();
		this.messageType = dis.readByte();
		this.transactionID = dis.readUTF();
		this.path = dis.readUTF();
		this.type = dis.readInt();
		this.ID = dis.readInt();

	}

	@Override
	public void write(final DataOutputStream dos) throws IOException {

		// The body order is transactionID, path, type, ID, matching read. For transactionID "ab"
		// and an empty path the body is 4 + 2 + 4 + 4 = 14 bytes, so the size is 17. transactionID
		// has no default, and writeUTF throws NullPointerException on null.
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		final DataOutputStream localDos = new DataOutputStream(baos);
		localDos.writeUTF(this.transactionID);
		localDos.writeUTF(this.path);
		localDos.writeInt(this.type);
		localDos.writeInt(this.ID);
		localDos.close();
		baos.close();
		this.messageData = baos.toByteArray();

		// The cast keeps only the low 16 bits, so a body above 32764 bytes gives a negative size.
		this.messageSize = (short) (this.messageData.length + 3);

		dos.writeShort(this.protocolDescriptor);
		dos.writeShort(this.messageSize);
		dos.writeByte(this.messageType);
		dos.write(this.messageData, 0, this.messageData.length);

	}

	public String getPath() {
		return this.path;
	}

	public void setPath(final String path) {
		this.path = path;
	}

	@Override
	public String getTransactionID() {
		return this.transactionID;
	}

	@Override
	public void setTransactionID(final String transactionID) {
		this.transactionID = transactionID;
	}

	public int getID() {
		return this.ID;
	}

	public void setID(final int id) {
		this.ID = id;
	}

	public int getType() {
		return this.type;
	}

	public void setType(final int type) {
		this.type = type;
	}

}
