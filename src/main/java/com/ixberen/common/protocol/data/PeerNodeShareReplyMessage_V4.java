package com.ixberen.common.protocol.data;

import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.MessageHeader;
import com.ixberen.common.protocol.MessageTypes;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Reply for a share. The wire layout is the header (short descriptor, short size, byte type), then
 * shareUID, status byte, transactionID, systemUserID int and sharesResult. read must consume the
 * fields in exactly this order.
 */
public class PeerNodeShareReplyMessage_V4 extends MessageHeader implements Message {

	
	private String shareUID = ""; // share from which this reply is	

	private byte status;
	
	private String transactionID;
	
	private int systemUserID;
	
	private String sharesResult = "";
	
	public PeerNodeShareReplyMessage_V4() {	
		messageType = MessageTypes.PEER_NODE_SHARE_REPLY;
		protocolDescriptor = 22367;
	}


	@Override
	public void write(DataOutputStream dos)
		throws IOException {
			
		// Always 3 whatever the body holds, so it does not count the bytes that follow.
		messageSize = 3;
	
		dos.writeShort(protocolDescriptor);
		dos.writeShort(messageSize);
		dos.writeByte(messageType);
		
		// writeUTF throws UTFDataFormatException when a string encodes to more than 65535 bytes.
		dos.writeUTF(shareUID);
		dos.writeByte(status);
		// transactionID has no default, so it must be set before write. writeUTF throws
		// NullPointerException on null.
		dos.writeUTF(transactionID);
		dos.writeInt(systemUserID);
		dos.writeUTF(sharesResult);
		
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
		
		shareUID = dis.readUTF();
		status = dis.readByte();
		transactionID = dis.readUTF();
		systemUserID = dis.readInt();
		
		sharesResult = dis.readUTF();
	}

	/**
	 * Gets the shareUID.
	 * @return Returns a String
	 */
	public String getShareUID() {
		return shareUID;
	}

	/**
	 * Sets the shareUID.
	 * @param shareUID The shareUID to set
	 */
	public void setShareUID(String shareUID) {
		this.shareUID = shareUID;
	}

	/**
	 * Gets the status.
	 * @return Returns a byte
	 */
	public byte getStatus() {
		return status;
	}

	/**
	 * Sets the status.
	 * @param status The status to set
	 */
	public void setStatus(byte status) {
		this.status = status;
	}

	/**
	 * @return Returns the transactionID.
	 */
	@Override
	public String getTransactionID() {
		return transactionID;
	}

	/**
	 * @param transactionID The transactionID to set.
	 */
	@Override
	public void setTransactionID(String transactionID) {
		this.transactionID = transactionID;
	}

	/**
	 * @return Returns the systemUserID.
	 */
	public int getSystemUserID__() {
		return systemUserID;
	}

	/**
	 * @param systemUserID The systemUserID to set.
	 */
	public void setSystemUserID__(int systemUserID) {
		this.systemUserID = systemUserID;
	}

	
	
	/**
	 * @return Returns the sharesResult.
	 */
	public String getSharesResult() {
		return sharesResult;
	}

	/**
	 * @param sharesResult The sharesResult to set.
	 */
	public void setSharesResult(String sharesResult) {
		this.sharesResult = sharesResult;
	}
}
