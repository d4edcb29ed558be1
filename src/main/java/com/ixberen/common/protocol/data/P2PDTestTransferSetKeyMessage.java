/*
 * Sends the key for a test transfer, paired with the transfer identifier it applies to. After the
 * short descriptor, short size and type byte, write emits the two strings in order and read takes
 * them back the same way.
 */
package com.ixberen.common.protocol.data;

import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.MessageHeader;
import com.ixberen.common.protocol.MessageTypes;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Message used to send key info of test p2p file transfer
 *
 */
public class P2PDTestTransferSetKeyMessage extends MessageHeader implements Message{

	
	
	private static final long serialVersionUID = 3520224499201413251L;
	private String transferUID;
	/**
	 * Defaults to "none", so write succeeds without setKey; transferUID has no default and must be
	 * set, since writeUTF rejects null.
	 */
	private String key = "none";
	
	
	/**
	 * Create a new message
	 */
	public P2PDTestTransferSetKeyMessage() {
		super();
		messageType = MessageTypes.P2P_DIRECT_TEST_SET_KEY;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see Message#write(java.io.DataOutputStream)
	 */
	@Override
	public void write(DataOutputStream dos) throws IOException {
		messageSize = 3;
		dos.writeShort(protocolDescriptor);
		dos.writeShort(messageSize);
		dos.writeByte(messageType);
		dos.writeUTF(transferUID);
		dos.writeUTF(key);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see Message#read(java.io.DataInputStream)
	 */
	@Override
	public void read(DataInputStream dis) throws IOException {
		protocolDescriptor = dis.readShort();
		messageSize = dis.readShort();
		messageType = dis.readByte();
		transferUID = dis.readUTF();
		// Replaces the default with the received value, which is "none" again when the sender
		// never called setKey.
		key = dis.readUTF();
	}

	
	public String getTransferUID() {
		return transferUID;
	}

	public void setTransferUID(String transferUID) {
		this.transferUID = transferUID;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

}
