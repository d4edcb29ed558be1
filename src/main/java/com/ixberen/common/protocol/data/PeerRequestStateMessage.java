/*
 * Carries a transfer state report: a transferUID string and an int state, after the usual short,
 * short, byte header. The no-argument constructor is for receiving, and read fills every field.
 * The two-argument one builds a message ready to send. This class never sets protocolDescriptor,
 * so write sends whatever MessageHeader holds.
 */
package com.ixberen.common.protocol.data;

import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.MessageHeader;
import com.ixberen.common.protocol.MessageTypes;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Transfer state message, type 60. It carries a transferUID and an int state.
 */
public class PeerRequestStateMessage extends MessageHeader implements Message {

	
	private String transferUID;
	private int state;
	
	/**
	 * These codes, 10 through 15, are the values meant for the state field; setState and read
	 * accept any int without checking it against them.
	 */
	public static int FINISHED = 10;
	
	public static int PAUSED = 11;
	public static int INTERRUPTED = 12;
	public static int ERROR = 13;
	public static int CHECKSUM_ERR = 14;
	
	public static int TRANSFERING = 15;
	
	
	public PeerRequestStateMessage() {	
		messageType = MessageTypes.PEER_REQUEST_STATE;
	}

	public PeerRequestStateMessage(String id, int stat) {

		messageType = MessageTypes.PEER_REQUEST_STATE;
		transferUID = id;
		state = stat;
		
	}
	
	public void setTransferUID(String id) {
		transferUID = id;
	}
	
	public void setState(int stat) {
		state = stat;
	}
	
	
	public String getTransferUID() {
		return transferUID;
	}
	
	public int getState() { 
		return state;
	}

	/**
	 * Write object data into the stream
	 * @param dos
	 * @throws IOException
	 */
	@Override
	public void write(DataOutputStream dos)
		throws IOException {
			
		messageSize = 3;
	
		dos.writeShort(protocolDescriptor);
		dos.writeShort(messageSize);
		dos.writeByte(messageType);
		// transferUID must be set first; writeUTF throws NullPointerException on null, and this
		// field has no default.
		dos.writeUTF(transferUID);
		dos.writeInt(state);
		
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
		state = dis.readInt();
	
	}
	

}
