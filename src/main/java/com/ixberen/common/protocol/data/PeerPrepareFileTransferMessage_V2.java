package com.ixberen.common.protocol.data;

import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.MessageHeader;
import com.ixberen.common.protocol.MessageTypes;
import com.ixberen.common.protocol.Routable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Prepare-transfer message, type 71, descriptor 21855. The body order (address, port,
 * isDefaultProxy, status, cookie, fileSystemPath, streamMethod, transferLength) differs from the
 * field declaration order. read and write must keep the same order.
 */
public class PeerPrepareFileTransferMessage_V2 extends MessageHeader implements Message, Routable {

	
	private String address;
	
	private int port;
	
	private int isDefaultProxy;
	
	private int streamMethod;
	
	private long transferLength;
	
	private String fileSystemPath;
	
	private int status;
	
	private String cookie;
	
	public PeerPrepareFileTransferMessage_V2() {	
		messageType = MessageTypes.PEER_PREPARE_FILE_TRANSFER;
		
		// 21855 fits in a signed short, so readShort gives back the same value.
		protocolDescriptor = 21855;
		
	}

	
	
	@Override
	public void write(DataOutputStream dos)
		throws IOException {
			
		// Fixed at 3 and not tied to the body length.
		messageSize = 3;
		
		dos.writeShort(protocolDescriptor);
		dos.writeShort(messageSize);

		dos.writeByte(messageType);
		
		
		// address, cookie and fileSystemPath have no default. All three must be set before write,
		// or writeUTF throws NullPointerException.
		dos.writeUTF(address);
		dos.writeInt(port);
		dos.writeInt(isDefaultProxy);
		dos.writeInt(status);
		dos.writeUTF(cookie);
		dos.writeUTF(fileSystemPath);
		dos.writeInt(streamMethod);
		// With all strings empty the message is 35 bytes: 5 header, 16 for four ints, 8 for this
		// long, and 6 for three UTF length prefixes.
		dos.writeLong(transferLength);
		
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
}
