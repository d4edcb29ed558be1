/*
 * Reports a failed login with a one-byte error code after the shared header. The constants give
 * codes 1 to 5, while error starts at 0, which none of them uses. write and read handle the header
 * and then the code byte in the same order, so the receiver gets one of these codes or whatever
 * byte the sender set.
 */
package com.ixberen.common.protocol.data;

import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.MessageHeader;
import com.ixberen.common.protocol.MessageTypes;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class LoginErrorMessage  extends MessageHeader implements Message{
	public static final byte BAD_LOGIN=1;
	public static final byte BAD_CLIENT=2;
	public static final byte ALREADY_LOGGED_IN=3;
	public static final byte ACCOUNT_EXPIRED=4;
	public static final byte PEER_LIMIT_EXCEEDED=5;

	private  byte error;
	
	public LoginErrorMessage(){
		super();
		messageType=MessageTypes.LOGIN_ERROR;
	}
	/**
	 * @return the error
	 */
	public byte getError() {
		return error;
	}
	
	public void read(DataInputStream dis) throws IOException {
		protocolDescriptor= dis.readShort();
		messageSize = dis.readShort();
		messageType= dis.readByte();
		error=dis.readByte();			
	}

	public void write(DataOutputStream dos) throws IOException {
		// Fixed at 3; the error byte is not counted.
		messageSize=(short)(3);
		dos.writeShort(protocolDescriptor);
		dos.writeShort(messageSize);	
		dos.writeByte(messageType);
		dos.writeByte(error);
	}
	
	/**
	 * Labels each header value and the error code by name, separated by --.
	 */
	public String toString(){	
		StringBuffer result =  new StringBuffer();
		result.append("MSG:LoginErrorMessag--");
		result.append("startSignal:"+protocolDescriptor);
		result.append("--");
		result.append("messageSize:"+messageSize);		
		result.append("--");
		result.append("messageType:"+messageType);		
		result.append("--");
		result.append("error:"+error);		
		return result.toString();
		
	}
	
	/**
	 * @param error the error to set
	 */
	public void setError(byte error) {
		this.error = error;
	}	
	
}
