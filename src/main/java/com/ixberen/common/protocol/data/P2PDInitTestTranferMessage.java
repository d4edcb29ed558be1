/*
 * Base wire form of the connection-test request: header, then transfer id, key, address, port and
 * test-only flag. P2PDInitTestTranferMessage_V2 calls this write and read and then appends one
 * more int, so these fields must stay first and in this order.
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
 * Asks the requesting peer to connect to the serving peer's test server, type 22, first protocol version.
 */
public class P2PDInitTestTranferMessage extends MessageHeader implements Message, Routable {

	/**
	 * String fields start empty, so an unset one is sent as a zero-length string.
	 */
	private String transferUID = "";
	private String key = "";
	private String address = "";
	private int port;
	/**
	 * An int on the wire, not a boolean; any value is carried as given.
	 */
	private int testOnly;

	public P2PDInitTestTranferMessage() {
		messageType = MessageTypes.P2P_DIRECT_INIT_TEST_TRANSFER;
	}

	@Override
	public void write(DataOutputStream dos) throws IOException {
		messageSize = 3;
		dos.writeShort(protocolDescriptor);
		dos.writeShort(messageSize);
		dos.writeByte(messageType);
		dos.writeUTF(transferUID);
		dos.writeUTF(key);
		dos.writeUTF(address);
		dos.writeInt(port);
		// Body size: transfer id, key and address each take 2 bytes plus their encoded length,
		// then 8 bytes for port and testOnly; with all strings empty that is 14 bytes after the
		// 5-byte header.
		dos.writeInt(testOnly);
	}

	@Override
	public void read(DataInputStream dis) throws IOException {
		protocolDescriptor = dis.readShort();
		messageSize = dis.readShort();
		messageType = dis.readByte();
		transferUID = dis.readUTF();
		key = dis.readUTF();
		address = dis.readUTF();
		port = dis.readInt();
		testOnly = dis.readInt();
	}

	public String getTransferUID() {
		return transferUID;
	}

	public void setTransferUID(String transferUID) {
		this.transferUID = transferUID;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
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

	public int getTestOnly() {
		return testOnly;
	}

	public void setTestOnly(int testOnly) {
		this.testOnly = testOnly;
	}

}
