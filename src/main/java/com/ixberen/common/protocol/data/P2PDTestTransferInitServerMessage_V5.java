/*
 * Carries the parameters for starting the server side of a test direct file transfer: transfer
 * identifiers, a key, a port, a target path, flag ints, a length, an SSL flag, the requesting peer
 * and a resource type. The constructor fixes the message type and protocol descriptor. write then
 * emits a short descriptor, a short size and a type byte, followed by every field in one fixed
 * order, and read consumes exactly that order back into the fields. Any field that is added or
 * moved must change in both methods at once, or every later field is decoded from the wrong bytes.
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
 * Message used to start the server for test p2p file transfer
 *
 */
public class P2PDTestTransferInitServerMessage_V5 extends MessageHeader implements Message, Routable {

	
	
	private static final long serialVersionUID = 3520224499201413251L;
	private String transferUID;
	private long transferenceID; 
	private String key;
	private int port;
	private String targetFileSystemPath;
	private int testOnly;
	private int streamMethod;
	private long transferLength;
	
	/**
	 * Sent as 0 unless setUseSsl is called before write.
	 */
	private int useSsl = 0; 
	
	private int requestingPeerID;
	
	private int resourceType;

	
	/**
	 * Create a new message
	 */
	public P2PDTestTransferInitServerMessage_V5() {
		super();
		messageType = MessageTypes.P2P_DIRECT_INIT_SERVER_CONNECTION_TEST;
		// 22623 fits in a signed short, so writeShort and readShort carry it unchanged; read
		// overwrites it with whatever the sender wrote.
		protocolDescriptor = 22623;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see Message#write(java.io.DataOutputStream)
	 */
	@Override
	public void write(DataOutputStream dos) throws IOException {
		// The size is always written as 3, whatever the string lengths are, so a reader finds
		// where the body ends only by reading the fields in order.
		messageSize = 3;
		dos.writeShort(protocolDescriptor);
		dos.writeShort(messageSize);
		dos.writeByte(messageType);
		// writeUTF throws NullPointerException for a null string, so transferUID, key and
		// targetFileSystemPath must be set before write; each is also limited to 65535 bytes of
		// modified UTF-8.
		dos.writeUTF(transferUID);
		dos.writeLong(transferenceID);
		dos.writeUTF(key);
		dos.writeInt(port);
		dos.writeUTF(targetFileSystemPath);
		dos.writeInt(testOnly);
		dos.writeInt(streamMethod);	
		dos.writeLong(transferLength);	
		dos.writeInt(useSsl);
		dos.writeInt(requestingPeerID);
		dos.writeInt(resourceType);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see Message#read(java.io.DataInputStream)
	 */
	@Override
	public void read(DataInputStream dis) throws IOException {
		// Reads the header too, so the stream must sit at the frame's first byte, not after the
		// type byte.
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
		requestingPeerID = dis.readInt();
		resourceType = dis.readInt();
	}


	public int getStreamMethod() {
		return streamMethod;
	}

	public int getUseSsl() {
		return useSsl;
	}

	public void setUseSsl(int useSsl) {
		this.useSsl = useSsl;
	}

	public long getTransferLength() {
		return transferLength;
	}

	public void setTransferLength(long transferLength) {
		this.transferLength = transferLength;
	}

	public int getRequestingPeerID() {
		return requestingPeerID;
	}

	public void setRequestingPeerID(int requestingPeerID) {
		this.requestingPeerID = requestingPeerID;
	}

	public void setStreamMethod(int streamMethod) {
		this.streamMethod = streamMethod;
	}

	public int getTestOnly() {
		return testOnly;
	}

	public void setTestOnly(int testOnly) {
		this.testOnly = testOnly;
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

	public int getResourceType() {
		return resourceType;
	}

	public void setResourceType(int resourceType) {
		this.resourceType = resourceType;
	}
	
}
