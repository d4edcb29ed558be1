/*
 * Opens a file session by sending a login and a cookie after the common header. The constructor
 * presets the descriptor to a fixed value.
 */
package com.ixberen.common.protocol.data;

import com.ixberen.common.protocol.MessageHeader;
import com.ixberen.common.protocol.MessageTypes;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class FileSessionMessage extends MessageHeader implements com.ixberen.common.protocol.Message {
   private String login;
   private String cookie;

   public FileSessionMessage() {
      this.messageType = MessageTypes.FILE_SESSION;
      this.protocolDescriptor = 17759;
   }

   /**
    * Reads login before cookie, matching write. Because both are UTF strings, swapping the order
    * on one side would silently exchange the two values rather than fail.
    */
   public void read(DataInputStream dis) throws IOException {
      this.protocolDescriptor = dis.readShort();
      this.messageSize = dis.readShort();
      this.messageType = dis.readByte();
      this.login = dis.readUTF();
      this.cookie = dis.readUTF();
   }

   public void write(DataOutputStream dos) throws IOException {
      this.messageSize = 3;
      dos.writeShort(this.protocolDescriptor);
      dos.writeShort(this.messageSize);
      dos.writeByte(this.messageType);
      // Both strings go through writeUTF, so a null login or cookie makes write throw before the
      // message is complete.
      dos.writeUTF(this.login);
      dos.writeUTF(this.cookie);
   }

   public String getCookie() {
      return this.cookie;
   }

   public void setCookie(String cookie) {
      this.cookie = cookie;
   }

   public String getLogin() {
      return this.login;
   }

   public void setLogin(String login) {
      this.login = login;
   }
}
