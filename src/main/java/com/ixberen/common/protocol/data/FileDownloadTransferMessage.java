/*
 * Describes one download transfer: a direction byte, transfer UID, peer ID and version ID,
 * followed by a path and version slot. read and write share one layout, but write chooses what
 * goes into the path and version slots from versionID, while read always takes them from the
 * stream. With the default versionID of -1, the path and version are sent as they were set.
 */
package com.ixberen.common.protocol.data;

import com.ixberen.common.protocol.MessageHeader;
import com.ixberen.common.protocol.MessageTypes;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class FileDownloadTransferMessage extends MessageHeader implements com.ixberen.common.protocol.Message {
   private byte direction;
   private String path;
   private int peerID;
   private String transferUID;
   private int version;
   /**
    * Starts at -1 so that, unless a version ID is set, write sends the real path and version
    * rather than placeholders.
    */
   private int versionID = -1;

   public FileDownloadTransferMessage() {
      this.messageType = MessageTypes.FILE_DOWNLOAD_TRANSFER;
   }

   public void read(DataInputStream dis) throws IOException {
      this.protocolDescriptor = dis.readShort();
      this.messageSize = dis.readShort();
      this.messageType = dis.readByte();
      this.direction = dis.readByte();
      this.transferUID = dis.readUTF();
      this.peerID = dis.readInt();
      this.versionID = dis.readInt();
      this.path = dis.readUTF();
      this.version = dis.readInt();
   }

   public void write(DataOutputStream dos) throws IOException {
      this.messageSize = 3;
      dos.writeShort(this.protocolDescriptor);
      dos.writeShort(this.messageSize);
      dos.writeByte(this.messageType);
      dos.writeByte(this.direction);
      dos.writeUTF(this.transferUID);
      dos.writeInt(this.peerID);
      dos.writeInt(this.versionID);
      // When a version ID is present, the path and version slots are still written, as an empty
      // string and 0, so the reader's fixed field order stays intact. For example, versionID 7
      // arrives with path "" and version 0.
      if(this.versionID != -1)
      {
         dos.writeUTF("");
         dos.writeInt(0);
      }
      else
      {
         dos.writeUTF(this.path);
         dos.writeInt(this.version);
      }

   }

   /**
    * Builds a debug string from the header values only; none of the transfer fields appear in it.
    */
   public String toString() {
      StringBuffer result = new StringBuffer("*FileDownloadTransferMessage ");
      result.append(this.protocolDescriptor);
      result.append("--");
      result.append(this.messageSize);
      result.append("--");
      result.append(this.messageType);
      result.append("--");
      return result.toString();
   }

   public byte getDirection() {
      return this.direction;
   }

   public void setDirection(byte direction) {
      this.direction = direction;
   }

   public String getPath() {
      return this.path;
   }

   public void setPath(String path) {
      this.path = path;
   }

   public int getPeerID() {
      return this.peerID;
   }

   public void setPeerID(int peerID) {
      this.peerID = peerID;
   }

   public String getTransferUID() {
      return this.transferUID;
   }

   public void setTransferUID(String transferUID) {
      this.transferUID = transferUID;
   }

   public int getVersion() {
      return this.version;
   }

   public void setVersion(int version) {
      this.version = version;
   }

   public int getVersionID() {
      return this.versionID;
   }

   public void setVersionID(int versionID) {
      this.versionID = versionID;
   }
}
