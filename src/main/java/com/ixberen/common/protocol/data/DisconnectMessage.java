/*
 * Tells a peer to disconnect, giving a numeric reason code and a text description, and also
 * implements Routable. write emits the header, the code and the text, and read takes them back in
 * that order.
 */
package com.ixberen.common.protocol.data;

import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.MessageHeader;
import com.ixberen.common.protocol.MessageTypes;
import com.ixberen.common.protocol.Routable;

/**
 * A disconnect message carrying a reason code and
 * a reason description.
 *
 */
public class DisconnectMessage extends MessageHeader implements Message, Routable
{
	/**
	 * Both fields have defaults, so a fresh instance writes 0 and "none" without any setter call.
	 * The fields are package-visible, not private.
	 */
	int reasonCode = 0;
	String reasonDesc = "none";

	public DisconnectMessage()
	{
		super();
		messageType = MessageTypes.DISCONNECT_CLIENT;
	}

	public void write ( java.io.DataOutputStream dos )
	throws java.io.IOException
	{
		messageSize = 3; 
		dos.writeShort(protocolDescriptor);
		dos.writeShort(messageSize);
		dos.writeByte(messageType);	
		dos.writeInt ( reasonCode );
		// A null reasonDesc set through the setter makes writeUTF throw NullPointerException.
		dos.writeUTF (reasonDesc);
	}
	
	public void read ( java.io.DataInputStream dis )
	throws java.io.IOException
	{
		 protocolDescriptor = dis.readShort();
	     messageSize = dis.readShort();
	     messageType = dis.readByte();
	     reasonCode = dis.readInt();
	     reasonDesc = dis.readUTF(); 
	}

	public int getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(int reasonCode) {
		this.reasonCode = reasonCode;
	}

	public String getReasonDesc() {
		return reasonDesc;
	}

	public void setReasonDesc(String reasonDesc) {
		this.reasonDesc = reasonDesc;
	}
}
