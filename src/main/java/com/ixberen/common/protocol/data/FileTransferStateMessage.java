/*
 * Reports the state of the transfer named by transferUID, together with a node hash and a
 * transference ID, and marks itself Routable. The state is an int that the constants here place in
 * the range 10 to 15, though the setters accept any int. read and write share the order UID,
 * state, node hash, transference ID after the common header.
 */
package com.ixberen.common.protocol.data;

import com.ixberen.common.protocol.MessageHeader;
import com.ixberen.common.protocol.MessageTypes;
import com.ixberen.common.protocol.Routable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class FileTransferStateMessage extends MessageHeader implements com.ixberen.common.protocol.Message, Routable {
   /**
    * State codes travel as plain four-byte ints, so a peer reading them depends on these exact
    * numbers.
    */
   public static final int FINISHED = 10;
   public static final int PAUSED = 11;
   public static final int INTERRUPTED = 12;
   public static final int ERROR = 13;
   public static final int CHECKSUM_ERR = 14;
   public static final int TRANSFERING = 15;
   private String transferUID;
   private int state;
   private int nodeHash;
   private long transferenceID;

   public FileTransferStateMessage() {
      this.messageType = MessageTypes.FILE_TRANSFER_STATE;
   }

   /**
    * Convenience constructor for the UID and state; nodeHash and transferenceID stay 0 until they
    * are set.
    */
   public FileTransferStateMessage(String id, int stat) {
      this.messageType = MessageTypes.FILE_TRANSFER_STATE;
      this.transferUID = id;
      this.state = stat;
   }

   public void setTransferUID(String id) {
      this.transferUID = id;
   }

   public void setState(int stat) {
      this.state = stat;
   }

   public String getTransferUID() {
      return this.transferUID;
   }

   public int getState() {
      return this.state;
   }

   public void write(DataOutputStream dos) throws IOException {
      this.messageSize = 3;
      dos.writeShort(this.protocolDescriptor);
      dos.writeShort(this.messageSize);
      dos.writeByte(this.messageType);
      // writeUTF needs a non-null transferUID, so the no-argument constructor must be followed by
      // setTransferUID before write.
      dos.writeUTF(this.transferUID);
      dos.writeInt(this.state);
      dos.writeInt(this.nodeHash);
      dos.writeLong(this.transferenceID);
   }

   public void read(DataInputStream dis) throws IOException {
      this.protocolDescriptor = dis.readShort();
      this.messageSize = dis.readShort();
      this.messageType = dis.readByte();
      this.transferUID = dis.readUTF();
      this.state = dis.readInt();
      this.nodeHash = dis.readInt();
      this.transferenceID = dis.readLong();
   }

   public int getNodeHash() {
      return this.nodeHash;
   }

   public void setNodeHash(int nodeHash) {
      this.nodeHash = nodeHash;
   }

   public long getTransferenceID() {
      return this.transferenceID;
   }

   public void setTransferenceID(long transferenceID) {
      this.transferenceID = transferenceID;
   }
}
