/*
 * Sends a single path string under the PLAY type, with a fixed protocol descriptor set in the
 * constructor.
 */
package com.ixberen.common.protocol.data;

import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.MessageHeader;
import com.ixberen.common.protocol.MessageTypes;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PlayMessage extends MessageHeader implements Message {

	private String path;
	
	public PlayMessage() {
		super();
		messageType = MessageTypes.PLAY;
		// Assigned after super(), so it replaces any descriptor the header constructor set; read
		// later overwrites it with whatever descriptor arrives.
		protocolDescriptor = 22367;		
	}
	
	public void write(DataOutputStream dos) throws IOException {
		messageSize=3;
		dos.writeShort(protocolDescriptor);
		dos.writeShort(messageSize);
		dos.writeByte(messageType);
		// A null path throws NullPointerException here, after the 5 header bytes have already been
		// written.
		dos.writeUTF(path);
	}

	public void read(DataInputStream dis) throws IOException {
		protocolDescriptor=dis.readShort();
		messageSize=(int)dis.readShort();
		messageType=dis.readByte();
		path = dis.readUTF();
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
	
}
