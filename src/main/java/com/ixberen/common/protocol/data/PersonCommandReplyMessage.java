/*
 * Replies to a person command with the result text, the transaction ID, the echoed command and an
 * integer status. write and read walk the same fixed sequence: header, three UTF strings, then a
 * 4-byte int. Reordering fields in only one of them shifts every later field on the other side.
 */
package com.ixberen.common.protocol.data;

import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.MessageHeader;
import com.ixberen.common.protocol.MessageTypes;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PersonCommandReplyMessage extends MessageHeader implements Message {

	private String command;
	private String commandResult;
	private String transactionID;	
	private int status;


	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}



	public PersonCommandReplyMessage() {
		super();
		messageType=MessageTypes.PERSON_COMMAND_RESPONSE;
	}
	/**
	 * The field order is commandResult, transactionID, command, then status, which differs from
	 * the declaration order and from PersonCommandMessage, where command comes first.
	 */
	public void write(DataOutputStream dos) throws IOException {
		messageSize=3;



		dos.writeShort(protocolDescriptor);
		dos.writeShort(messageSize);
		dos.writeByte(messageType);
		dos.writeUTF(commandResult);
		dos.writeUTF(transactionID);
		dos.writeUTF(command);
		dos.writeInt(status);

	}

	/**
	 * Mirrors write exactly; the trailing readInt throws EOFException if the stream ends before
	 * the 4 status bytes.
	 */
	public void read(DataInputStream dis) throws IOException {
		protocolDescriptor=dis.readShort();
		messageSize=(int)dis.readShort();
		messageType=dis.readByte();	
		commandResult = dis.readUTF();
		transactionID = dis.readUTF();
		command = dis.readUTF();
		status=dis.readInt();


	}
	public String getCommandResult() {
		return commandResult;
	}
	public void setCommandResult(String commandResult) {
		this.commandResult = commandResult;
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
