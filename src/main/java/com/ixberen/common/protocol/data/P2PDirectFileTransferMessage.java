/*
 * Asks for a file on one peer to be sent directly to another: the source path, the requesting and
 * destination peer IDs, a transfer identifier and the path to save under. write and read share one
 * field order that differs from the declaration order: path, requesting peer, destination peer,
 * transfer ID, save path. Swapping the two int writes would still decode without error but
 * exchange the peer IDs, so the order must match on both sides.
 */
package com.ixberen.common.protocol.data;

import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.MessageHeader;
import com.ixberen.common.protocol.MessageTypes;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Direct transfer of a file from one peer to another
 * 
 */
public class P2PDirectFileTransferMessage extends MessageHeader implements Message {

	
	private static final long serialVersionUID = -6677692496039350438L;
	private String path;
	private String transferUID;
	private String savePath;
	private int destinationPeerID;
	private int requestingPeerID;
	
	

	/**
	 * Create a new message
	 */
	public P2PDirectFileTransferMessage() {
		super();
		messageType = MessageTypes.P2P_DIRECT_FILE_TRANSFER;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see Message#write(java.io.DataOutputStream)
	 */
	@Override
	public void write(DataOutputStream dos) throws IOException {
		// With all three strings empty the frame is 5 header bytes, three 2-byte string lengths
		// and two 4-byte ints: 19 bytes in total.
		messageSize = 3;
		dos.writeShort(protocolDescriptor);
		dos.writeShort(messageSize);
		dos.writeByte(messageType);
		// path, transferUID and savePath all go through writeUTF, so each must be non-null and
		// under 65535 encoded bytes.
		dos.writeUTF(path);
		dos.writeInt(requestingPeerID);
		dos.writeInt(destinationPeerID);
		dos.writeUTF(transferUID);
		dos.writeUTF(savePath);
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
		path = dis.readUTF();
		requestingPeerID =  dis.readInt();
		destinationPeerID =  dis.readInt();
		transferUID = dis.readUTF();
		savePath = dis.readUTF();
	}


	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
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

	public String getSavePath() {
		return savePath;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}


}
