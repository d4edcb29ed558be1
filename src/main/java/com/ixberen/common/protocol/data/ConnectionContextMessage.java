/*
 * Holds the context of an established connection: login and user identifiers, download and upload
 * limits, quota and usage, naming fields, session data and the external IP. write sends these in
 * one fixed order after the header, and read consumes the identical order, so the two methods must
 * change together. Four string fields start as "none" while the other strings start null.
 */
package com.ixberen.common.protocol.data;

import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.MessageHeader;
import com.ixberen.common.protocol.MessageTypes;

public class ConnectionContextMessage extends MessageHeader implements Message
{
	private String loginString;
	private int userID;
	private int maxDownloads;
	private int maxUploads;
	private long quota;
	private long used;
	/**
	 * The "none" defaults let these four strings be written without being set. writeUTF throws
	 * NullPointerException on null, so loginString, sessionUID, extraMetadata, transferData and
	 * externalIP must be set before write.
	 */
	private String website="none";
	private String clientDomain = "none";
	private String systemName = "none";
	private String backupNamespace = "none";
    /**
     * authType is neither written nor read, so it never crosses the wire and keeps whatever value
     * this instance was given.
     */
    private String authType;
    private int peerUID;
    private String sessionUID;
    private int maxFileSize;
    private String extraMetadata;
    private String externalIP;
    private String transferData;
    
    
    /**
     * The constructor sets only the message type; all other fields keep their declared defaults
     * until the setters or read fill them.
     */
    public ConnectionContextMessage()
    {
        super();
        messageType = MessageTypes.CONNECTION_CONTEXT;
    }
    
    public String getExternalIP()
	{
		return this.externalIP;
	}
    
    public void setExternalIP(String externalIP)
	{
		this.externalIP = externalIP;
	}
	
	public String getClientDomain()
	{
		return clientDomain;
	}
	
	public void setClientDomain(String clientDomain )
	{
		this.clientDomain = clientDomain;
	}

	public String getSystemName()
	{
		return systemName;
	}
	
	public void setSystemName ( String systemName )
	{
		this.systemName = systemName;
	}

    public String getLoginString()
    {
        return loginString;
    }
    
    /**
     * The field order here mirrors write rather than declaration order: website comes right after
     * the login string, and peerUID right after userID. If the stream ends early, an EOFException
     * results.
     */
    public void read ( java.io.DataInputStream dis )
    throws java.io.IOException
    {        
        protocolDescriptor = dis.readShort();
        messageSize = dis.readShort();
        messageType = dis.readByte();
        loginString = dis.readUTF();
        website = dis.readUTF();
        userID = dis.readInt();
        peerUID = dis.readInt();
        maxDownloads = dis.readInt();
        maxUploads = dis.readInt();
        // quota and used are eight-byte longs, while the limits are four-byte ints.
        quota = dis.readLong();
        used = dis.readLong();
        clientDomain = dis.readUTF(); 
        systemName = dis.readUTF();
        backupNamespace = dis.readUTF();
        sessionUID = dis.readUTF();
        maxFileSize = dis.readInt();
        extraMetadata = dis.readUTF();
        transferData = dis.readUTF();
        externalIP = dis.readUTF();
    }

    public void write ( java.io.DataOutputStream dos )
    throws java.io.IOException
    {		
		messageSize = 3; 
		dos.writeShort(protocolDescriptor);
		dos.writeShort(messageSize);
		dos.writeByte(messageType);		
        // Each string uses writeUTF's two-byte length prefix. Any single value above 65535 encoded
        // bytes makes write fail with UTFDataFormatException, after the earlier fields are already
        // on the stream.
        dos.writeUTF(loginString);
        dos.writeUTF(website);
        dos.writeInt(userID);
        dos.writeInt(peerUID);
        dos.writeInt(maxDownloads);
        dos.writeInt(maxUploads);
        dos.writeLong(quota);
        dos.writeLong(used);
        dos.writeUTF(clientDomain);
        dos.writeUTF(systemName);
        dos.writeUTF(backupNamespace);
        dos.writeUTF(sessionUID);
        // maxFileSize is an int here, so it takes four bytes on the wire.
        dos.writeInt(maxFileSize);
        dos.writeUTF(extraMetadata);
        // transferData and externalIP close the record, so a new field must be appended at the
        // same place in read.
        dos.writeUTF ( transferData );
        dos.writeUTF ( externalIP );
    }

    public void setLoginString(String loginString)
    {
        this.loginString = loginString;
    }

    public int getMaxDownloads()
    {
        return maxDownloads;
    }

    public void setMaxDownloads(int maxDownloads)
    {
        this.maxDownloads = maxDownloads;
    }

    public int getMaxFileSize()
    {
        return maxFileSize;
    }

    public void setMaxFileSize(int maxFileSize)
    {
        this.maxFileSize = maxFileSize;
    }

    public int getMaxUploads()
    {
        return maxUploads;
    }

    public void setMaxUploads(int maxUploads)
    {
        this.maxUploads = maxUploads;
    }

    public long getQuota()
    {
        return quota;
    }

    public void setQuota(long quota)
    {
        this.quota = quota;
    }

    public int getUserID()
    {
        return userID;
    }

    public void setUserID(int userID)
    {
        this.userID = userID;
    }

    public long getUsed()
    {
        return used;
    }

    public void setUsed(long used)
    {
        this.used = used;
    }

    public String getWebsite()
    {
        return website;
    }

    public void setWebsite(String website)
    {
        this.website = website;
    }
    
    public String getBackupNamespace()
    {
    	return backupNamespace;
    }
    
    public void setBackupNamespace ( String backupNamespace )
    {
    	this.backupNamespace = backupNamespace;
    }

	public String getAuthType() {
		return authType;
	}

	public void setAuthType(String authType) {
		this.authType = authType;
	}

	public int getPeerUID() {
		return peerUID;
	}

	public void setPeerUID(int peerUID) {
		this.peerUID = peerUID;
	}

	public String getSessionUID() {
		return sessionUID;
	}

	public void setSessionUID(String sessionUID) {
		this.sessionUID = sessionUID;
	}

	public String getExtraMetadata() {
		return extraMetadata;
	}

	public void setExtraMetadata(String s3metadata) {
		this.extraMetadata = s3metadata;
	}

	public String getTransferData() {
		return transferData;
	}

	public void setTransferData(String transferData) {
		this.transferData = transferData;
	}
}
