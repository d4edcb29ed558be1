/*
 * Encodes and decodes a logout frame: the standard header followed by a single peerID int. write
 * sends the fields straight to the stream with no intermediate buffer. read takes the header and
 * peerID back in the same order.
 */
package com.ixberen.common.protocol.data;

import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.MessageHeader;
import com.ixberen.common.protocol.MessageTypes;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class LogoutMessage extends MessageHeader implements Message {
    private int peerID;

    public LogoutMessage() {
        messageType = MessageTypes.LOGOUT;
    }

    @Override
    public void write(DataOutputStream dos) throws IOException {
        // The size field is the constant 3, not derived from the body. The four-byte peerID
        // follows the type byte directly.
        messageSize = (short) 3;
        dos.writeShort(protocolDescriptor);
        dos.writeShort(messageSize);
        dos.writeByte(messageType);
        dos.writeInt(peerID);
    }

    @Override
    public void read(DataInputStream dis) throws IOException {
        protocolDescriptor = dis.readShort();
        messageSize = dis.readShort();
        messageType = dis.readByte();
        // peerID is the last value read, so the frame ends right after it.
        peerID = dis.readInt();
    }

    public int getPeerID() {
        return peerID;
    }

    public void setPeerID(int peerID) {
        this.peerID = peerID;
    }
}
