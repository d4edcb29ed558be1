/*
 * Describes a file one peer asks to upload: its name, size, local modification time, peer and
 * parent ids, a string transfer id and a numeric transference id. write sends the shared header
 * and then each field straight onto the stream, and read takes them back in exactly that order.
 * Any field that is added or moved must therefore change in both methods together. Strings go
 * through writeUTF, so each must be non-null and encode to no more than 65535 bytes.
 */
package com.ixberen.common.protocol.data;

import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.MessageHeader;
import com.ixberen.common.protocol.MessageTypes;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class FileUploadRequestMessage  extends MessageHeader implements Message{
	private String fileName;
	private long 	fileSize;
	private long 	localLastModified;
	private int peerID;
	private int parentID;
	private String transferUID;
	private long transferenceID;
	
	public long getTransferenceID() {
		return transferenceID;
	}
	public void setTransferenceID(long transferenceID) {
		this.transferenceID = transferenceID;
	}


	public FileUploadRequestMessage(){
		super();		
		messageType=MessageTypes.FILE_UPLOAD_REQUEST;
	}

	/**
	 * Expects the header to still be on the stream, since it reads the descriptor, size and type
	 * itself before the fields.
	 */
	public void read(DataInputStream dis) throws IOException {
		protocolDescriptor= dis.readShort();
		messageSize = dis.readShort();
		messageType= dis.readByte();
		fileName=dis.readUTF();
		fileSize=dis.readLong();	
		localLastModified=dis.readLong();
		peerID=dis.readInt();
		parentID = dis.readInt();
		transferUID = dis.readUTF();		
		transferenceID=dis.readLong();		
		
	}

	public void write(DataOutputStream dos) throws IOException {
		// messageSize is fixed at 3 whatever the fields hold. The body is marked off only by the
		// field order that read expects.
		messageSize=(short)(3);
		
		dos.writeShort(protocolDescriptor);
		dos.writeShort(messageSize);	
		dos.writeByte(messageType);
		dos.writeUTF(fileName);
		dos.writeLong(fileSize);	
		dos.writeLong(localLastModified);
		dos.writeInt(peerID);
		dos.writeInt(parentID);
		dos.writeUTF(transferUID);
		dos.writeLong(transferenceID);
		
	}

	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public long getFileSize() {
		return fileSize;
	}
	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public long getLocalLastModified() {
		return localLastModified;
	}

	public void setLocalLastModified(long localLastModified) {
		this.localLastModified = localLastModified;
	}

	public int getPeerID() {
		return peerID;
	}

	public void setPeerID(int peerID) {
		this.peerID = peerID;
	}

	public int getParentID() {
		return parentID;
	}

	public void setParentID(int parentID) {
		this.parentID = parentID;
	}

	public String getTransferUID() {
		return transferUID;
	}
	public void setTransferUID(String transferUID) {
		this.transferUID = transferUID;
	}
}
