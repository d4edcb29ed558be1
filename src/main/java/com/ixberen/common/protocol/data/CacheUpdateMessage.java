/*
 * Cache-invalidation message that carries an operation code and a list of node hash codes. The
 * list is kept as a JSON array string so it travels as one UTF field: setNodeHashCode builds that
 * string and getNodeHashCode parses it back. write and read move only the operation and the
 * string, so systemUserID stays on the sending side.
 */
package com.ixberen.common.protocol.data;

import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.MessageHeader;
import com.ixberen.common.protocol.MessageTypes;
import com.ixberen.common.protocol.Routable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;

public class CacheUpdateMessage extends MessageHeader implements Message, Routable {
	
	public static final int INVALIDADE_ALL = 0xA;
	public static final int INVALIDADE = 0xB;
	
	private int operationType;
	private String nodeHashCodesJAString;
	private int systemUserID;
	
	
	/**
	 * Sending-side constructor that sets the type and marks the message BROADCAST. The no-arg
	 * constructor sets neither and leaves both for read to fill in.
	 */
	public CacheUpdateMessage(int systemUserId) {
		this.messageType = MessageTypes.CACHE_UPDATE_MESSAGE;
		this.systemUserID = systemUserId;
		setDestinationType(Routable.BROADCAST);
	}

	public CacheUpdateMessage() {
		
	}

	public void write(DataOutputStream dos) throws IOException {		
		this.messageSize = 3;
		dos.writeShort(this.protocolDescriptor);
		dos.writeShort( this.messageSize );
		dos.writeByte( this.messageType );
		dos.writeInt(operationType);
		dos.writeUTF(nodeHashCodesJAString);
	}

	public void read(DataInputStream dis) throws IOException {
		this.protocolDescriptor = dis.readShort();
		this.messageSize = dis.readShort();
		this.messageType = dis.readByte();
		this.operationType = dis.readInt();
		this.nodeHashCodesJAString = dis.readUTF();
	}

	public int getOperationType() {
		return operationType;
	}

	public void setOperationType(int operationType) {
		this.operationType = operationType;
	}

	/**
	 * All or nothing: a malformed string or any element that is not an integer returns an empty
	 * array rather than a partial one. For example, "[3,7]" yields {3, 7}, while "[3,"x"]" yields
	 * {}.
	 */
	public int[] getNodeHashCode() {
		JSONArray nodeHashCodesJA;
		try {
			nodeHashCodesJA = new JSONArray(nodeHashCodesJAString);
		} catch (JSONException e1) {
			e1.printStackTrace();
			return new int[0];
		}

		int size = nodeHashCodesJA.length();

		final int[] values = new int[size];

		for (int i = 0; i < size; i++) {
			try {
				values[i] = nodeHashCodesJA.getInt(i);
			} catch (JSONException e) {
				e.printStackTrace();
				return new int[0];
			}
		}
		return values;
	}

	/**
	 * For example, {3, 7} becomes "[3,7]". This must be called before write, because the string
	 * starts null and writeUTF rejects null.
	 */
	public void setNodeHashCode(int nodeHashCode[]) {
		JSONArray nodeHashCodesJA = new JSONArray();
		
		for (int i = 0; i < nodeHashCode.length; i++) {
			nodeHashCodesJA.put(nodeHashCode[i]);
		}
		nodeHashCodesJAString = nodeHashCodesJA.toString();
	}

	public int getSystemUserId() {
		return systemUserID;
	}

	public void setSystemUserId(int systemUserId) {
		this.systemUserID = systemUserId;
	}

}
