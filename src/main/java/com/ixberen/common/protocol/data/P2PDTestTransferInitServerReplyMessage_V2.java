/*
 * Second layout of the test-server reply: the same transfer identifier, status and port, followed
 * by the requesting peer's ID, with the constructor fixing a protocol descriptor of 21855. write
 * and read walk the header and then these four fields in one order, so the peer ID is always the
 * last four bytes of the frame.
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
 * Reply to a test transfer server init request
 * 
 */
public class P2PDTestTransferInitServerReplyMessage_V2 extends MessageHeader implements Message, Routable {


	private static final long serialVersionUID = 1968891709915061205L;
	public static final int FILE_NOT_FOUND = 11;
	public static final int LISTENING = 10;
	public static final int COULD_NOT_LISTEN = 12;
	private String transferUID;
	private int status;
	/**
	 * Appended after port on the wire, so a reader using the shorter reply layout would leave
	 * these four bytes unread in the stream.
	 */
	private int requestingPeerID;
	int port;

	/**
	 * Create a new message
	 */
	public P2PDTestTransferInitServerReplyMessage_V2() {
		super();
		messageType = MessageTypes.P2P_DIRECT_INIT_SERVER_CONNECTION_TEST_REPLY;
		// read replaces this with the received short, so a decoded message reports the sender's
		// descriptor, not necessarily 21855.
		protocolDescriptor = 21855;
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
		dos.writeUTF(transferUID);
		dos.writeInt(status);
		dos.writeInt(port);
		// Must stay after port in both write and read; moving it in only one method would swap the
		// port and peer ID values without any error.
		dos.writeInt(requestingPeerID);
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
		requestingPeerID = dis.readInt();
	}
	
	public int getRequestingPeerID() {
		return requestingPeerID;
	}

	public void setRequestingPeerID(int requestingPeerID) {
		this.requestingPeerID = requestingPeerID;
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
