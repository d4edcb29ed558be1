/*
 * Base protocol message holding a protocol descriptor, routing ids, a message type and a raw
 * payload. Whole messages go to and from bytes through Java object serialization, and deserialize
 * limits which classes the incoming stream may resolve. getMessageCompatVersion maps the
 * descriptor to a version number through TO_MESSAGE_VERSION. toString builds a readable dump by
 * calling, through reflection, every getter the runtime class itself declares.
 */
package com.ixberen.common.protocol;

import com.ixberen.client.api.Peer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.lang.reflect.Method;

public class MessageHeader implements Message, Serializable {

	/**
	 * New headers start on protocol 1 unless a caller sets another descriptor.
	 */
	public short protocolDescriptor = PROTOCOL1_DESCRIPTOR;

	public static final short PROTOCOL1_DESCRIPTOR = 0x455F;

	public static final short PROTOCOL2_DESCRIPTOR = 0x555F;

	public static final short PROTOCOL3_DESCRIPTOR = 0x565F;

	public static final short PROTOCOL4_DESCRIPTOR = 0x575F;

	public static final short PROTOCOL5_DESCRIPTOR = 0x585F;

	public int messageSize;

	public byte messageType;

	/**
	 * Starts empty rather than null, so getTransactionID is non-null until a caller sets null.
	 */
	protected String transactionID = "";

	private int destinationClientId;

	private int originId;

	public byte[] messageData;

	private int destinationType;

	@Override
	public int getMessageLength() {
		return 0;
	}

	@Override
	public String getTransactionID() {
		return transactionID;
	}

	@Override
	public void setTransactionID(String transactionID) {
		this.transactionID = transactionID;
	}

	public int getDestinationId() {
		return destinationClientId;
	}

	public void setDestinationId(int destinationClientId) {
		this.destinationClientId = destinationClientId;
	}

	public int getOriginId() {
		return originId;
	}

	public void setOriginId(int originId) {
		this.originId = originId;
	}

	@Override
	public int getMessageCompatVersion() {
		return TO_MESSAGE_VERSION(protocolDescriptor);
	}

	public int getDestinationType() {
		return destinationType;
	}

	public void setDestinationType(int destinationType) {
		this.destinationType = destinationType;
	}

	public static int TO_MESSAGE_VERSION(short protocolDescriptor) {
		// Compares against each known descriptor in turn, e.g. 0x555F gives 2; a descriptor with
		// no branch here gives -1.
		return protocolDescriptor == PROTOCOL1_DESCRIPTOR ? 1
				: protocolDescriptor == PROTOCOL2_DESCRIPTOR ? 2
						: protocolDescriptor == PROTOCOL3_DESCRIPTOR ? 3
								: protocolDescriptor == PROTOCOL5_DESCRIPTOR ? 5
										: -1;

	}

	@Override
	public byte getMessageType() {
		return messageType;
	}

	@Override
	public String getMessageName() {
		Class cls = getClass();
		// Drops the package name and its dot, e.g. com.ixberen.common.protocol.MessageHeader
		// becomes MessageHeader.
		String clsName = cls.getName().substring(
				cls.getPackage().getName().length() + 1);

		return clsName;
	}

	public byte[] serialize() throws IOException {
		return serialize(this);
	}

	public static byte[] serialize(Message message) throws IOException {
		ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(byteArray);
		out.writeObject(message);
		// Closing the object stream flushes its buffered data into byteArray, so toByteArray below
		// returns the complete stream.
		out.close();
		byteArray.flush();
		byteArray.close();

		return byteArray.toByteArray();
	}

	public static Message deserialize(byte[] content) throws Exception {
		ByteArrayInputStream byteArray = new ByteArrayInputStream(content);
		// Only the protocol's own classes and the types their fields hold are read, so the
		// bytes can't name any other serializable class.
		ObjectInputStream in = new ObjectInputStream(byteArray) {
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				// Strips leading array brackets and the object-array L, e.g. "[Ljava.lang.String;"
				// becomes "java.lang.String;"; a primitive array such as "[B" leaves one letter
				// and passes the length check.
				String name = desc.getName().replaceFirst("^\\[+L?", "");
				if (name.length() > 1 && !name.startsWith("com.ixberen.") && !name.startsWith("java.lang.")
						&& !name.equals("java.util.Vector")) {
					throw new InvalidClassException(desc.getName(), "not a protocol class");
				}
				return super.resolveClass(desc);
			}
		};
		// A stream whose top object is not a Message fails here with ClassCastException.
		Message m = (Message) in.readObject();
		in.close();
		return m;
	}

	public int getMessageSize() {
		return 0;
	}
	
	// Lists the value of every declared getter through reflection.
	public String toString()
	{
		Class cls = getClass();
		String sep = "--";
		String clsName = cls.getName().substring(
				cls.getPackage().getName().length() + 1);

		
		StringBuffer result = new StringBuffer("MSG:" + clsName + sep);
		// Only methods declared on the runtime class are listed, not inherited ones, in no set
		// order.
		Method[] methods = cls.getDeclaredMethods();
		String key = "";
		Object value = "";
		
		
		String line = "";
		
		for (int i=0; i<methods.length; i++)
		{
			if (methods[i].getName().startsWith("get"))
			{
				// Drops the "get" prefix, so getOriginId gives the key OriginId.
				key = methods[i].getName().substring(3,methods[i].getName().length());
				Class returnType = methods[i].getReturnType();
				try {
					value = methods[i].invoke(this);
			
					// Produces entries like "OriginId:7:int--".
					line = key +":" + value + ":" + returnType + sep;


				} catch (Exception e) {
					Peer.log("MessageHeader::toString(): "+e.getMessage());
				} 
				
				result.append(line);
			}	
		}
		
		return result.toString();
	}

	public void read(DataInputStream in) throws IOException {

	}

	public void write(DataOutputStream out) throws IOException {

	}

	@Override
	public boolean supportsC2dm() {
		return false;
	}

}
