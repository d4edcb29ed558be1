/*
 * First-version prepare message: header, address, port, status, cookie and file name, in that
 * order on both write and read.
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
 * Prepare-transfer message of the first protocol version, type 71: the peer that serves a file learns where to send it.
 */
public class PeerPrepareFileTransferMessage extends MessageHeader implements Message, Routable {

	private String address = "";
	private int port;
	/**
	 * An int carried unchanged; nothing here checks its value.
	 */
	private int status;
	/**
	 * Travels in the same message as the address and port; empty by default, so an unset cookie
	 * goes out as a zero-length string.
	 */
	private String cookie = "";
	private String filename = "";

	public PeerPrepareFileTransferMessage() {
		messageType = MessageTypes.PEER_PREPARE_FILE_TRANSFER;
	}

	@Override
	public void write(DataOutputStream dos) throws IOException {
		messageSize = 3;
		dos.writeShort(protocolDescriptor);
		dos.writeShort(messageSize);
		dos.writeByte(messageType);
		dos.writeUTF(address);
		dos.writeInt(port);
		dos.writeInt(status);
		dos.writeUTF(cookie);
		// With address "h", cookie "c1" and file name "a.txt" the body is 3 + 4 + 4 + 4 + 7 = 22
		// bytes, or 27 bytes with the header.
		dos.writeUTF(filename);
	}

	@Override
	public void read(DataInputStream dis) throws IOException {
		protocolDescriptor = dis.readShort();
		messageSize = dis.readShort();
		messageType = dis.readByte();
		// No transaction id is written or read, so this message has no field for matching a reply.
		address = dis.readUTF();
		port = dis.readInt();
		status = dis.readInt();
		cookie = dis.readUTF();
		filename = dis.readUTF();
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getCookie() {
		return cookie;
	}

	public void setCookie(String cookie) {
		this.cookie = cookie;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

}
