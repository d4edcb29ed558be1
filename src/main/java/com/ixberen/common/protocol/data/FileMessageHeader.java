/*
 * Abstract base for file messages that adds a start signal preset to a fixed value, a size, a
 * type, a message count and a raw data buffer.
 */
package com.ixberen.common.protocol.data;

import com.ixberen.common.protocol.MessageHeader;

public abstract class FileMessageHeader extends MessageHeader {
   public short startSignal = 17759;
   public short messageSize;
   public byte messageType;
   protected int messageCount;
   protected byte[] messageData;
}
