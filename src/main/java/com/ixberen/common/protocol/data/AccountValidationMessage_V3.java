/*
 * Account validation request in the layout that carries a platform code: an int platform comes
 * before the same login, version, password and length-prefixed hash fields, under protocol
 * descriptor 22111. write builds the payload in a buffer, then emits header plus payload, and read
 * mirrors it field for field, so both must change together.
 */
package com.ixberen.common.protocol.data;

import com.ixberen.client.api.os.Platform;
import com.ixberen.common.protocol.Block2;
import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.MessageHeader;
import com.ixberen.common.protocol.MessageTypes;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.UnknownHostException;

public class AccountValidationMessage_V3 extends MessageHeader implements
		Message {

	private String login;

	private byte[] md5Hash;

	private static final long serialVersionUID = 5792149993414962546L;

	private final int unknown;

	private String middleclientVersion;

	private String cleanPass;
	
	private int platform;	

	public int getPlatform() {
		return platform;
	}

	public void setPlatform(int platform) {
		this.platform = platform;
	}

	public AccountValidationMessage_V3() throws UnknownHostException {
		super();
		unknown = 0;
		// Defaults to the value reported by Platform.getOSPlatform(), so senders need not set it,
		// and setPlatform overrides it.
		platform = Platform.getOSPlatform();
		this.messageType = MessageTypes.ACCOUNT_VALIDATION;
		// Written as the first header short. Because of the leading platform int, every later
		// field sits four bytes further on than in the layout without it.
		protocolDescriptor = 22111;
	}

	public void setLogin(String username) {
		this.login = username;
	}

	public void setMd5Hash(byte[] hash) {
		this.md5Hash = hash;
	}

	public String getLogin() {
		return login;
	}

	public byte[] getMd5Hash() {
		return md5Hash;
	}

	public void write(DataOutputStream dos) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream localDos = new DataOutputStream(baos);

		localDos.writeInt(platform);
		localDos.writeUTF(login);
		localDos.writeUTF(middleclientVersion);
		// A null password is sent as "" and read back as null, so "" and null merge on a round
		// trip. login, version and md5Hash must be non-null or write throws NullPointerException.
		if (cleanPass == null) {
			localDos.writeUTF("");
		} else {
			localDos.writeUTF(cleanPass);
		}

		localDos.writeShort(md5Hash.length);
		localDos.write(md5Hash, 0, md5Hash.length);
		localDos.close();
		baos.close();
		messageData = baos.toByteArray();
		messageSize = 3;
		dos.writeShort(protocolDescriptor);
		dos.writeShort(messageSize);
		dos.writeByte(messageType);
		dos.write(messageData, 0, messageData.length);
	}

	public void read(DataInputStream dis) throws IOException {
		this.protocolDescriptor = dis.readShort();
		this.messageSize = dis.readShort();
		this.messageType = dis.readByte();

		this.platform = dis.readInt();
		
		this.login = dis.readUTF();
		this.middleclientVersion = dis.readUTF();
		this.cleanPass = dis.readUTF();
		if(cleanPass.equals("")){
			cleanPass = null;
		}
		Block2 md5 = new Block2();
		this.md5Hash = md5.read2(dis);
	}

	public String getMiddleclientVersion() {
		return middleclientVersion;
	}

	public void setMiddleclientVersion(String middleclientVersion) {
		this.middleclientVersion = middleclientVersion;
	}

	public String getCleanPass() {
		return cleanPass;
	}

	public void setCleanPass(String cleanPass) {
		this.cleanPass = cleanPass;
	}

}
