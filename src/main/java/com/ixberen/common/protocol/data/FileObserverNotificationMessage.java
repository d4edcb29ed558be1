/*
 * Tells peers about a filesystem event: parent path, object path, event code, peer ID and optional
 * added content. It implements Routable.BroadcastAll, and its constructor presets the descriptor
 * to a fixed value. Added content is stored as an empty string instead of null, so write can
 * always encode it, and the getter turns an empty string back into null.
 */
package com.ixberen.common.protocol.data;

import com.ixberen.common.protocol.MessageHeader;
import com.ixberen.common.protocol.MessageTypes;
import com.ixberen.common.protocol.Routable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class FileObserverNotificationMessage extends MessageHeader implements com.ixberen.common.protocol.Message, Routable.BroadcastAll {
   private String parentPath;
   private String objectPath;
   /**
    * Starts empty rather than null, so write never hands a null to writeUTF for this field.
    */
   private String addedContent = "";
   private int peerID;
   private int event;

   public FileObserverNotificationMessage() {
      this.messageType = MessageTypes.FILE_OBSERVER_NOTIFICATION;
      this.protocolDescriptor = 22623;
   }

   public void write(DataOutputStream dos) throws IOException {
      this.messageSize = 3;
      dos.writeShort(this.protocolDescriptor);
      dos.writeShort(this.messageSize);
      dos.writeByte(this.messageType);
      // Both paths go through writeUTF, so they must be set to non-null values before write is
      // called.
      dos.writeUTF(this.parentPath);
      dos.writeUTF(this.objectPath);
      dos.writeInt(this.event);
      dos.writeInt(this.peerID);
      dos.writeUTF(this.addedContent);
   }

   /**
    * Reads the fields in the order write sends them: the two paths, then event before peerID, then
    * the added content.
    */
   public void read(DataInputStream dis) throws IOException {
      this.protocolDescriptor = dis.readShort();
      this.messageSize = dis.readShort();
      this.messageType = dis.readByte();
      this.parentPath = dis.readUTF();
      this.objectPath = dis.readUTF();
      this.event = dis.readInt();
      this.peerID = dis.readInt();
      this.addedContent = dis.readUTF();
   }

   public int getEvent() {
      return this.event;
   }

   public void setEvent(int event) {
      this.event = event;
   }

   public int getPeerID() {
      return this.peerID;
   }

   public void setPeerID(int peerID) {
      this.peerID = peerID;
   }

   public String getParentPath() {
      return this.parentPath;
   }

   public void setParentPath(String parentPath) {
      this.parentPath = parentPath;
   }

   public String getObjectPath() {
      return this.objectPath;
   }

   public void setObjectPath(String objectPath) {
      this.objectPath = objectPath;
   }

   /**
    * Returns null for both an unset and an empty value; for example, setAddedContent("") and
    * setAddedContent(null) both read back as null.
    */
   public String getAddedContent() {
      return this.addedContent.equals("")?null:this.addedContent;
   }

   public void setAddedContent(String addedContent) {
      this.addedContent = addedContent == null?"":addedContent;
   }
}
