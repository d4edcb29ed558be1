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
 * Extends the V2 layout with one trailing int, resourceType, and uses descriptor 0x585F instead of
 * 0x555F. Type 111 is shared with the other two replies, so the descriptor is the only header
 * value that differs on the wire. read still assigns it without checking.
 */
public class PeerFileTransferReplyMessage_V5 extends MessageHeader implements Message, Routable {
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
	private int resourceType;
	
	public PeerFileTransferReplyMessage_V5() {
		super();
		isDefaultProxy = 0;
		// All four strings start null and must be set before write. resourceType defaults to 0.
		useSsl = 0;
		messageType = MessageTypes.PEER_FILE_TRANSFER_REPLY;
		protocolDescriptor = 0x585F;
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
		dos.writeUTF(fileSystemPath);
		dos.writeInt(streamMethod);
		dos.writeLong(transferLength);
		dos.writeInt(useSsl);
		// Example: with all four strings empty the message is 57 bytes. That is 5 header bytes,
		// then 2+4+4+2+4+2+8+4 for the original fields, 2+4+8+4 for the V2 additions, and 4 for
		// resourceType.
		dos.writeInt(resourceType);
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
		// Read last, matching its position at the end of write.
		resourceType = dis.readInt();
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

	/**
	 * @return the resourceType
	 */
	public int getResourceType() {
		return resourceType;
	}

	/**
	 * @param resourceType the resourceType to set
	 */
	public void setResourceType(int resourceType) {
		this.resourceType = resourceType;
	}

}
