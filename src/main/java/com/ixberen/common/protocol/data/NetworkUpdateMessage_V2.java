/*
 * Serialises a peer-status update: the header, then the peer id string, a one-byte status and a
 * four-byte major protocol version, read back in the same order.
 */
package com.ixberen.common.protocol.data;

import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.MessageHeader;
import com.ixberen.common.protocol.MessageTypes;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Tells a peer that a device it can see came online or went offline, type 91. peerList holds the device's peer id.
 */
public class NetworkUpdateMessage_V2 extends MessageHeader implements Message {

	/**
	 * The empty default goes out as a two-byte zero length when no id was set.
	 */
	private String peerList = "";
	/**
	 * Status is one signed byte, so values above 127 wrap: 200 written comes back as -56.
	 */
	private byte status;
	private int majorProtocolVersion;

	public NetworkUpdateMessage_V2() {
		messageType = MessageTypes.NETWORK_UPDATE;
	}

	@Override
	public void write(DataOutputStream dos) throws IOException {
		messageSize = 3;
		dos.writeShort(protocolDescriptor);
		dos.writeShort(messageSize);
		dos.writeByte(messageType);
		dos.writeUTF(peerList);
		dos.writeByte(status);
		// Body size is 2 plus the id's encoded length, plus 1, plus 4, so id "42" gives 9 bytes,
		// or 14 bytes with the header.
		dos.writeInt(majorProtocolVersion);
	}

	@Override
	public void read(DataInputStream dis) throws IOException {
		protocolDescriptor = dis.readShort();
		messageSize = dis.readShort();
		messageType = dis.readByte();
		peerList = dis.readUTF();
		status = dis.readByte();
		majorProtocolVersion = dis.readInt();
	}

	public String getPeerList() {
		return peerList;
	}

	public void setPeerList(String peerList) {
		this.peerList = peerList;
	}

	public byte getStatus() {
		return status;
	}

	public void setStatus(byte status) {
		this.status = status;
	}

	public int getMajorProtocolVersion() {
		return majorProtocolVersion;
	}

	public void setMajorProtocolVersion(int majorProtocolVersion) {
		this.majorProtocolVersion = majorProtocolVersion;
	}

}
