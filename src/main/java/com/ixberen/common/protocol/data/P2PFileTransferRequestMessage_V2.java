/*
 * Request to move a file between peers, naming the peer holding the source file, the peer owning
 * the destination folder, the requesting and destination peers, a transfer ID, source and save
 * paths, flag ints, a requested method, a length and an SSL flag. The constructor sets the message
 * type and a protocol descriptor of 21855. write emits the header and then every field in a fixed
 * order that differs from the declaration order, and read must mirror it exactly, since nothing
 * but the UTF length prefixes marks where a field ends.
 */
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
public class P2PFileTransferRequestMessage_V2 extends MessageHeader implements Message {

	
	private static final long serialVersionUID = 1461852332773413018L;
	private int destinationPeerID;
	private int requestingPeerID;
	private String transferUID;
	private String fileSourcePath;
	private String savePath;
	/**
	 * Every int and long field starts at 0, explicitly here or by Java's default, so unset values
	 * are sent as 0; the three strings have no default and must be set before write.
	 */
	private int forceProxy = 0;
	private int testDirectTransfer = 0;
	private long transferLength;
	private int requestingPeerMethod;
	private int fileSourcePeerID;
	private int folderDestPeerID;
	private int useSSL = 0;

	/**
	 * Create a new message
	 */
	public P2PFileTransferRequestMessage_V2() {
		super();
		messageType = MessageTypes.P2P_FILE_TRANSFER_REQUEST;
		protocolDescriptor = 21855;
	}
	
	public int getUseSSL() {
		return useSSL;
	}

	public void setUseSSL(int useSSL) {
		this.useSSL = useSSL;
	}



	public int getRequestingPeerMethod() {
		return requestingPeerMethod;
	}


	public void setRequestingPeerMethod(int requestingPeerMethod) {
		this.requestingPeerMethod = requestingPeerMethod;
	}


	public int getDestinationPeerID() {
		return destinationPeerID;
	}


	public void setDestinationPeerID(int destinationPeerID) {
		this.destinationPeerID = destinationPeerID;
	}


	public int getFileSourcePeerID() {
		return fileSourcePeerID;
	}


	public void setFileSourcePeerID(int fileSourcePeerID) {
		this.fileSourcePeerID = fileSourcePeerID;
	}


	public int getFolderDestPeerID() {
		return folderDestPeerID;
	}


	public void setFolderDestPeerID(int folderDestPeerID) {
		this.folderDestPeerID = folderDestPeerID;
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


	public String getFileSourcePath() {
		return fileSourcePath;
	}


	public void setFileSourcePath(String fileSourcePath) {
		this.fileSourcePath = fileSourcePath;
	}


	public String getSavePath() {
		return savePath;
	}


	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}


	public long getTransferLength() {
		return transferLength;
	}


	public void setTransferLength(long transferLength) {
		this.transferLength = transferLength;
	}


	public int getForceProxy() {
		return forceProxy;
	}


	public void setForceProxy(int forceProxy) {
		this.forceProxy = forceProxy;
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
		// For transfer ID "ab", source path "x" and save path "y", the frame is 5 header bytes, 8
		// ints (32 bytes), the three strings with their 2-byte lengths (10 bytes) and one long (8
		// bytes): 55 bytes, while the size field still says 3.
		messageSize = 3;
		dos.writeShort(protocolDescriptor);
		dos.writeShort(messageSize);
		dos.writeByte(messageType);
		dos.writeInt(fileSourcePeerID);
		dos.writeInt(folderDestPeerID);
		dos.writeInt(requestingPeerID);
		dos.writeInt(destinationPeerID);
		dos.writeUTF(transferUID);
		dos.writeUTF(fileSourcePath);
		dos.writeUTF(savePath);
		dos.writeInt(forceProxy);
		dos.writeInt(testDirectTransfer);
		dos.writeInt(requestingPeerMethod);
		dos.writeLong(transferLength);
		dos.writeInt(useSSL);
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
		fileSourcePeerID = dis.readInt();
		folderDestPeerID = dis.readInt();		
		requestingPeerID = dis.readInt();
		destinationPeerID = dis.readInt();
		transferUID = dis.readUTF();
		fileSourcePath = dis.readUTF();
		savePath = dis.readUTF();
		forceProxy = dis.readInt();
		testDirectTransfer = dis.readInt();	
		requestingPeerMethod = dis.readInt();
		// The long sits between two ints, so reading it with readInt would shift useSSL and leave
		// four bytes unread.
		transferLength = dis.readLong();
		useSSL = dis.readInt();
	}

	/**
	 * Exposes the serialization constant statically; it plays no part in write or read.
	 */
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}
	
	/**
	 * Returns the testDirectTransfer value carried on the wire; its name differs from the
	 * setter's, so a rename has to cover both.
	 */
	public int getIsDirectTransferTestOnly() {
		return testDirectTransfer;
	}

	public void setTestDirectTransfer(int testDirectTransfer) {
		this.testDirectTransfer = testDirectTransfer;
	}

}
