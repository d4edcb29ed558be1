/*
 * Reply to the connection test, sent as header, transfer id and a four-byte status; it writes no
 * transaction id, so the transfer id is the identifier it carries.
 */
package com.ixberen.common.protocol.data;

import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.MessageHeader;
import com.ixberen.common.protocol.MessageTypes;
import com.ixberen.common.protocol.Routable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Result of the requesting peer's connection test, type 33: 11 connected, 12 could not connect.
 */
public class P2PDInitTestTranferReplyMessage extends MessageHeader implements Message, Routable {

	private String transferUID = "";
	/**
	 * Held as an int; values other than 11 and 12 are stored and sent unchanged.
	 */
	private int status;

	public P2PDInitTestTranferReplyMessage() {
		messageType = MessageTypes.P2P_DIRECT_INIT_TEST_TRANSFER_REPLY;
	}

	@Override
	public void write(DataOutputStream dos) throws IOException {
		messageSize = 3;
		dos.writeShort(protocolDescriptor);
		dos.writeShort(messageSize);
		dos.writeByte(messageType);
		dos.writeUTF(transferUID);
		// With transfer id "t1" the body is 2 + 2 + 4 = 8 bytes, or 13 bytes with the header.
		dos.writeInt(status);
	}

	@Override
	public void read(DataInputStream dis) throws IOException {
		protocolDescriptor = dis.readShort();
		messageSize = dis.readShort();
		messageType = dis.readByte();
		transferUID = dis.readUTF();
		status = dis.readInt();
	}

	public String getTransferUID() {
		return transferUID;
	}

	public void setTransferUID(String transferUID) {
		this.transferUID = transferUID;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
