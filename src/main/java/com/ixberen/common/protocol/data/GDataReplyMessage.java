/*
 * Returns the result of a data-service request: version id, status, a gdataID string, the
 * transaction id being answered, a data string, an int named formerNodeHash, and a captcha token
 * and URL. Every string starts empty, so a new reply can be written before all its fields are set.
 * write and read share one order, with status before gdataID and gdataID before transactionID,
 * which differs from the declaration order.
 */
package com.ixberen.common.protocol.data;

import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.MessageHeader;
import com.ixberen.common.protocol.MessageTypes;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class GDataReplyMessage  extends MessageHeader implements Message{

	
	/**
	 * Starts at -1 rather than 0, and is written as is if never set.
	 */
	private int versionID = -1;
	private String transactionID ="";
	private int status;
	private String gdataID ="";
	private String data ="";
	private int formerNodeHash;
	private String captchToken = "";
	private String captchaURL = "";
	
	
	
	
	public GDataReplyMessage(){
		super();
		messageType=MessageTypes.GDATA_REQUEST_RESPONSE;
	}


	public int getFormerNodeHash() {
		return formerNodeHash;
	}


	public void setFormerNodeHash(int formerNodeHash) {
		this.formerNodeHash = formerNodeHash;
	}


	public String getData() {
		return data;
	}


	public void setData(String data) {
		this.data = data;
	}


	public void write(DataOutputStream dos) throws IOException {
		// Fixed at 3; the body fields are not counted.
		messageSize=(short)(3);
		dos.writeShort(protocolDescriptor);
		dos.writeShort(messageSize);	
		dos.writeByte(messageType);
		dos.writeInt(versionID);
		dos.writeInt(status);
		dos.writeUTF(gdataID);
		dos.writeUTF(transactionID);
		// data goes through writeUTF, so it is limited to 65535 encoded bytes. A longer reply
		// makes write throw partway through the message.
		dos.writeUTF(data);
		dos.writeInt(formerNodeHash);
		dos.writeUTF(captchToken);
		dos.writeUTF(captchaURL);
	}

	public void read(DataInputStream dis) throws IOException {
		protocolDescriptor= dis.readShort();
		messageSize = dis.readShort();
		messageType= dis.readByte();
		versionID=dis.readInt();
		status=dis.readInt();
		gdataID=dis.readUTF();
		transactionID=dis.readUTF();
		data=dis.readUTF();
		formerNodeHash=dis.readInt();
		captchToken =  dis.readUTF();
		captchaURL = dis.readUTF();
	}

	public int getVersionID() {
		return versionID;
	}

	public void setVersionID(int versionID) {
		this.versionID = versionID;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getTransactionID() {
		return transactionID;
	}

	public void setTransactionID(String transactionID) {
		this.transactionID = transactionID;
	}


	public String getGdataID() {
		return gdataID;
	}


	public void setGdataID(String gdataID) {
		this.gdataID = gdataID;
	}


	public String getCaptchToken() {
		return captchToken;
	}


	public void setCaptchToken(String captchToken) {
		this.captchToken = captchToken;
	}


	public String getCaptchaURL() {
		return captchaURL;
	}


	public void setCaptchaURL(String captchaURL) {
		this.captchaURL = captchaURL;
	}	
}
