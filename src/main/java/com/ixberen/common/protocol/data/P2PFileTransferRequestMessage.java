package com.ixberen.common.protocol.data;

import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.MessageHeader;
import com.ixberen.common.protocol.MessageTypes;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Transfer an absolute file path from a peer to another
 *
 */
public class P2PFileTransferRequestMessage extends MessageHeader implements Message {

	
	private static final long serialVersionUID = 1461852332773413018L;
	private int destinationPeerID;
	private int requestingPeerID;
	private String transferUID;
	private String path;
	private String savePath;
	/**
	 * Both flags default to 0 and are written as ints even when never set.
	 */
	private int forceProxy = 0;
	private int testDirectTransfer = 0;

	/**
	 * Create a new message
	 */
	public P2PFileTransferRequestMessage() {
		super();
		messageType = MessageTypes.P2P_FILE_TRANSFER_REQUEST;
	}

	/**
	 * The getter name differs from the setter, but both use testDirectTransfer.
	 */
	public int getIsDirectTransferTestOnly() {
		return testDirectTransfer;
	}

	public void setTestDirectTransfer(int testDirectTransfer) {
		this.testDirectTransfer = testDirectTransfer;
	}
	
	/**
	 * Write the message to a java data stream
	 * 
	 * @param dos
	 *            The data stream
	 * @exception IOException
	 *                Thrown when an IO function fails
	 */
	@Override
	public void write(DataOutputStream dos) throws IOException {
		// The layout is 5 header bytes, the requesting then destination peer IDs, three strings,
		// then forceProxy and testDirectTransfer: 21 fixed bytes plus the strings. The V2 request
		// reuses message type 23 with another layout.
		messageSize = 3;
		dos.writeShort(protocolDescriptor);
		dos.writeShort(messageSize);
		dos.writeByte(messageType);
		dos.writeInt(requestingPeerID);
		dos.writeInt(destinationPeerID);
		// transferUID, path and savePath must be non-null, or writeUTF throws.
		dos.writeUTF(transferUID);
		dos.writeUTF(path);
		dos.writeUTF(savePath);
		dos.writeInt(forceProxy);
		dos.writeInt(testDirectTransfer);
	
	}

	/**
	 * Read the message from a java data stream
	 * 
	 * @param dis
	 *            The data stream
	 * @exception IOException
	 *                Thrown when an IO function fails
	 */
	@Override
	public void read(DataInputStream dis) throws IOException {
		protocolDescriptor = dis.readShort();
		messageSize = dis.readShort();
		messageType = dis.readByte();
		requestingPeerID = dis.readInt();
		destinationPeerID = dis.readInt();
		transferUID = dis.readUTF();
		path = dis.readUTF();
		savePath = dis.readUTF();
		forceProxy = dis.readInt();
		testDirectTransfer = dis.readInt();
	}
	

	public int getRequestingPeerID() {
		return requestingPeerID;
	}

	public void setRequestingPeerID(int requestingPeerID) {
		this.requestingPeerID = requestingPeerID;
	}

	public int getDestinationPeerID() {
		return destinationPeerID;
	}

	public void setDestinationPeerID(int destinationPeerID) {
		this.destinationPeerID = destinationPeerID;
	}

	public String getTransferUID() {
		return transferUID;
	}

	public void setTransferUID(String transferUID) {
		this.transferUID = transferUID;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getSavePath() {
		return savePath;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public int getForceProxy() {
		return forceProxy;
	}

	public void setForceProxy(int forceProxy) {
		this.forceProxy = forceProxy;
	}


}
