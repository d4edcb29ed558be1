/*
 * Replies with a list held as one string, plus the transaction id it answers. write encodes the
 * list as UTF-8 behind a four-byte length, adds the transaction id with writeUTF, and buffers this
 * body to compute messageSize before sending the header and body. read takes the header, the
 * length, exactly that many bytes through readBytes, and then the transaction id. The int length
 * prefix, unlike writeUTF, is not capped at 65535 bytes.
 */
package com.ixberen.common.protocol.data;

import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.MessageHeader;
import com.ixberen.common.protocol.MessageTypes;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

public class LocalListRequestReplyMessage extends MessageHeader implements Message{

	private String list;
	private String transactionID;
	
	public LocalListRequestReplyMessage(){
		super();
		messageType=MessageTypes.LOCAL_LIST_REQUEST_REPLY;
	}


	
	@Override
	public void read(DataInputStream dis) throws IOException {
		protocolDescriptor= dis.readShort();
		messageSize = dis.readShort();
		messageType= dis.readByte();
		
		int listLength = dis.readInt();
		byte[] listInBytes = readBytes(dis, listLength);
		// Must decode as UTF-8 to match how write encodes the list.
		list=new String(listInBytes, "UTF-8");
		transactionID = dis.readUTF();
	
	}
	
	/**
	 * Reads exactly length bytes in pieces of up to 8192, because one read may return fewer. A
	 * negative length or an early end of stream throws.
	 */
	private static byte[] readBytes(DataInputStream dis, int length) throws IOException {
		if (length < 0) {
			throw new IOException("Invalid list length: " + length);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 8192));
		byte[] buffer = new byte[8192];
		int remaining = length;
		while (remaining > 0) {
			int n = dis.read(buffer, 0, Math.min(buffer.length, remaining));
			if (n < 0) {
				throw new EOFException();
			}
			out.write(buffer, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

	@Override
	public void write(DataOutputStream dos) throws IOException {
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream d2s = new DataOutputStream(baos);
		
		
		// The prefix is the encoded byte count, not list.length(): "añ" is 2 characters but 3
		// UTF-8 bytes. list must be non-null here.
		byte[] listInBytes=list.getBytes("UTF-8");
		d2s.writeInt(listInBytes.length);
		// Writes one byte at a time; the bytes on the stream are the same as one bulk write would
		// give.
		for (int i=0;i<listInBytes.length;i++){
			d2s.writeByte(listInBytes[i]);
		}
		
		d2s.writeUTF(transactionID);
		
		d2s.close();
		baos.close();
		
		messageData = baos.toByteArray();
		// For example, list "ab" with transactionID "t1" gives a body of 4+2+(2+2) = 10 bytes, so
		// messageSize becomes 13.
		messageSize=(short)(messageData.length + 3);
	    
		
		dos.writeShort(protocolDescriptor);
		dos.writeShort(messageSize);	
		dos.writeByte(messageType);
		dos.write(messageData, 0, messageData.length);
		
	}
	
	
	public String getList() {
		return list;
	}

	public void setList(String folderList) {
		this.list = folderList;
	}



	public String getTransactionID() {
		return transactionID;
	}



	public void setTransactionID(String transactionID) {
		this.transactionID = transactionID;
	}

	
	
	
}
