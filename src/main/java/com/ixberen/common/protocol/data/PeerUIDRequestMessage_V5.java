package com.ixberen.common.protocol.data;

import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.MessageHeader;
import com.ixberen.common.protocol.MessageTypes;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Same type 104 with descriptor 22623. After the V2 fields it sends login, password,
 * HostIdentifier, socialUserID, socialProvider and socialAccessToken, in that order.
 */
public class PeerUIDRequestMessage_V5 extends MessageHeader implements Message {
	
	private int userID;
	/**
	 * The only string without a default. It must be set before write, or writeUTF throws
	 * NullPointerException.
	 */
	private String internalIP;
	private String computerName = "";
	private String fsCode = "";
	private String platformData = "";
	private String login = "";
	private String password = "";
	/**
	 * No accessor here. It is sent as "" unless read has filled it.
	 */
	private String HostIdentifier = "";
	
	private String socialUserID = "";// user id on the social network
    private String socialProvider = "";//name of the social network
    private String socialAccessToken = "";
	
	public PeerUIDRequestMessage_V5() {
		messageType = MessageTypes.PEERUID_REQUEST;
		protocolDescriptor = 22623;
	}

	/**
	 * @return Returns the login.
	 */
	public String getLogin() {
		return login;
	}
	/**
	 * @param login The login to set.
	 */
	public void setLogin(String login) {
		this.login = login;
	}
	/**
	 * @return Returns the password.
	 */
	public String getPassword() {
		return password;
	}
	/**
	 * @param password The password to set.
	 */
	public void setPassword(String password) {
		this.password = password;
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
		dos.writeUTF(login);
		dos.writeUTF(password);
		// Each of these strings costs at least 2 bytes for its length prefix, even when empty.
		dos.writeUTF(HostIdentifier);
		dos.writeUTF(socialUserID);
		dos.writeUTF(socialProvider);
		dos.writeUTF(socialAccessToken);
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
		login = dis.readUTF();
		password = dis.readUTF();
		HostIdentifier = dis.readUTF();
		socialUserID = dis.readUTF();
        socialProvider = dis.readUTF();
        // Last read, mirroring write. Any new field must be added at the same position in both
        // methods.
        socialAccessToken = dis.readUTF();
	}


	/**
	 * Debugging methods
	 * @return
	 */
	@Override
	public String toString() {
		// Prints only header values. login, password and the social fields never appear in this
		// output.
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
	
	public String getSocialUserID() {
        
        // Maps the empty default to null for callers, while the field itself stays "" so write
        // sends an empty string. If the field is null, equals throws NullPointerException here.
        return (socialUserID.equals("")?null:socialUserID);
    }

    /**
     * Passing null makes both write and getSocialUserID throw NullPointerException.
     */
    public void setSocialUserID(String socialUserID) {
        this.socialUserID = socialUserID;
    }

    /**
     * 
     * @return name of the social network
     */
    public String getSocialProvider() {
        return socialProvider;
    }

    /**
     * @param socialProvider
     *           name of the social network
     */
    public void setSocialProvider(String socialProvider) {
        this.socialProvider = socialProvider;
    }
    
    public String getSocialAccessToken() {
        return socialAccessToken;
    }

    public void setSocialAccessToken(String socialAccessToken) {
        this.socialAccessToken = socialAccessToken;
    }
}
