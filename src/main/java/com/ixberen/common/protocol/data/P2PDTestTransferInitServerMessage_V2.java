/*
 * Stand-alone wire form of the second server-start request, with ten body fields after the header,
 * two of them eight-byte longs. It does not extend the first version, so write and read here list
 * every field themselves and must be edited together.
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
 * Asks the serving peer to start a test server, type 21, descriptor 21855. As the _V5 message without resourceType.
 */
public class P2PDTestTransferInitServerMessage_V2 extends MessageHeader implements Message, Routable {

	private String transferUID = "";
	/**
	 * A long sent right after the string transferUID; both identifiers travel together.
	 */
	private long transferenceID;
	private String key = "";
	private int port;
	private String targetFileSystemPath = "";
	private int testOnly;
	/**
	 * streamMethod, like testOnly and useSsl, is an int with no range checked here and is carried
	 * as given.
	 */
	private int streamMethod;
	private long transferLength;
	private int useSsl;
	private int requestingPeerID;

	public P2PDTestTransferInitServerMessage_V2() {
		messageType = MessageTypes.P2P_DIRECT_INIT_SERVER_CONNECTION_TEST;
		// The type and the descriptor are both set here because the class extends MessageHeader
		// directly, with no versioned parent to set them.
		protocolDescriptor = 21855;
	}

	@Override
	public void write(DataOutputStream dos) throws IOException {
		messageSize = 3;
		dos.writeShort(protocolDescriptor);
		dos.writeShort(messageSize);
		dos.writeByte(messageType);
		dos.writeUTF(transferUID);
		dos.writeLong(transferenceID);
		dos.writeUTF(key);
		dos.writeInt(port);
		dos.writeUTF(targetFileSystemPath);
		dos.writeInt(testOnly);
		dos.writeInt(streamMethod);
		dos.writeLong(transferLength);
		dos.writeInt(useSsl);
		// With all strings empty the body is 2 + 8 + 2 + 4 + 2 + 4 + 4 + 8 + 4 + 4 = 42 bytes, 47
		// with the header; each ASCII character in a string adds one byte.
		dos.writeInt(requestingPeerID);
	}

	@Override
	public void read(DataInputStream dis) throws IOException {
		protocolDescriptor = dis.readShort();
		messageSize = dis.readShort();
		messageType = dis.readByte();
		transferUID = dis.readUTF();
		transferenceID = dis.readLong();
		key = dis.readUTF();
		port = dis.readInt();
		targetFileSystemPath = dis.readUTF();
		testOnly = dis.readInt();
		streamMethod = dis.readInt();
		transferLength = dis.readLong();
		useSsl = dis.readInt();
		// A stream that ends before this field makes readInt throw EOFException, leaving the
		// earlier fields already set on this object.
		requestingPeerID = dis.readInt();
	}

	public String getTransferUID() {
		return transferUID;
	}

	public void setTransferUID(String transferUID) {
		this.transferUID = transferUID;
	}

	public long getTransferenceID() {
		return transferenceID;
	}

	public void setTransferenceID(long transferenceID) {
		this.transferenceID = transferenceID;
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

	public String getTargetFileSystemPath() {
		return targetFileSystemPath;
	}

	public void setTargetFileSystemPath(String targetFileSystemPath) {
		this.targetFileSystemPath = targetFileSystemPath;
	}

	public int getTestOnly() {
		return testOnly;
	}

	public void setTestOnly(int testOnly) {
		this.testOnly = testOnly;
	}

	public int getStreamMethod() {
		return streamMethod;
	}

	public void setStreamMethod(int streamMethod) {
		this.streamMethod = streamMethod;
	}

	public long getTransferLength() {
		return transferLength;
	}

	public void setTransferLength(long transferLength) {
		this.transferLength = transferLength;
	}

	public int getUseSsl() {
		return useSsl;
	}

	public void setUseSsl(int useSsl) {
		this.useSsl = useSsl;
	}

	public int getRequestingPeerID() {
		return requestingPeerID;
	}

	public void setRequestingPeerID(int requestingPeerID) {
		this.requestingPeerID = requestingPeerID;
	}

}
