/*
 * Replies to a file request and is built on FileMessageHeader, so its wire header starts with
 * startSignal rather than protocolDescriptor. After the header it carries an acknowledgement
 * string, preset to "OK", and a resume offset.
 */
package com.ixberen.common.protocol.data;

import com.ixberen.common.protocol.MessageTypes;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class FileRequestReplyMessage extends FileMessageHeader implements com.ixberen.common.protocol.Message {
   private long resumeOffset;
   private String ok = "OK";

   public FileRequestReplyMessage() {
      this.messageType = MessageTypes.FILE_REQUEST_REPLY;
   }

   public String getOK() {
      return this.ok;
   }

   /**
    * messageCount is declared in FileMessageHeader and is not part of the layout that write sends.
    */
   public void setMessageCount(int count) {
      this.messageCount = count;
   }

   public void read(DataInputStream dis) throws IOException {
      this.startSignal = dis.readShort();
      this.messageSize = dis.readShort();
      this.messageType = dis.readByte();
      // Replaces the preset "OK" with whatever string the sender wrote, so getOK reports the
      // received text.
      this.ok = dis.readUTF();
      this.resumeOffset = dis.readLong();
   }

   public void write(DataOutputStream dos) throws IOException {
      this.messageSize = 3;
      dos.writeShort(this.startSignal);
      dos.writeShort(this.messageSize);
      dos.writeByte(this.messageType);
      dos.writeUTF(this.ok);
      dos.writeLong(this.resumeOffset);
   }

   public long getResumeOffset() {
      return this.resumeOffset;
   }

   public void setResumeOffset(long resumeOffset) {
      this.resumeOffset = resumeOffset;
   }
}
