/*
 * Bundles a request to a remote data service: a version id, account user name and password, server
 * URL, transaction id, a free-text data string and a captcha answer and token. write sends the
 * shared header and then these fields in declaration order, and read restores them in the same
 * order. Only captchaAnswer and captchaToken start as empty strings. The other string fields must
 * be set before write, since writeUTF fails on null.
 */
package com.ixberen.common.protocol.data;

import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.MessageHeader;
import com.ixberen.common.protocol.MessageTypes;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class GDataMessage extends MessageHeader implements Message{

	
	private int 	versionID;
	private String 	googleUser;
	private String 	googlePass;	
	private String serverURL;
	private String transactionID;
	private String data;
	private String captchaAnswer= "";
	private String captchaToken= "";
	
	public GDataMessage(){
		super();
		messageType=MessageTypes.GDATA_REQUEST;
	}
	
	public String getServerURL() {
		return serverURL;
	}
	
	
	public String getCaptchaAnswer() {
		return captchaAnswer;
	}


	public void setCaptchaAnswer(String captchaAnswer) {
		this.captchaAnswer = captchaAnswer;
	}


	public String getCaptchaToken() {
		return captchaToken;
	}


	public void setCaptchaToken(String captchaToken) {
		this.captchaToken = captchaToken;
	}


	public void setServerURL(String serverURL) {
		this.serverURL = serverURL;
	}

	public String getData() {
		return data;
	}

	/**
	 * The argument, whatever its parameter name, becomes the data string that write sends after
	 * transactionID.
	 */
	public void setData(String comments) {
		this.data = comments;
	}


	public void write(DataOutputStream dos) throws IOException {
		// Fixed at 3; the eight fields after the type byte are not counted.
		messageSize=(short)(3);
		dos.writeShort(protocolDescriptor);
		dos.writeShort(messageSize);	
		dos.writeByte(messageType);
		dos.writeInt(versionID);
		dos.writeUTF(googleUser);
		dos.writeUTF(googlePass);
		dos.writeUTF(serverURL);
		
		dos.writeUTF(transactionID);
		// data goes through writeUTF, so its modified UTF-8 form is limited to 65535 bytes. Longer
		// text makes write throw before the captcha fields are sent.
		dos.writeUTF(data);
		dos.writeUTF(captchaAnswer);
		dos.writeUTF(captchaToken);
	}

	public void read(DataInputStream dis) throws IOException {
		protocolDescriptor= dis.readShort();
		messageSize = dis.readShort();
		messageType= dis.readByte();
		versionID=dis.readInt();
		googleUser=dis.readUTF();
		googlePass=dis.readUTF();
		serverURL=dis.readUTF();
		transactionID=dis.readUTF();
		data=dis.readUTF();
		captchaAnswer = dis.readUTF();
		captchaToken = dis.readUTF();
	}

	public int getVersionID() {
		return versionID;
	}

	public void setVersionID(int versionID) {
		this.versionID = versionID;
	}

	public String getGoogleUser() {
		return googleUser;
	}

	public void setGoogleUser(String googleUser) {
		this.googleUser = googleUser;
	}

	public String getGooglePass() {
		return googlePass;
	}

	public void setGooglePass(String googlePass) {
		this.googlePass = googlePass;
	}
	public String getTransactionID() {
		return transactionID;
	}
	public void setTransactionID(String transactionID) {
		this.transactionID = transactionID;
	}	
}
