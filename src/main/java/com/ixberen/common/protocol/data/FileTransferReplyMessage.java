/*
 * Answers a transfer request with what the receiver needs to reach the data endpoint: address and
 * port, cookie, file ID, transfer UID, status, current and previous transference IDs, an SSL flag
 * and a resume offset. read and write move these values, plus the three header values, in the same
 * thirteen-step order. lastModified and size have getters and setters but are not sent, so they
 * stay on the object that set them. The constructor presets the type and a resume offset of zero.
 */
package com.ixberen.common.protocol.data;

import com.ixberen.common.protocol.MessageHeader;
import com.ixberen.common.protocol.MessageTypes;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class FileTransferReplyMessage extends MessageHeader implements com.ixberen.common.protocol.Message {
   private long fileID;
   private String transferUID;
   private byte status;
   private String lastModified;
   private int size;
   private String cookie;
   private String ip;
   private int port;
   private long transferenceID;
   /**
    * Kept as an int, 1 for true and 0 for false, so the flag travels as four bytes.
    */
   private int isSSL;
   private long oldTransferenceID;
   private long resumeOffset;

   public FileTransferReplyMessage() {
      this.resumeOffset = 0L;
      this.messageType = MessageTypes.FILE_TRANSFER_REPLY;
   }

   public long getResumeOffset() {
      return this.resumeOffset;
   }

   public void setResumeOffset(long resumeOffset) {
      this.resumeOffset = resumeOffset;
   }

   /**
    * The order here must match write exactly: ip, port, cookie, fileID, transferUID, status,
    * transferenceID, oldTransferenceID, isSSL, resumeOffset.
    */
   public void read(DataInputStream dis) throws IOException {
      this.protocolDescriptor = dis.readShort();
      this.messageSize = dis.readShort();
      this.messageType = dis.readByte();
      this.ip = dis.readUTF();
      this.port = dis.readInt();
      this.cookie = dis.readUTF();
      this.fileID = dis.readLong();
      this.transferUID = dis.readUTF();
      this.status = dis.readByte();
      this.transferenceID = dis.readLong();
      this.oldTransferenceID = dis.readLong();
      this.isSSL = dis.readInt();
      this.resumeOffset = dis.readLong();
   }

   public void write(DataOutputStream dos) throws IOException {
      this.messageSize = 3;
      dos.writeShort(this.protocolDescriptor);
      dos.writeShort(this.messageSize);
      dos.writeByte(this.messageType);
      // ip, cookie and transferUID are written with writeUTF, so each must be non-null before
      // write is called.
      dos.writeUTF(this.ip);
      dos.writeInt(this.port);
      dos.writeUTF(this.cookie);
      dos.writeLong(this.fileID);
      dos.writeUTF(this.transferUID);
      dos.writeByte(this.status);
      dos.writeLong(this.transferenceID);
      dos.writeLong(this.oldTransferenceID);
      dos.writeInt(this.isSSL);
      dos.writeLong(this.resumeOffset);
   }

   public long getFileID() {
      return this.fileID;
   }

   public void setFileID(long fileID) {
      this.fileID = fileID;
   }

   public String getTransferUID() {
      return this.transferUID;
   }

   public void setTransferUID(String transferUID) {
      this.transferUID = transferUID;
   }

   public String getLastModified() {
      return this.lastModified;
   }

   public void setLastModified(String lastModified) {
      this.lastModified = lastModified;
   }

   public int getSize() {
      return this.size;
   }

   public void setSize(int size) {
      this.size = size;
   }

   public byte getStatus() {
      return this.status;
   }

   public void setStatus(byte status) {
      this.status = status;
   }

   public String getCookie() {
      return this.cookie;
   }

   public void setCookie(String cookie) {
      this.cookie = cookie;
   }

   public String getIp() {
      return this.ip;
   }

   public void setIp(String ip) {
      this.ip = ip;
   }

   public int getPort() {
      return this.port;
   }

   public void setPort(int port) {
      this.port = port;
   }

   public long getTransferenceID() {
      return this.transferenceID;
   }

   public void setTransferenceID(long transferenceID) {
      this.transferenceID = transferenceID;
   }

   /**
    * Only the value 1 counts as true; any other int read from the stream, such as 2, reports
    * false.
    */
   public boolean isSSL() {
      return this.isSSL == 1;
   }

   public void setSSL(boolean isSSL) {
      this.isSSL = isSSL?1:0;
   }

   public long getOldTransferenceID() {
      return this.oldTransferenceID;
   }

   public void setOldTransferenceID(long oldTransferenceID) {
      this.oldTransferenceID = oldTransferenceID;
   }
}
