package com.ixberen.common.protocol.data;

import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.MessageHeader;
import com.ixberen.common.protocol.MessageTypes;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SearchReplyMessage extends MessageHeader implements Message {

	private String list;
	private String transactionID;

	public SearchReplyMessage() {
		super();
		messageType=MessageTypes.SEARCH_RESPONSE;
	}
	/* (non-Javadoc)
	 * @see com.ixberen.common.protocol.Message#read(java.io.DataInputStream)
	 */
	public void read(DataInputStream dis) throws IOException {
		protocolDescriptor=dis.readShort();
		// read does not use messageSize to bound the body; it simply reads the two strings.
		messageSize=(int)dis.readShort(); //everything from messageSize and beyond is counted
		messageType=dis.readByte();
		list = dis.readUTF();
		transactionID = dis.readUTF();

	}

	/* (non-Javadoc)
	 * @see com.ixberen.common.protocol.Message#write(java.io.DataOutputStream)
	 */
	public void write(DataOutputStream dos) throws IOException {
		//create internal data stream to write our structures to
		ByteArrayOutputStream baos=new ByteArrayOutputStream();
		// Buffering the body first is what lets the real size be known before the header is
		// written.
		DataOutputStream dos1=new DataOutputStream(baos);
		//write into data output stream
		dos1.writeUTF(list);
		dos1.writeUTF(transactionID);
		//flush and close data output stream
		dos1.close();
		baos.close();
		//now get data back
		messageData=baos.toByteArray();
		//set the message size as base message header length + data length		
		messageSize=(short)(messageData.length+3);
		//now write everything into actual stream
		dos.writeShort(protocolDescriptor);
		dos.writeShort(messageSize);
		dos.writeByte(messageType);
		dos.write(messageData, 0, messageData.length);
	}
	public String getList() {
		return list;
	}
	public void setList(String list) {
		this.list = list;
	}
	public String getTransactionID() {
		return transactionID;
	}
	public void setTransactionID(String transactionID) {
		this.transactionID = transactionID;
	}

}
