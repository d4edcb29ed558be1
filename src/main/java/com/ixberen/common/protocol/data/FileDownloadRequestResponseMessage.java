/*
 * Replies to a download request with a single int status after the common header. Both
 * constructors preset the message type; the one-argument form also fills in status, while the
 * empty form leaves it at 0 until read or setStatus assigns it.
 */
package com.ixberen.common.protocol.data;

import com.ixberen.common.protocol.MessageHeader;
import com.ixberen.common.protocol.MessageTypes;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class FileDownloadRequestResponseMessage extends MessageHeader implements com.ixberen.common.protocol.Message {
   private int status;

   public FileDownloadRequestResponseMessage(int status) {
      this.messageType = MessageTypes.FILE_DOWNLOAD_REQUEST_RESPONSE;
      this.status = status;
   }

   public FileDownloadRequestResponseMessage() {
      this.messageType = MessageTypes.FILE_DOWNLOAD_REQUEST_RESPONSE;
   }

   /**
    * Reads the header and then the four-byte status, the same layout that write produces.
    */
   public void read(DataInputStream dis) throws IOException {
      this.protocolDescriptor = dis.readShort();
      this.messageSize = dis.readShort();
      this.messageType = dis.readByte();
      this.status = dis.readInt();
   }

   public void write(DataOutputStream dos) throws IOException {
      this.messageSize = 3;
      dos.writeShort(this.protocolDescriptor);
      dos.writeShort(this.messageSize);
      dos.writeByte(this.messageType);
      dos.writeInt(this.status);
   }

   public int getStatus() {
      return this.status;
   }

   public void setStatus(int status) {
      this.status = status;
   }
}
