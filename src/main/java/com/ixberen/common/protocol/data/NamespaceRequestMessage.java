/*
 * Encodes and decodes a namespace request that has no body at all, only the standard header.
 */
package com.ixberen.common.protocol.data;

import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.MessageHeader;
import com.ixberen.common.protocol.MessageTypes;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class NamespaceRequestMessage extends MessageHeader implements Message {

    public NamespaceRequestMessage() {
        messageType = MessageTypes.NAMESPACE_REQUEST;
    }

    @Override
    public void read(DataInputStream dis) throws IOException {
        // Only the header is read, since nothing follows it in this frame.
        protocolDescriptor = dis.readShort();
        messageSize = dis.readShort();
        messageType = dis.readByte();
    }

    @Override
    public void write(DataOutputStream dos) throws IOException {
        // The body buffer stays empty, so messageData is a zero-length array and the size computes
        // to 0 + 3 = 3. The frame is exactly the header.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream lDos = new DataOutputStream(baos);
        lDos.close();
        baos.close();
        messageData = baos.toByteArray();
        messageSize = (short) (messageData.length + 3);
        dos.writeShort(protocolDescriptor);
        dos.writeShort(messageSize);
        dos.writeByte(messageType);
        dos.write(messageData, 0, messageData.length);
    }
}
