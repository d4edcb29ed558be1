/*
 * Answers a redirection request with a host, a port and an SSL flag. The flag is kept as an int
 * both in the field and on the wire, and the boolean accessors convert it to and from 1 and 0.
 * write and read share one field order: header, host, port, flag.
 */
package com.ixberen.common.protocol.data;

import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.MessageHeader;
import com.ixberen.common.protocol.MessageTypes;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class RedirectionServerReplyMessage extends MessageHeader implements
		Message {

	private String host;
	private int port;
	/**
	 * Holds 1 for SSL and 0 otherwise when set through setSSL, but read stores any int it
	 * receives.
	 */
	private int isSSL;

	public RedirectionServerReplyMessage() {
		super();
		messageType = MessageTypes.REDIRECTION_SERVER_REPLY;
	}

	public void write(DataOutputStream dos) throws IOException {
		messageSize = 3;
		dos.writeShort(protocolDescriptor);
		dos.writeShort(messageSize);
		dos.writeByte(messageType);
		dos.writeUTF(host);
		dos.writeInt(port);
		// Port and flag each go out as full 4-byte big-endian ints, so port 8443 is sent as 00 00
		// 20 FB.
		dos.writeInt(isSSL);
	}

	public void read(DataInputStream dis) throws IOException {
		protocolDescriptor = dis.readShort();
		messageSize = (int) dis.readShort();
		messageType = dis.readByte();
		host = dis.readUTF();
		port = dis.readInt();
		isSSL = dis.readInt();
	}

	/**
	 * The SSL flag is not included in this text.
	 */
	public String toString() {
		StringBuffer result = new StringBuffer(
				"*Redirection Server Reaply Message ");
		result.append(protocolDescriptor);
		result.append("--");
		result.append(messageSize);
		result.append("--");
		result.append(messageType);
		result.append("--");
		result.append(host);
		result.append("--");
		result.append(port);
		result.append(" *");
		return result.toString();
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	/**
	 * Only exactly 1 counts as true; a received 2 or -1 reports false.
	 */
	public boolean isSSL() {
		return (isSSL == 1);
	}

	public void setSSL(boolean isSSL) {
		this.isSSL = (isSSL) ? (1) : (0);
	}

}
