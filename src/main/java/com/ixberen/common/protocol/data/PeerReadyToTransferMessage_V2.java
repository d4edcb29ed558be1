/*
 * Serializes a peer ready-to-transfer notice over a data stream, with a fixed header followed by a
 * five-field body. write emits protocolDescriptor and messageSize as shorts, then messageType as a
 * byte, then transferUID, cookie, direction, streamMethod and nameCorrection. read consumes
 * exactly that sequence. The constructor presets protocolDescriptor to 21855, the same value the
 * other _V2 messages here use.
 */
package com.ixberen.common.protocol.data;

import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.MessageHeader;
import com.ixberen.common.protocol.MessageTypes;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PeerReadyToTransferMessage_V2 extends MessageHeader implements Message {

	private String transferUID;
	
	private int direction;
	
	private String cookie;
	
	/**
	 * Defaults to "" so write works even if nothing sets this field, because writeUTF throws
	 * NullPointerException on null. transferUID and cookie have no default and must be set before
	 * write.
	 */
	private String nameCorrection = "";
	
	private int streamMethod;
	
	public PeerReadyToTransferMessage_V2() {	
		messageType = MessageTypes.PEER_READY_TO_TRANSFER;
		protocolDescriptor = 21855;
	}


	/**
	 * The stream must be positioned at the start of the header, since read consumes it too; the
	 * field order must match write exactly, so any new field goes in the same place in both.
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
		streamMethod = dis.readInt();
		nameCorrection = dis.readUTF();
	}


	@Override
	public void write(DataOutputStream dos)
		throws IOException {
			
		messageSize = 3;
	
		dos.writeShort(protocolDescriptor);
		dos.writeShort(messageSize);
		dos.writeByte(messageType);
		
		dos.writeUTF(transferUID);
		dos.writeUTF(cookie);
		dos.writeInt(direction);
		dos.writeInt(streamMethod);
		dos.writeUTF(nameCorrection);
		
	}

	/**
	 * @return Returns the streamMethod.
	 */
	public int getStreamMethod() {
		return streamMethod;
	}
	

	/**
	 * @param streamMethod The streamMethod to set.
	 */
	public void setStreamMethod(int streamMethod) {
		this.streamMethod = streamMethod;
	}
	
	
	/**
	 * @return Returns the transferUID.
	 */
	public String getTransferUID() {
		return transferUID;
	}
	/**
	 * @param transferUID The transferUID to set.
	 */
	public void setTransferUID(String transferUID) {
		this.transferUID = transferUID;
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
	 * @return Returns the direction.
	 */
	public int getDirection() {
		return direction;
	}
	/**
	 * @param direction The direction to set.
	 */
	public void setDirection(int direction) {
		this.direction = direction;
	}

}
