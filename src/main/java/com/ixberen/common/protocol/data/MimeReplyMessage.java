/*
 * Encodes and decodes a MIME reply frame: header, then a JSON string and a transaction id string.
 * write sends header and both strings straight to the stream, and read takes them back in the same
 * order. toString shows only the header values.
 */
package com.ixberen.common.protocol.data;

import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.MessageHeader;
import com.ixberen.common.protocol.MessageTypes;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class MimeReplyMessage extends MessageHeader implements Message {
    private String jsonMimes;
    private String transactionID;

    public MimeReplyMessage() {
        messageType = MessageTypes.MIME_RESPONSE;
    }

    @Override
    public void write(DataOutputStream dos) throws IOException {
        // The size field is the constant 3 here and is not derived from the strings written after
        // the header.
        messageSize = (short) 3;
        dos.writeShort(protocolDescriptor);
        dos.writeShort(messageSize);
        dos.writeByte(messageType);
        // jsonMimes and transactionID must both be non-null before write. Each must also encode to
        // at most 65535 bytes in modified UTF-8, or writeUTF throws.
        dos.writeUTF(jsonMimes);
        dos.writeUTF(transactionID);
    }

    @Override
    public void read(DataInputStream dis) throws IOException {
        protocolDescriptor = dis.readShort();
        messageSize = dis.readShort();
        messageType = dis.readByte();
        jsonMimes = dis.readUTF();
        transactionID = dis.readUTF();
    }

    @Override
    public String toString() {
        // The output is descriptor, size and type joined by "--" inside the label. For example,
        // descriptor 2, size 3 and type 9 give "*HelloClientMessage 2--3--9 *".
        StringBuffer result = new StringBuffer("*HelloClientMessage ");
        result.append(protocolDescriptor);
        result.append("--");
        result.append(messageSize);
        result.append("--");
        result.append(messageType);
        result.append(" *");
        return result.toString();
    }

    public String getJsonMimes() {
        return jsonMimes;
    }

    public void setJsonMimes(String jsonMimes) {
        this.jsonMimes = jsonMimes;
    }

    @Override
    public String getTransactionID() {
        return transactionID;
    }

    @Override
    public void setTransactionID(String transactionID) {
        this.transactionID = transactionID;
    }
}
