/*
 * Describes a file transfer in full: a direction byte, name, size, parent folder, transfer id,
 * versioning flag, modification time, peer, checksum, path, transference id and free-text
 * comments. write sends the shared header and then the fields in a fixed order that is not their
 * declaration order, and read takes them in exactly that order, so the two must change together.
 * checksum defaults to an empty string and comments to a placeholder word. fileName, transferUID
 * and path have no default and must be set before write, because writeUTF cannot write null.
 */
package com.ixberen.common.protocol.data;

import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.MessageHeader;
import com.ixberen.common.protocol.MessageTypes;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class FileUploadTransferMessage extends MessageHeader implements Message{
	private byte direction;
	private String fileName;
	private long 	fileSize;
	private int parentFolder;
	private long transferenceID;
	
	private String transferUID;
	private byte versioning=0;
	private long 	localLastModified;
	private int peerID;
	private String path;
	/**
	 * A non-empty default, so an unset comment is still sent as a string.
	 */
	private String comments= "empty";	
	private String checksum = "";
	
	
	public FileUploadTransferMessage(){
		super();		
		messageType=MessageTypes.FILE_UPLOAD_TRANSFER;
	}

	/**
	 * This order must mirror write: checksum comes before path and transferenceID, and comments
	 * comes last.
	 */
	public void read(DataInputStream dis) throws IOException {
		protocolDescriptor= dis.readShort();
		messageSize = dis.readShort();
		messageType= dis.readByte();
		direction=dis.readByte();
		fileName=dis.readUTF();
		fileSize=dis.readLong();
		parentFolder=dis.readInt();
		transferUID=dis.readUTF();
		versioning=dis.readByte();
		localLastModified=dis.readLong();
		peerID=dis.readInt();
		checksum = dis.readUTF();
		path=dis.readUTF();
		transferenceID =dis.readLong();
		comments=dis.readUTF();
		
	}

	public void write(DataOutputStream dos) throws IOException {
		// Fixed at 3 whatever the fields hold.
		messageSize=(short)(3);
		dos.writeShort(protocolDescriptor);
		dos.writeShort(messageSize);	
		dos.writeByte(messageType);
		dos.writeByte(direction);
		dos.writeUTF(fileName);
		dos.writeLong(fileSize);	
		dos.writeInt(parentFolder);
		dos.writeUTF(transferUID);
		dos.writeByte(versioning);
		dos.writeLong(localLastModified);
		dos.writeInt(peerID);
		dos.writeUTF(checksum);
		dos.writeUTF(path);
		dos.writeLong(transferenceID);
		// comments and path go through writeUTF, so each must encode to no more than 65535 bytes,
		// or write throws.
		dos.writeUTF(comments);
		
	}

	public byte getDirection() {
		return direction;
	}
	public void setDirection(byte direction) {
		this.direction = direction;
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
	public int getParentFolder() {
		return parentFolder;
	}
	public void setParentFolder(int parentFolder) {
		this.parentFolder = parentFolder;
	}
	public String getTransferUID() {
		return transferUID;
	}
	public void setTransferUID(String transferUID) {
		this.transferUID = transferUID;
	}
	public byte getVersioning() {
		return versioning;
	}
	public void setVersioning(byte versioning) {
		this.versioning = versioning;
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

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public long getTransferenceID() {
		return transferenceID;
	}

	public void setTransferenceID(long transferenceID) {
		this.transferenceID = transferenceID;
	}
	public String getChecksum() {
		return checksum;
	}
	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}
}
