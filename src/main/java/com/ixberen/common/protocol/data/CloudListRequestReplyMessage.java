/*
 * Returns a listing as text, together with the request's transaction ID and a status. The list is
 * framed by its own four-byte length rather than by writeUTF, which caps a string at 65535 encoded
 * bytes. read checks that length before copying the bytes in.
 */
package com.ixberen.common.protocol.data;

import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.MessageHeader;
import com.ixberen.common.protocol.MessageTypes;

public class CloudListRequestReplyMessage extends MessageHeader implements Message {
	private String list = "";
	private String transactionID;
	private int status = 0;

	public CloudListRequestReplyMessage() {
		messageType = MessageTypes.CLOUD_LIST_REQUEST_REPLY;
	}
	
	public void read(java.io.DataInputStream dis)
	throws java.io.IOException {
		protocolDescriptor = dis.readShort();
        messageSize = dis.readShort();
        messageType = dis.readByte();
        
        int listLength = dis.readInt();
        // A negative length from the stream is rejected before any buffer is sized.
        if ( listLength < 0 )
        {
        	throw new java.io.IOException("Invalid list length: " + listLength);
        }
        
        // The buffer grows only as the announced bytes actually arrive
        java.io.ByteArrayOutputStream listBuffer = new java.io.ByteArrayOutputStream(Math.min(listLength, 8192));
        byte chunk[] = new byte[8192];
        int remaining = listLength;
        // The loop reads at most 8192 bytes per pass, so a length of 20000 runs as 8192, 8192 and
        // 3616. If the stream ends early, readFully throws EOFException.
        while ( remaining > 0 )
        {
        	int count = Math.min(remaining, chunk.length);
        	dis.readFully(chunk, 0, count);
        	listBuffer.write(chunk, 0, count);
        	remaining -= count;
        }
        byte listInBytes[] = listBuffer.toByteArray();
        
        list = new String(listInBytes, "UTF-8");
        transactionID = dis.readUTF();
        status = dis.readInt();
	}
	
	public void write(java.io.DataOutputStream dos) throws java.io.IOException {		
		// The list is sent as length-prefixed UTF-8 bytes
		java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
		java.io.DataOutputStream localDos = new java.io.DataOutputStream(baos);	
		
		byte listInBytes[] = list.getBytes("UTF-8");
		
		localDos.writeInt(listInBytes.length);
		
		// Each byte is copied singly, which gives the same result as writing the whole array after
		// its four-byte length. For example, a list of "a/b" becomes 0,0,0,3 followed by three
		// bytes.
		for ( int i = 0; i < listInBytes.length; i ++ )
        {
        	localDos.writeByte(listInBytes[i]);
        }
		
		// Unlike list, transactionID has no default, so it must be set or writeUTF throws
		// NullPointerException.
		localDos.writeUTF(transactionID);
		localDos.writeInt(status);
		
		localDos.close();
		baos.close();
		messageData = baos.toByteArray();
		
		messageSize = (short) ( messageData.length + 3 ); 
		dos.writeShort(protocolDescriptor);
		dos.writeShort(messageSize);
		dos.writeByte(messageType);	
		dos.write ( messageData, 0, messageData.length );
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

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
	
}
