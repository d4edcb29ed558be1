package com.ixberen.common.protocol.data;

import com.ixberen.client.api.Peer;
import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.MessageHeader;
import com.ixberen.common.protocol.MessageTypes;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * First of three transfer replies that share type 111. V2 and V5 append fields to this layout, so
 * the type byte alone does not tell them apart, and the caller must choose the class before
 * calling read.
 */
public class PeerFileTransferReplyMessage extends MessageHeader implements Message {
	private int status;
	private int transferType;
	private String cookie;
	private String address;
	private int isDefaultProxy;
	private int port;
	private String transferUID;
	private long transferenceID;
	
	public PeerFileTransferReplyMessage() {
		super();
		// address and cookie start empty, but transferUID stays null, so it must be set before
		// write.
		isDefaultProxy = 0;
		cookie="";
		address="";
		messageType = MessageTypes.PEER_FILE_TRANSFER_REPLY;
	}
	/**
	 * @return the transferType
	 */
	public int getTransferType() {
		return transferType;
	}

	/**
	 * @param transferType the transferType to set
	 */
	public void setTransferType(int transferType) {
		this.transferType = transferType;
	}

	/**
	 * @return the status
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * @param status the status to set
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * @return the cookie
	 */
	public String getCookie() {
		return cookie;
	}

	/**
	 * @param cookie the cookie to set
	 */
	public void setCookie(String cookie) {
		this.cookie = cookie;
	}

	/* (non-Javadoc)
	 * @see com.ixberen.common.protocol.Message#write(java.io.DataOutputStream)
	 */
	@Override
	public void write(DataOutputStream dos) throws IOException {
		messageSize = 3;		
		dos.writeShort(protocolDescriptor);
		dos.writeShort(messageSize);
		dos.writeByte(messageType);
		dos.writeUTF(address);
		dos.writeInt(port);
		dos.writeInt(isDefaultProxy);
		dos.writeUTF(transferUID);
		dos.writeInt(status);
		dos.writeUTF(cookie);
		// Example: with address and cookie empty and transferUID "ab", the message is 37 bytes (5
		// header, 2 address, 4 port, 4 proxy flag, 4 transferUID, 4 status, 2 cookie, 8
		// transferenceID, 4 transferType). The size field still says 3.
		dos.writeLong(transferenceID);
		dos.writeInt(transferType);
	}


	/* (non-Javadoc)
	 * @see com.ixberen.common.protocol.Message#read(java.io.DataInputStream)
	 */
	@Override
	public void read(DataInputStream dis) throws IOException {
		Peer.log("1");
		protocolDescriptor = dis.readShort();
		messageSize = dis.readShort();
		messageType = dis.readByte();
		Peer.log("1");
		
		address=dis.readUTF();
		Peer.log("1");
		port = dis.readInt();
		Peer.log("1");
		isDefaultProxy = dis.readInt();
		Peer.log("1");
		transferUID= dis.readUTF();
		Peer.log("1");
		status = dis.readInt();
		Peer.log("1");
		cookie = dis.readUTF();
		Peer.log("1");
		transferenceID = dis.readLong();
		Peer.log("1");
		transferType = dis.readInt();
		Peer.log("1");
		
	}
	
	/**
	 * @return the address
	 */
	public String getAddress() {
		return address;
	}
	/**
	 * @param address the address to set
	 */
	public void setAddress(String address) {
		this.address = address;
	}
	/**
	 * @return the port
	 */
	public int getPort() {
		return port;
	}
	/**
	 * @param port the port to set
	 */
	public void setPort(int port) {
		this.port = port;
	}
	/**
	 * @return the isDefaultProxy
	 */
	public int getIsDefaultProxy() {
		return isDefaultProxy;
	}
	/**
	 * @param isDefaultProxy the isDefaultProxy to set
	 */
	public void setIsDefaultProxy(int isDefaultProxy) {
		this.isDefaultProxy = isDefaultProxy;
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
	 * @return the transferenceID
	 */
	public long getTransferenceID() {
		return transferenceID;
	}
	/**
	 * @param transferenceID the transferenceID to set
	 */
	public void setTransferenceID(long transferenceID) {
		this.transferenceID = transferenceID;
	}
}
