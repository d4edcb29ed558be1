/*
 * Carries a request to download one file version: a destination path, version ID, transfer UID,
 * name, length and version number. After the shared header of a short descriptor, a short size and
 * a type byte, read and write use the same field order, so read can rebuild a message that write
 * produced. The constructor only presets the message type, so the other fields must be set through
 * the setters before write.
 */
package com.ixberen.common.protocol.data;

import com.ixberen.common.protocol.MessageHeader;
import com.ixberen.common.protocol.MessageTypes;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class FileDownloadRequestMessage extends MessageHeader implements com.ixberen.common.protocol.Message {
   private String destPath;
   private int versionID;
   private String transferUID;
   private String name;
   private long length;
   private int versionNumber;

   public FileDownloadRequestMessage() {
      this.messageType = MessageTypes.FILE_DOWNLOAD_REQUEST;
   }

   /**
    * Reads the header and then the six fields in exactly the order write sends them. If the order
    * changes in one method, it must change in the other, or every later field is read from the
    * wrong bytes.
    */
   public void read(DataInputStream dis) throws IOException {
      this.protocolDescriptor = dis.readShort();
      this.messageSize = dis.readShort();
      this.messageType = dis.readByte();
      this.destPath = dis.readUTF();
      this.versionID = dis.readInt();
      this.transferUID = dis.readUTF();
      this.name = dis.readUTF();
      this.length = dis.readLong();
      this.versionNumber = dis.readInt();
   }

   public void write(DataOutputStream dos) throws IOException {
      this.messageSize = 3;
      dos.writeShort(this.protocolDescriptor);
      dos.writeShort(this.messageSize);
      dos.writeByte(this.messageType);
      // writeUTF writes a two-byte length prefix, so destPath, transferUID and name must be
      // non-null and encode to at most 65535 bytes, or the call throws.
      dos.writeUTF(this.destPath);
      dos.writeInt(this.versionID);
      dos.writeUTF(this.transferUID);
      dos.writeUTF(this.name);
      dos.writeLong(this.length);
      dos.writeInt(this.versionNumber);
   }

   public int getVersionNumber() {
      return this.versionNumber;
   }

   public void setVersionNumber(int versionNumber) {
      this.versionNumber = versionNumber;
   }

   public String getDestPath() {
      return this.destPath;
   }

   public void setDestPath(String destPath) {
      this.destPath = destPath;
   }

   public String getTransferUID() {
      return this.transferUID;
   }

   public void setTransferUID(String transferUID) {
      this.transferUID = transferUID;
   }

   public int getVersionID() {
      return this.versionID;
   }

   public void setVersionID(int versionID) {
      this.versionID = versionID;
   }

   public long getLength() {
      return this.length;
   }

   public void setLength(long length) {
      this.length = length;
   }

   public String getName() {
      return this.name;
   }

   public void setName(String name) {
      this.name = name;
   }
}
