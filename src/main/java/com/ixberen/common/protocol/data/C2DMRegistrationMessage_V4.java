/*
 * Push registration message under protocol descriptor 22111: after the header it carries an int
 * operation and a UTF registration id, written and read in that order.
 */
package com.ixberen.common.protocol.data;

import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.MessageHeader;
import com.ixberen.common.protocol.MessageTypes;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class C2DMRegistrationMessage_V4 extends MessageHeader implements Message {
	/**
	 * A mutable static value that the class never assigns to operation itself, so callers pass it
	 * to setOperation.
	 */
	public static int REGISTRATION = 11;
	
	private String registrationId;
	private int operation;
	
	public C2DMRegistrationMessage_V4() {
		messageType = MessageTypes.C2DM_REGISTRATION;
		protocolDescriptor = 22111;
	}

	/**
	 * registrationId must be set first, because it starts null and writeUTF throws
	 * NullPointerException on null. operation defaults to 0.
	 */
	public void write(DataOutputStream dos) throws IOException {
		messageSize = 3;
		dos.writeShort(protocolDescriptor);
		dos.writeShort( messageSize );
		dos.writeByte( messageType );
		dos.writeInt(operation);
		dos.writeUTF(registrationId);
	}

	public void read(DataInputStream dis) throws IOException {
		protocolDescriptor = dis.readShort();
		messageSize = dis.readShort();
		messageType = dis.readByte();
		operation = dis.readInt();
		registrationId = dis.readUTF();
	}

	public String getRegistrationId() {
		return registrationId;
	}
	public void setRegistrationId(String registrationId) {
		this.registrationId = registrationId;
	}

	public int getOperation() {
		return operation;
	}

	public void setOperation(int operation) {
		this.operation = operation;
	}
}
