/*
 * Carries one chunk of a file transfer: a transfer id, an offset, a compressed offset and a
 * length-prefixed byte array. write builds the body in a memory buffer first, so messageSize can
 * be worked out from its length, and then sends the shared header fields followed by the body.
 * read and readAndWait take in the same layout in the same order, and readAndWait also says
 * whether the offset marks the end. Both rely on readBytes to pull exactly the declared number of
 * payload bytes.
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

public class FileTransferUpdateMessage2  extends MessageHeader  implements Message{

	
	private int transID=0;	
	private long offset;
	private long compressedOffset;
	
	byte[] data;
	/**
	 * Set only by the read methods from the length prefix on the stream. write uses data.length
	 * instead and never updates this field.
	 */
	int dataLength;
	
	public FileTransferUpdateMessage2(){
		super();
		messageType=MessageTypes.FILE_TRANSFER_UPDATE;
	}

	@Override
	public void write(DataOutputStream dos) throws IOException {
		
		// Buffering the body gives its exact length before the header is written. data must be
		// non-null by now, since its length is read.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream d2s = new DataOutputStream(baos);
		
		d2s.writeInt(transID);
		
		d2s.writeLong(offset);
		d2s.writeLong(compressedOffset);
		
		d2s.writeInt(data.length);
		d2s.write(data, 0, data.length);
		
		d2s.close();
		baos.close();
		
		messageData = baos.toByteArray();
		// For example, a 100-byte chunk gives a body of 4+8+8+4+100 = 124 bytes, so messageSize
		// becomes 127.
		messageSize=(short)(messageData.length + 3);
	    
		
		dos.writeShort(protocolDescriptor);
		dos.writeShort(messageSize);	
		dos.writeByte(messageType);
		dos.write(messageData, 0, messageData.length);	
	}

	
	/**
	 * Reads the message like {@link #read(DataInputStream)}.
	 * @param dis
	 * @return false when the received offset is -1
	 * @throws IOException
	 */
	public boolean readAndWait(DataInputStream dis) throws IOException {
		protocolDescriptor= dis.readShort();
		messageSize = dis.readShort();
		messageType= dis.readByte();
		
		transID = dis.readInt();
		offset = dis.readLong();
		compressedOffset = dis.readLong();	
		dataLength = dis.readInt();
		data = readBytes(dis, dataLength);
		
		// An offset of -1 marks the end of the transfer
		return offset!=-1;
	}
	

	
	@Override
	public void read(DataInputStream dis) throws IOException {
		protocolDescriptor= dis.readShort();
		messageSize = dis.readShort();
		messageType= dis.readByte();
		
		transID = dis.readInt();
		offset = dis.readLong();
		compressedOffset = dis.readLong();	
		dataLength = dis.readInt();
		data = readBytes(dis, dataLength);
		
	}
	
	/**
	 * Reads exactly length bytes, looping because one read may return fewer. The output buffer
	 * starts at no more than 8192 bytes, so a large declared length is not allocated up front.
	 * With length 20000 and full reads it takes 8192, 8192, then 3616 bytes. A negative length, or
	 * the stream ending early, raises an IOException.
	 */
	private static byte[] readBytes(DataInputStream dis, int length) throws IOException {
		if (length < 0) {
			throw new IOException("Invalid data length: " + length);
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
	
	
	/**
	 * Shows only the three header values; the transfer fields and the payload are left out.
	 */
	public String toString(){	
		StringBuffer result =  new StringBuffer();
		result.append("*FileTransferUpdateMessage2 ");
		result.append(protocolDescriptor);
		result.append("--");
		result.append(messageSize);		
		result.append("--");
		result.append(messageType);
		result.append("--");
		return result.toString();
		
	}
	
	
	public byte[] getData() {
		return data;
	}


	public void setData(byte[] data) {
		this.data = data;
	}


	public int getTransID() {
		return transID;
	}


	public void setTransID(int transID) {
		this.transID = transID;
	}




	public long getCompressedOffset() {
		return compressedOffset;
	}




	public void setCompressedOffset(long compressedOffset) {
		this.compressedOffset = compressedOffset;
	}




	public long getOffset() {
		return offset;
	}




	public void setOffset(long offset) {
		this.offset = offset;
	}
}
