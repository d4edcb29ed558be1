package com.ixberen.common.protocol.data;

import com.ixberen.client.api.Peer;
import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.MessageHeader;
import com.ixberen.common.protocol.MessageTypes;
import com.ixberen.common.protocol.Routable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The first ten fields match PeerFileTransferReplyMessage in the same order. fileSystemPath,
 * streamMethod, transferLength and useSsl follow. A reader using the older class would leave these
 * four fields unread in the stream.
 */
public class PeerFileTransferReplyMessage_V2 extends MessageHeader implements Message, Routable {
	private int status;
	private int transferType;
	private String cookie;
	private String address;
	private int isDefaultProxy;
	private int port;
	private String transferUID;
	private long transferenceID;
	private String fileSystemPath;
	private int streamMethod;
	private long transferLength;
	private int useSsl;
	
	public PeerFileTransferReplyMessage_V2() {
		super();
		// Unlike the first version, no string field is initialized. address, transferUID, cookie
		// and fileSystemPath must all be set before write, since writeUTF throws on null.
		isDefaultProxy = 0;
		useSsl = 0;
		messageType = MessageTypes.PEER_FILE_TRANSFER_REPLY;
		protocolDescriptor = 0x555F;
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
		dos.writeLong(transferenceID);
		dos.writeInt(transferType);
		// The appended block adds 18 bytes plus the encoded length of the path: a 2-byte length
		// prefix, 4 for streamMethod, 8 for transferLength and 4 for useSsl.
		dos.writeUTF(fileSystemPath);
		dos.writeInt(streamMethod);
		dos.writeLong(transferLength);
		// useSsl is an int, not a boolean. Nothing here restricts it to 0 or 1.
		dos.writeInt(useSsl);
	}


	/* (non-Javadoc)
	 * @see com.ixberen.common.protocol.Message#read(java.io.DataInputStream)
	 */
	@Override
	public void read(DataInputStream dis) throws IOException {
		Peer.log("2");
		protocolDescriptor = dis.readShort();
		messageSize = dis.readShort();
		messageType = dis.readByte();
		Peer.log("2");
		
		address=dis.readUTF();
		port = dis.readInt();
		isDefaultProxy = dis.readInt();		
		transferUID= dis.readUTF();
		status = dis.readInt();
		cookie = dis.readUTF();
		transferenceID = dis.readLong();
		transferType = dis.readInt();	
		fileSystemPath = dis.readUTF();
		streamMethod = dis.readInt();
		transferLength = dis.readLong();
		useSsl = dis.readInt();
	}
	
	/**
	 * @return the useSsl
	 */
	public int getUseSsl() {
		return useSsl;
	}

	/**
	 * @param useSsl the useSsl to set
	 */
	public void setUseSsl(int useSsl) {
		this.useSsl = useSsl;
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
	/**
	 * @return the fileSystemPath
	 */
	public String getFileSystemPath() {
		return fileSystemPath;
	}
	/**
	 * @param fileSystemPath the fileSystemPath to set
	 */
	public void setFileSystemPath(String fileSystemPath) {
		this.fileSystemPath = fileSystemPath;
	}
	
	/**
	 * @return the streamMethod
	 */
	public int getStreamMethod() {
		return streamMethod;
	}

	/**
	 * @param streamMethod the streamMethod to set
	 */
	public void setStreamMethod(int streamMethod) {
		this.streamMethod = streamMethod;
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

	/**
	 * @return the transferLength
	 */
	public long getTransferLength() {
		return transferLength;
	}

	/**
	 * @param transferLength the transferLength to set
	 */
	public void setTransferLength(long transferLength) {
		this.transferLength = transferLength;
	}
}
