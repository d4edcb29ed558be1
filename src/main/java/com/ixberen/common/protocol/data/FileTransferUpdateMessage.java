/*
 * Reports transfer progress as an int transference ID, a long offset and an int size after the
 * common header. read and write both use that order, giving a body of 4 + 8 + 4 = 16 bytes.
 */
package com.ixberen.common.protocol.data;

import com.ixberen.common.protocol.MessageHeader;
import com.ixberen.common.protocol.MessageTypes;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class FileTransferUpdateMessage extends MessageHeader implements com.ixberen.common.protocol.Message {
   /**
    * Held as an int, so this ID takes four bytes on the wire, unlike the eight-byte transference
    * IDs in FileTransferReplyMessage and FileTransferStateMessage.
    */
   private int transferenceID = 0;
   private long offset;
   private int size;

   public FileTransferUpdateMessage() {
      this.messageType = MessageTypes.FILE_TRANSFER_UPDATE;
   }

   public long getOffset() {
      return this.offset;
   }

   public void setOffset(long offset) {
      this.offset = offset;
   }

   public int getTransferenceID() {
      return this.transferenceID;
   }

   public void setTransferenceID(int transferenceID) {
      this.transferenceID = transferenceID;
   }

   public void write(DataOutputStream dos) throws IOException {
      this.messageSize = 3;
      dos.writeShort(this.protocolDescriptor);
      dos.writeShort(this.messageSize);
      dos.writeByte(this.messageType);
      dos.writeInt(this.transferenceID);
      dos.writeLong(this.offset);
      dos.writeInt(this.size);
   }

   /**
    * Mirrors write field for field; a mismatch would shift the offset and size reads.
    */
   public void read(DataInputStream dis) throws IOException {
      this.protocolDescriptor = dis.readShort();
      this.messageSize = dis.readShort();
      this.messageType = dis.readByte();
      this.transferenceID = dis.readInt();
      this.offset = dis.readLong();
      this.size = dis.readInt();
   }

   /**
    * The debug form includes transferenceID and offset but leaves out size.
    */
   public String toString() {
      StringBuffer result = new StringBuffer("*FileTransferUpdateMessage ");
      result.append(this.protocolDescriptor);
      result.append("--");
      result.append(this.messageSize);
      result.append("--");
      result.append(this.messageType);
      result.append("--");
      result.append(this.transferenceID);
      result.append("--");
      result.append(this.offset);
      result.append(" *");
      return result.toString();
   }

   public int getSize() {
      return this.size;
   }

   public void setSize(int size) {
      this.size = size;
   }
}
