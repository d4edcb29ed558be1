/*
 * Reports drive usage and limits: bytes used, quota, maximum file size, and the download and
 * upload caps. The payload after the header is a fixed 32 bytes, three longs then two ints, and
 * read consumes them in the order write produces them. The class also implements Routable.
 */
package com.ixberen.common.protocol.data;

import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.MessageHeader;
import com.ixberen.common.protocol.MessageTypes;
import com.ixberen.common.protocol.Routable;

public class DriveStatusMessage extends MessageHeader implements Message, Routable {
	private long used;
	private long quota;
	/**
	 * maxFileSize is a long here, unlike the int used for the same name in the connection context.
	 */
	private long maxFileSize;
	private int maxDownloads;
	private int maxUploads;
	
	public static final int INCREASE = 1;
	public static final int DECREASE = 2;
	
	
	public DriveStatusMessage() {
		messageType = MessageTypes.DRIVE_STATUS;
	}
	 
	public void read(java.io.DataInputStream dis) throws java.io.IOException
	{
		protocolDescriptor = dis.readShort();
        messageSize = dis.readShort();
        messageType = dis.readByte();
        used = dis.readLong();
        quota = dis.readLong();
        // The three longs come before the ints, so changing the order in write without matching it
        // here misreads every later field.
        maxFileSize	= dis.readLong();
        maxDownloads = dis.readInt();
        maxUploads = dis.readInt();
	}

	public void write(java.io.DataOutputStream dos) throws java.io.IOException 
	{    
        messageSize = 3; 
		dos.writeShort(protocolDescriptor);
		dos.writeShort(messageSize);
		dos.writeByte(messageType);	
		
		dos.writeLong(used);
		dos.writeLong(quota);
		dos.writeLong(maxFileSize);
		dos.writeInt(maxDownloads);
		dos.writeInt(maxUploads);
	}
	
	public int getMaxDownloads() {
		return maxDownloads;
	}

	public void setMaxDownloads(int maxDownloads) {
		this.maxDownloads = maxDownloads;
	}

	public long getMaxFileSize() {
		return maxFileSize;
	}

	public void setMaxFileSize(long maxFileSize) {
		this.maxFileSize = maxFileSize;
	}

	public int getMaxUploads() {
		return maxUploads;
	}

	public void setMaxUploads(int maxUploads) {
		this.maxUploads = maxUploads;
	}

	public long getQuota() {
		return quota;
	}

	public void setQuota(long quota) {
		this.quota = quota;
	}

	public long getUsed() {
		return used;
	}

	public void setUsed(long used) {
		this.used = used;
	}
}
