/*
 * Carries one int peerUID after the standard header, so a written message is 5 header bytes plus
 * 4, 9 bytes in all. read expects the stream at the start of the header and takes fields in
 * write's order.
 */
package com.ixberen.common.protocol.data;

import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.MessageHeader;
import com.ixberen.common.protocol.MessageTypes;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PeerUIDResponseMessage extends MessageHeader implements Message {

	/**
	 * Package-private, so classes in this package can reach it directly, bypassing the accessors.
	 */
	int peerUID;
	
	public PeerUIDResponseMessage() {
		messageType = MessageTypes.PEERUID_RESPONSE;
	}


	@Override
	public void write(DataOutputStream dos)
		throws IOException {
			
		messageSize = 3;
		
		dos.writeShort(protocolDescriptor);
		dos.writeShort(messageSize);
		dos.writeByte(messageType);
		dos.writeInt(peerUID);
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
		peerUID = dis.readInt();	
	}


	/**
	 * Debugging methods
	 * @return
	 */
	@Override
	public String toString() {
		// Shows the label, then protocolDescriptor, messageSize and messageType joined by "--";
		// peerUID is not printed.
		StringBuffer result = new StringBuffer("*PeerUIDREquestMessage ");
		result.append(protocolDescriptor);
		result.append("--");
		result.append(messageSize);
		result.append("--");
		result.append(messageType);
		result.append(" *");
		return result.toString();
	}


	/**
	 * @return Returns the peerUID.
	 */
	public int getPeerUID() {
		return peerUID;
	}
	/**
	 * @param usrID The peerUID to set.
	 */
	public void setPeerUID(int usrID) {
		this.peerUID = usrID;
	}

}
