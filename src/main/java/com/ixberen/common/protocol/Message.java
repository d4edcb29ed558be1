package com.ixberen.common.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

public interface Message extends Serializable
{
	/**
	 * @return - the message type
	 */
	byte getMessageType();

	/**
	 * @return - the message name
	 */
	String getMessageName();

	/**
	 * @return - the message length
	 */
	int getMessageLength();

	/**
	 * Messages travel through Java data streams, whose multi-byte primitives are big-endian.
	 */
	void read(DataInputStream dis) throws IOException;

	void write(DataOutputStream dos) throws IOException;

	String getTransactionID();

	void setTransactionID(String id);

	int getMessageCompatVersion();

	boolean supportsC2dm();
}
