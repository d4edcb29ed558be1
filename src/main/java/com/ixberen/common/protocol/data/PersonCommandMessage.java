/*
 * Carries a command string and a transaction ID as a PERSON_COMMAND message. write emits the
 * header fields and then both strings, and read consumes them in the same order, so the two
 * methods must change together.
 */
package com.ixberen.common.protocol.data;

import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.MessageHeader;
import com.ixberen.common.protocol.MessageTypes;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PersonCommandMessage extends MessageHeader implements Message {

	private String command;
	private String transactionID;	

	public PersonCommandMessage() {
		super();
		messageType=MessageTypes.PERSON_COMMAND;
	}
	/**
	 * Output is the descriptor (2 bytes), size (2) and type (1), then each string as a 2-byte
	 * length plus modified UTF-8. A null command or transaction ID makes writeUTF throw
	 * NullPointerException.
	 */
	public void write(DataOutputStream dos) throws IOException {
		messageSize=3;
		dos.writeShort(protocolDescriptor);
		dos.writeShort(messageSize);
		dos.writeByte(messageType);
		dos.writeUTF(command);
		dos.writeUTF(transactionID);
	}

	/**
	 * Reads the header fields and then the two strings; the payload length comes from each UTF
	 * length prefix, not from messageSize.
	 */
	public void read(DataInputStream dis) throws IOException {
		protocolDescriptor=dis.readShort();
		messageSize=(int)dis.readShort();
		messageType=dis.readByte();
		command = dis.readUTF();
		transactionID = dis.readUTF();
	}
	public String getTransactionID() {
		return transactionID;
	}

	public void setTransactionID(String transactionID) {
		this.transactionID = transactionID;
	}
	public String getCommand() {
		return command;
	}
	public void setCommand(String command) {
		this.command = command;
	}
}
