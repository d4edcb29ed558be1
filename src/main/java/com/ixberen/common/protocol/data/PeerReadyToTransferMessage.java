package com.ixberen.common.protocol.data;

import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.MessageHeader;
import com.ixberen.common.protocol.MessageTypes;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Ready-to-transfer message, type 74. The constructor sets no protocolDescriptor, so write sends
 * whatever value MessageHeader leaves in it.
 */
public class PeerReadyToTransferMessage extends MessageHeader implements Message {

	private String transferUID;
	
	private int direction;
	
	private String cookie;
	
	public PeerReadyToTransferMessage() {	
		messageType = MessageTypes.PEER_READY_TO_TRANSFER;
	}


	@Override
	public void write(DataOutputStream dos)
		throws IOException {
			
		// Fixed at 3 and not tied to the body length.
		messageSize = 3;
	
		dos.writeShort(protocolDescriptor);
		dos.writeShort(messageSize);
		dos.writeByte(messageType);
		
		// Body order is transferUID, cookie, direction, and read mirrors it. Both strings lack a
		// default and must be set, or writeUTF throws NullPointerException.
		dos.writeUTF(transferUID);
		dos.writeUTF(cookie);
		dos.writeInt(direction);
		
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
		
		transferUID = dis.readUTF();
		cookie = dis.readUTF();
		direction = dis.readInt();
		
	}

	/**
	 * Gets the transferUID.
	 * @return Returns a String
	 */
	public String getTransferUID() {
		return transferUID;
	}

	/**
	 * Sets the transferUID.
	 * @param transferUID The transferUID to set
	 */
	public void setTransferUID(String transferUID) {
		this.transferUID = transferUID;
	}

	/**
	 * Gets the cookie.
	 * @return Returns a String
	 */
	public String getCookie() {
		return cookie;
	}

	/**
	 * Sets the cookie.
	 * @param cookie The cookie to set
	 */
	public void setCookie(String cookie) {
		this.cookie = cookie;
	}

	/**
	 * Gets the direction.
	 * @return Returns a int
	 */
	public int getDirection() {
		return direction;
	}

	/**
	 * Sets the direction.
	 * @param direction The direction to set
	 */
	public void setDirection(int direction) {
		this.direction = direction;
	}

}
