/*
 * Requests a put, remove or get on a key/value property, tagged with a transaction ID and a peer
 * ID. The operation byte uses the PUT, REMOVE and GET constants. write sends key, value,
 * operation, transaction ID and peer ID after the header, and read restores them in the same
 * order.
 */
package com.ixberen.common.protocol.data;

import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.MessageHeader;
import com.ixberen.common.protocol.MessageTypes;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SetPropertyMessage_V4 extends MessageHeader implements Message {	
	
	public static final byte PUT=1;
	public static final byte REMOVE=2;
	public static final byte GET=3;
	
	private byte operation=PUT;
	/**
	 * key and value start as empty strings so they can be written without being set; transactionID
	 * is inherited from MessageHeader and gets no such default here.
	 */
	private String key="";
	private String value="";
	private int peerID;
	public SetPropertyMessage_V4() {
		super();
		messageType=MessageTypes.SET_PROPERTY;
	}
	public void write(DataOutputStream dos) throws IOException {
		messageSize=3;
		dos.writeShort(protocolDescriptor);
		dos.writeShort(messageSize);
		dos.writeByte(messageType);
		
		dos.writeUTF(key);
		dos.writeUTF(value);		
		dos.writeByte(operation);	
		dos.writeUTF(transactionID);
		dos.writeInt(peerID);
	}
	public void read(DataInputStream dis) throws IOException {
		protocolDescriptor=dis.readShort(); 
		messageSize=(int)dis.readShort();
		messageType=dis.readByte();
				
		key=dis.readUTF();
		value=dis.readUTF();
		// Any byte is accepted; it is not checked against PUT, REMOVE or GET.
		operation=dis.readByte();
		transactionID=dis.readUTF();
		peerID=dis.readInt();
	}

	public byte getOperation() {
		return operation;
	}
	public void setOperation(byte operation) {
		this.operation = operation;
	}
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public int getPeerID() {
		return peerID;
	}
	public void setPeerID(int peerID) {
		this.peerID = peerID;
	}
	
}
