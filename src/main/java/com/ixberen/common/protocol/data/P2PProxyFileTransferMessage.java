package com.ixberen.common.protocol.data;

import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.MessageHeader;
import com.ixberen.common.protocol.MessageTypes;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Proxy file transfer request. read must take fields in the same order write emits them.
 */
public class P2PProxyFileTransferMessage extends MessageHeader implements
		Message {

	/**
	 * The serialVersionUID only matters for Java object serialization. It has no effect on the
	 * byte layout produced by write.
	 */
	private static final long serialVersionUID = -6677692496039350438L;
	private String path;
	private int requestingPeerID;
	private int destinationPeerID;
	private String transferUID;
	private String savePath;
	
	public P2PProxyFileTransferMessage() {
		super();
		// Only the type is set here. path, transferUID and savePath stay null until set, and write
		// throws on any null string.
		messageType = MessageTypes.P2P_PROXY_FILE_TRANSFER;		
	}
	/* (non-Javadoc)
	 * @see com.ixberen.common.protocol.Message#write(java.io.DataOutputStream)
	 */
	@Override
	public void write(DataOutputStream dos) throws IOException {
		// Fixed size value of 3, not the body length.
		messageSize = 3;		 

		dos.writeShort(protocolDescriptor);
		dos.writeShort(messageSize);
		
		dos.writeByte(messageType);
		dos.writeUTF(path);
		dos.writeInt(requestingPeerID);
		dos.writeInt(destinationPeerID);
		dos.writeUTF(transferUID);
		dos.writeUTF(savePath);
	}

	/* (non-Javadoc)
	 * @see com.ixberen.common.protocol.Message#read(java.io.DataInputStream)
	 */
	@Override
	public void read(DataInputStream dis) throws IOException {
		protocolDescriptor = dis.readShort();
		messageSize = dis.readShort();
		messageType = dis.readByte();
		
		path=dis.readUTF();
		requestingPeerID = dis.readInt();
		destinationPeerID = dis.readInt();
		transferUID=dis.readUTF();
		savePath=dis.readUTF();
		
	}

	
	
	/**
	 * @return the path
	 */
	public String getPath() {
		return path;
	}

	/**
	 * @param path the path to set
	 */
	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * @return the requestingPeerID
	 */
	public int getRequestingPeerID() {
		return requestingPeerID;
	}

	/**
	 * @param requestingPeerID the requestingPeerID to set
	 */
	public void setRequestingPeerID(int requestingPeerID) {
		this.requestingPeerID = requestingPeerID;
	}

	/**
	 * @return the destinationPeerID
	 */
	public int getDestinationPeerID() {
		return destinationPeerID;
	}

	/**
	 * @param destinationPeerID the destinationPeerID to set
	 */
	public void setDestinationPeerID(int destinationPeerID) {
		this.destinationPeerID = destinationPeerID;
	}

	

	/**
	 * @return the transferUID
	 */
	public String getTransferUID() {
		return transferUID;
	}

	/**
	 * @param transferUID the transferUID to set
	 */
	public void setTransferUID(String transferUID) {
		this.transferUID = transferUID;
	}

	/**
	 * @return the savePath
	 */
	public String getSavePath() {
		return savePath;
	}

	/**
	 * @param savePath the savePath to set
	 */
	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

}
