/*
 * Requests a file by ID, carrying its size and a resume offset after the common header. read and
 * write share the order size, ID, offset.
 */
package com.ixberen.common.protocol.data;

import com.ixberen.common.protocol.MessageHeader;
import com.ixberen.common.protocol.MessageTypes;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class FileRequestMessage extends MessageHeader implements com.ixberen.common.protocol.Message {
   private long fileSize;
   private int fileID;
   private long resumeOffset;

   public FileRequestMessage() {
      this.messageType = MessageTypes.FILE_REQUEST;
   }

   public int getFileID() {
      return this.fileID;
   }

   public long getFileSize() {
      return this.fileSize;
   }

   public void setFileID(int id) {
      this.fileID = id;
   }

   public void setFileSize(long size) {
      this.fileSize = size;
   }

   /**
    * fileSize and resumeOffset are eight-byte longs and fileID is a four-byte int, so after the
    * five header bytes the body is 8 + 4 + 8 = 20 bytes.
    */
   public void read(DataInputStream dis) throws IOException {
      this.protocolDescriptor = dis.readShort();
      this.messageSize = dis.readShort();
      this.messageType = dis.readByte();
      this.fileSize = dis.readLong();
      this.fileID = dis.readInt();
      this.resumeOffset = dis.readLong();
   }

   public void write(DataOutputStream dos) throws IOException {
      dos.writeShort(this.protocolDescriptor);
      dos.writeShort(this.messageSize);
      dos.writeByte(this.messageType);
      dos.writeLong(this.fileSize);
      dos.writeInt(this.fileID);
      dos.writeLong(this.resumeOffset);
   }

   /**
    * The debug form lists descriptor, size, fileID and fileSize; it leaves out the message type
    * and resumeOffset.
    */
   public String toString() {
      StringBuffer result = new StringBuffer("*FileRequestMessage ");
      result.append(this.protocolDescriptor);
      result.append("--");
      result.append(this.messageSize);
      result.append("--");
      result.append(this.fileID);
      result.append("--");
      result.append(this.fileSize);
      result.append("--");
      return result.toString();
   }

   public long getResumeOffset() {
      return this.resumeOffset;
   }

   public void setResumeOffset(long resumeOffset) {
      this.resumeOffset = resumeOffset;
   }
}
