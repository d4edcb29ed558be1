/*
 * Reply telling the requester how setting up a test transfer server went: the transfer identifier,
 * a status code and a port. write sends the descriptor, size and type header and then these three
 * values, and read takes them back in the same order. Unlike the other reply layout, the
 * constructor leaves the protocol descriptor at whatever the header class gives it.
 */
package com.ixberen.common.protocol.data;

import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.MessageHeader;
import com.ixberen.common.protocol.MessageTypes;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Reply to a test transfer server init request
 * 
 */
public class P2PDTestTransferInitServerReplyMessage extends MessageHeader implements Message {


	private static final long serialVersionUID = 1968891709915061205L;
	/**
	 * The status codes are plain ints; setStatus accepts any value and read stores whatever
	 * arrives, so callers must compare against these constants themselves.
	 */
	public static final int FILE_NOT_FOUND = 11;
	public static final int LISTENING = 10;
	public static final int COULD_NOT_LISTEN = 12;
	private String transferUID;
	private int status;

	int port;

	/**
	 * Create a new message
	 */
	public P2PDTestTransferInitServerReplyMessage() {
		super();
		messageType = MessageTypes.P2P_DIRECT_INIT_SERVER_CONNECTION_TEST_REPLY;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see Message#write(java.io.DataOutputStream)
	 */
	@Override
	public void write(DataOutputStream dos) throws IOException {
		messageSize = 3;
		dos.writeShort(protocolDescriptor);
		dos.writeShort(messageSize);
		dos.writeByte(messageType);
		// transferUID must be non-null here, since writeUTF cannot encode null.
		dos.writeUTF(transferUID);
		dos.writeInt(status);
		dos.writeInt(port);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see Message#read(java.io.DataInputStream)
	 */
	@Override
	public void read(DataInputStream dis) throws IOException {
		protocolDescriptor = dis.readShort();
		messageSize = dis.readShort();
		messageType = dis.readByte();
		transferUID = dis.readUTF();
		status = dis.readInt();
		port = dis.readInt();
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

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

}
