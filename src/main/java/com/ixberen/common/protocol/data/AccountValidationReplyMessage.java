/*
 * Answer to an account validation: after the common header it carries a status byte and a user id
 * int, written and read in that order.
 */
package com.ixberen.common.protocol.data;

import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.MessageHeader;
import com.ixberen.common.protocol.MessageTypes;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class AccountValidationReplyMessage extends MessageHeader implements
	Message {
	
	private byte status;
	
	private int userID;
	
	public AccountValidationReplyMessage() {
		super();
		this.messageType = MessageTypes.ACCOUNT_VALIDATION_REPLY;
	}

	/**
	 * messageSize stays 3, not the body length. The body is always five bytes: the status byte
	 * plus the userID int.
	 */
	public void write(DataOutputStream dos) throws IOException {
		messageSize = 3;
		dos.writeShort(protocolDescriptor);
		dos.writeShort(messageSize);
		dos.writeByte(messageType);
		dos.writeByte(status);
		dos.writeInt(this.userID);
	}
	
	/**
	 * Expects the header first, and the descriptor read here replaces whatever the constructor
	 * set.
	 */
	public void read(DataInputStream dis) throws IOException {
		this.protocolDescriptor = dis.readShort();
		this.messageSize = dis.readShort();
		this.messageType = dis.readByte();
		this.status = dis.readByte();
		this.userID = dis.readInt();
	}

	/**
	 * The debug text shows the header fields and status but not userID.
	 */
	public String toString() {
		StringBuffer result = new StringBuffer();
		result.append("*AccountValidationReplyMessage ");
		result.append(this.protocolDescriptor);
		result.append("--");
		result.append(this.messageSize);
		result.append("--");
		result.append(this.messageType);
		result.append(" --");
		result.append(status);
		result.append(" *");
		return result.toString();
	}

	
	
	public byte getStatus() {
		return status;
	}

	public void setStatus(byte status) {
		this.status = status;
	}

	public int getUserID() {
		return userID;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

}
