/*
 * Replies to the file-exists query using the same layout: name and then folderID after the common
 * header. Apart from the class name, it differs from the query only in the message type preset by
 * its constructor.
 */
package com.ixberen.common.protocol.data;

import com.ixberen.common.protocol.MessageHeader;
import com.ixberen.common.protocol.MessageTypes;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class FileExistsReplyMessage extends MessageHeader implements com.ixberen.common.protocol.Message {
   private byte status;
   private int folderID;
   private String name;

   public FileExistsReplyMessage() {
      this.messageType = MessageTypes.FILE_EXISTS_REPLY;
   }

   public void read(DataInputStream dis) throws IOException {
      this.protocolDescriptor = dis.readShort();
      this.messageSize = dis.readShort();
      this.messageType = dis.readByte();
      // Reads the name before folderID, matching write; the two methods must change together.
      this.name = dis.readUTF();
      this.folderID = dis.readInt();
   }

   public void write(DataOutputStream dos) throws IOException {
      this.messageSize = 3;
      dos.writeShort(this.protocolDescriptor);
      dos.writeShort(this.messageSize);
      dos.writeByte(this.messageType);
      // writeUTF needs a non-null name, so the name must be set before write is called.
      dos.writeUTF(this.name);
      dos.writeInt(this.folderID);
   }

   /**
    * Builds a one-line debug form with descriptor, size, name and folderID, ending in " *".
    */
   public String toString() {
      StringBuffer result = new StringBuffer("*RemoteListRequestMessage ");
      result.append(this.protocolDescriptor);
      result.append("--");
      result.append(this.messageSize);
      result.append("--");
      result.append(this.name);
      result.append("--");
      result.append(this.folderID);
      result.append(" *");
      return result.toString();
   }

   public int getFolderID() {
      return this.folderID;
   }

   public void setFolderID(int folderID) {
      this.folderID = folderID;
   }

   public String getName() {
      return this.name;
   }

   public void setName(String name) {
      this.name = name;
   }
}
