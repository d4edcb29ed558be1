package com.ixberen.common.protocol.data;

import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.MessageHeader;
import com.ixberen.common.protocol.MessageTypes;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Same type 104 with descriptor 21855. The body is the PeerUIDRequestMessage body with
 * platformData appended last.
 */
public class PeerUIDRequestMessage_V2 extends MessageHeader implements Message {
	
	private int userID;
	private String internalIP;
	private String computerName = "";
	private String fsCode = "";
	/**
	 * No default, unlike computerName and fsCode. Both internalIP and platformData must be set
	 * before write, or writeUTF throws NullPointerException.
	 */
	private String platformData;
	
	public PeerUIDRequestMessage_V2() {
		messageType = MessageTypes.PEERUID_REQUEST;
		protocolDescriptor = 21855;
	}

	/**
	 * @return Returns the platformData.
	 */
	public String getPlatformData() {
		return platformData;
	}
	/**
	 * @param platformData The platformData to set.
	 */
	public void setPlatformData(String platformData) {
		this.platformData = platformData;
	}

	@Override
	public void write(DataOutputStream dos)
		throws IOException {
			
		// Fixed at 3 and not tied to the body length.
		messageSize = 3;
	
			
		dos.writeShort(protocolDescriptor);
		dos.writeShort(messageSize);
		dos.writeByte(messageType);
		dos.writeInt(userID);
		dos.writeUTF(internalIP);
		dos.writeUTF(computerName);
		dos.writeUTF(fsCode);
		dos.writeUTF(platformData);
	}


	/**
	 * Read object data from the stream
	 * @param dis
	 */
	@Override
	public void read(DataInputStream dis)
		throws IOException {	
		protocolDescriptor = dis.readShort();
		messageSize = dis.readShort();
		messageType = dis.readByte();
		userID = dis.readInt();
		internalIP = dis.readUTF();
		computerName = dis.readUTF();
		fsCode = dis.readUTF();
		platformData = dis.readUTF();
	}


	/**
	 * Debugging methods
	 * @return
	 */
	@Override
	public String toString() {
		// Uses the same label as PeerUIDRequestMessage, so in output the two differ only by the
		// descriptor value printed. No body field is shown.
		StringBuffer result = new StringBuffer("*PeerUIDRequestMessage ");
		result.append(protocolDescriptor);
		result.append("--");
		result.append(messageSize);
		result.append("--");
		result.append(messageType);
		result.append(" *");
		return result.toString();
	}

	/**
	 * @return Returns the computerName.
	 */
	public String getComputerName() {
		return computerName;
	}
	/**
	 * @param computerName The computerName to set.
	 */
	public void setComputerName(String computerName) {
		this.computerName = computerName;
	}

	/**
	 * @return Returns the internalIP.
	 */
	public String getInternalIP() {
		return internalIP;
	}
	/**
	 * @param internalIP The internalIP to set.
	 */
	public void setInternalIP(String internalIP) {
		this.internalIP = internalIP;
	}

    /**
     * @return Returns the userID.
     */
    public int getUserID() {
        return userID;
    }
    /**
     * @param userID The userID to set.
     */
    public void setUserID(int userID) {
        this.userID = userID;
    }

	
	/**
	 * @return Returns the fsCode.
	 */
	public String getFsCode() {
		return fsCode;
	}
	/**
	 * @param fsCode The fsCode to set.
	 */
	public void setFsCode(String fsCode) {
		this.fsCode = fsCode;
	}
}
