/*
 * First-version server-start request: header, then transfer id, key, port, file path and test-only
 * flag, read in the same order. It does not share a base class with
 * P2PDTestTransferInitServerMessage_V2, so changing it leaves that layout untouched.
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
 * Asks the serving peer to start a test server, type 21, first protocol version.
 */
public class P2PDTestTransferInitServerMessage extends MessageHeader implements Message, Routable {

	private String transferUID = "";
	private String key = "";
	private int port;
	/**
	 * Defaults to empty; like the other strings, it is limited to 65535 bytes of modified UTF-8.
	 */
	private String filePath = "";
	private int testOnly;

	public P2PDTestTransferInitServerMessage() {
		messageType = MessageTypes.P2P_DIRECT_INIT_SERVER_CONNECTION_TEST;
	}

	@Override
	public void write(DataOutputStream dos) throws IOException {
		messageSize = 3;
		dos.writeShort(protocolDescriptor);
		dos.writeShort(messageSize);
		dos.writeByte(messageType);
		dos.writeUTF(transferUID);
		dos.writeUTF(key);
		// Here the port sits between the key and the file path, whereas the init-test request puts
		// the address before the port; each reader follows its own class's order.
		dos.writeInt(port);
		dos.writeUTF(filePath);
		// With transfer id "t1", an empty key and path "/a", the body is 4 + 2 + 4 + 4 + 4 = 18
		// bytes, or 23 bytes with the header.
		dos.writeInt(testOnly);
	}

	@Override
	public void read(DataInputStream dis) throws IOException {
		protocolDescriptor = dis.readShort();
		messageSize = dis.readShort();
		messageType = dis.readByte();
		transferUID = dis.readUTF();
		key = dis.readUTF();
		port = dis.readInt();
		filePath = dis.readUTF();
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

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public int getTestOnly() {
		return testOnly;
	}

	public void setTestOnly(int testOnly) {
		this.testOnly = testOnly;
	}

}
