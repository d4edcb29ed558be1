/*
 * Answers an upload request by sending back the file name, size, modification time, peer, parent
 * and transfer id. It uses the same header-then-fields layout as the request, but without the
 * numeric transference id. String fields start as empty strings and numbers as 0. A response built
 * with only a status can therefore be written without a null failure, unless a setter has stored
 * null.
 */
package com.ixberen.common.protocol.data;

import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.MessageHeader;
import com.ixberen.common.protocol.MessageTypes;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class FileUploadRequestResponseMessage extends MessageHeader implements Message{
	private String fileName = "";
	private long 	fileSize = 0;
	private int peerID=0;
	private long 	localLastModified = 0;
	private int parentID = 0;
	private String transferUID = "";

	private int status;
	
	
	public FileUploadRequestResponseMessage(){
		super();
		messageType=MessageTypes.FILE_UPLOAD_REQUEST_RESPONSE;
	}
	
	/**
	 * Sets status along with the message type; every other field keeps its default.
	 */
	public FileUploadRequestResponseMessage(int status){
		super();
		messageType=MessageTypes.FILE_UPLOAD_REQUEST_RESPONSE;
		this.status = status;
	}


	/**
	 * On the stream, localLastModified comes before peerID, which is not the declaration order. If
	 * this sequence and the one in write ever differ, every later field is misread.
	 */
	public void read(DataInputStream dis) throws IOException {
		protocolDescriptor= dis.readShort();
		messageSize = dis.readShort();
		messageType= dis.readByte();
		fileName=dis.readUTF();	
		fileSize = dis.readLong();		
		localLastModified=dis.readLong();
		peerID=dis.readInt();
		parentID=dis.readInt();
		transferUID = dis.readUTF();
	}

	public void write(DataOutputStream dos) throws IOException {
		// Fixed at 3; it does not count the fields that follow.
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
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}	
}
