package com.ixberen.common.protocol.data;

import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.MessageHeader;
import com.ixberen.common.protocol.MessageTypes;
import com.ixberen.common.protocol.Routable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Same layout and type 71 as PeerPrepareFileTransferMessage_V2, with one trailing int,
 * resourceType, and descriptor 22623 instead of 21855.
 */
public class PeerPrepareFileTransferMessage_V5 extends MessageHeader implements Message, Routable {

	
	private String address;
	
	private int port;
	
	private int isDefaultProxy;
	
	private int streamMethod;
	
	private long transferLength;
	
	private String fileSystemPath;
	
	private int status;
	
	private String cookie;
	
	private int resourceType;
	
	public PeerPrepareFileTransferMessage_V5() {	
		messageType = MessageTypes.PEER_PREPARE_FILE_TRANSFER;
		protocolDescriptor = 22623;
	}

	
	
	@Override
	public void write(DataOutputStream dos)
		throws IOException {
			
		// Fixed at 3 and not tied to the body length.
		messageSize = 3;
		
		dos.writeShort(protocolDescriptor);
		dos.writeShort(messageSize);

		dos.writeByte(messageType);
		
		// address, cookie and fileSystemPath have no default and must be set before write, or
		// writeUTF throws NullPointerException.
		dos.writeUTF(address);
		dos.writeInt(port);
		dos.writeInt(isDefaultProxy);
		dos.writeInt(status);
		dos.writeUTF(cookie);
		dos.writeUTF(fileSystemPath);
		dos.writeInt(streamMethod);
		dos.writeLong(transferLength);
		// Written last, after the V2 fields. A reader using the V2 layout stops before these 4
		// bytes and leaves them in the stream. With all strings empty the whole message is 39
		// bytes.
		dos.writeInt(resourceType);
		
	}


	/**
	 * Read object data from the stream
	 * @param dis
	 */
	@Override
	public void read(DataInputStream dis)
		throws IOException {	
		protocolDescriptor = dis.readShort();
		messageSize = dis.readShort();
		messageType = dis.readByte();
		
		address = dis.readUTF();
		port = dis.readInt();
		isDefaultProxy = dis.readInt();
		status = dis.readInt();
		cookie = dis.readUTF();
		fileSystemPath = dis.readUTF();
		streamMethod = dis.readInt();
		transferLength = dis.readLong();
		// Must stay the final read to mirror write.
		resourceType = dis.readInt();
	}


	/**
	 * Gets the transferLength.
	 * @return Returns a long
	 */
	public long getTransferLength() {
		return transferLength;
	}

	/**
	 * Sets the transferLength.
	 * @param length The transferLength to set
	 */
	public void setTransferLength(long length) {
		this.transferLength = length;
	}

	

	/**
	 * Gets the address.
	 * @return Returns a String
	 */
	public String getAddress() {
		return address;
	}

	/**
	 * Sets the address.
	 * @param address The address to set
	 */
	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * Gets the port.
	 * @return Returns a int
	 */
	public int getPort() {
		return port;
	}

	/**
	 * Sets the port.
	 * @param port The port to set
	 */
	public void setPort(int port) {
		this.port = port;
	}

	/**
	 * Gets the isDefaultProxy.
	 * @return Returns a int
	 */
	public int getIsDefaultProxy() {
		return isDefaultProxy;
	}

	/**
	 * Sets the isDefaultProxy.
	 * @param isDefaultProxy The isDefaultProxy to set
	 */
	public void setIsDefaultProxy(int isDefaultProxy) {
		this.isDefaultProxy = isDefaultProxy;
	}

	/**
	 * Gets the streamMethod.
	 * @return Returns a int
	 */
	public int getStreamMethod() {
		return streamMethod;
	}


	/**
	 * Gets the fileSystemPath.
	 * @return Returns a String
	 */
	public String getFileSystemPath() {
		return fileSystemPath;
	}

	/**
	 * Sets the fileSystemPath.
	 * @param fileSystemPath The fileSystemPath to set
	 */
	public void setFileSystemPath(String fileSystemPath) {
		this.fileSystemPath = fileSystemPath;
	}

	/**
	 * Sets the streamMethod.
	 * @param streamMethod The streamMethod to set
	 */
	public void setStreamMethod(int streamMethod) {
		this.streamMethod = streamMethod;
	}

	/**
	 * @return Returns the status.
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * @param status The status to set.
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * @return Returns the cookie.
	 */
	public String getCookie() {
		return cookie;
	}

	/**
	 * @param cookie The cookie to set.
	 */
	public void setCookie(String cookie) {
		this.cookie = cookie;
	}

	
	/**
	 * @return Returns the resourceType.
	 */
	public int getResourceType() {
		return resourceType;
	}

	/**
	 * @param resourceType The resourceType to set.
	 */
	public void setResourceType(int resourceType) {
		this.resourceType = resourceType;
	}
}
