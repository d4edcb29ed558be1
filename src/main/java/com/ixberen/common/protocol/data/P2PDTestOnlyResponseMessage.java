/*
 * Test-only answer written as header, transaction id and a four-byte result; read must mirror
 * write field for field.
 */
package com.ixberen.common.protocol.data;

import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.MessageHeader;
import com.ixberen.common.protocol.MessageTypes;
import com.ixberen.common.protocol.Routable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Answer of a reachability test (testOnly), type 37: canTransferDirectly is 1 when the peers reached each other directly.
 */
public class P2PDTestOnlyResponseMessage extends MessageHeader implements Message, Routable {

	/**
	 * Any int is stored and sent as given; 0 and other values are not rejected here.
	 */
	private int canTransferDirectly;

	public P2PDTestOnlyResponseMessage() {
		messageType = MessageTypes.P2P_DIRECT_TEST_ONLY_RESPONSE;
	}

	@Override
	public void write(DataOutputStream dos) throws IOException {
		messageSize = 3;
		dos.writeShort(protocolDescriptor);
		dos.writeShort(messageSize);
		dos.writeByte(messageType);
		// The transaction id identifies this answer, while the other test messages carry a
		// transferUID.
		dos.writeUTF(transactionID);
		// The result takes four bytes even though it holds a yes-or-no answer.
		dos.writeInt(canTransferDirectly);
	}

	@Override
	public void read(DataInputStream dis) throws IOException {
		protocolDescriptor = dis.readShort();
		messageSize = dis.readShort();
		messageType = dis.readByte();
		transactionID = dis.readUTF();
		canTransferDirectly = dis.readInt();
	}

	public int getCanTransferDirectly() {
		return canTransferDirectly;
	}

	public void setCanTransferDirectly(int canTransferDirectly) {
		this.canTransferDirectly = canTransferDirectly;
	}

}
