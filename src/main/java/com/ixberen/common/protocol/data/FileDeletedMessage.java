package com.ixberen.common.protocol.data;

import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.MessageHeader;
import com.ixberen.common.protocol.MessageTypes;

/**
 * A message containing information about a file that was
 * deleted
 *
 */
public class FileDeletedMessage extends MessageHeader implements Message {
    /**
     * Both are 4-byte ints on the wire, so fileSize cannot exceed 2147483647.
     */
    private int localID;
    private int fileSize;

    /**
     * There is no no-arg constructor. To read a message, construct one with any values and let
     * read overwrite them.
     */
    public FileDeletedMessage ( int localID, int fileSize )
    {
	super();

        this.messageType = MessageTypes.FILE_DELETED;
        this.localID = localID;
        this.fileSize = fileSize;
    }

    /**
     * Set the ID of the file we are referring to in
     * this message.
     *
     * @param localID         new local ID
     */
    public void setLocalID ( int localID )
    {
        this.localID = localID;
    }

    /**
     * Set the size of the file referred in this message.
     *
     * @param fileSize         the size of the file
     */
    public void setFileSize ( int fileSize )
    {
        this.fileSize = fileSize;
    }

    /**
     * Return the local ID of the file.
     * 
     * @return        local ID of the file
     */
    public int getLocalID() { return localID; }

    /**
     * Return the file size
     * 
     * @return        size of the file
     */
    public int getFileSize() { return fileSize; }

    /**
     * Write this message into a java.io.DataOutputStream
     * 
     * @param dos        a data output stream
     * @exception java.io.IOException        IO exception is thrown if cannot write
     */
    public void write ( java.io.DataOutputStream dos )
    throws java.io.IOException
    {
	java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
	java.io.DataOutputStream localDos = new java.io.DataOutputStream(baos);	

	localDos.writeInt(localID);
	localDos.writeInt(fileSize);

	localDos.close();
	baos.close();
	// The body is always 8 bytes, so messageSize is always 11.
	messageData = baos.toByteArray();
	messageSize = (short) ( messageData.length + 3 );
	dos.writeShort(protocolDescriptor);
	dos.writeShort(messageSize);
	dos.writeByte(messageType);
	dos.write ( messageData, 0, messageData.length );
    }

    /**
     * Read a file deleted message from a data input stream
     * 
     * @param dis        a data input stream
     * @exception java.io.IOException        is thrown if data cannot be read
     */
    public void read (  java.io.DataInputStream dis )
    throws java.io.IOException
    {
	// The fields must come back in the order write emitted them: header, then localID, then
	// fileSize.
	protocolDescriptor = dis.readShort();
        messageSize = dis.readShort();
        messageType = dis.readByte();
        localID = dis.readInt();
        fileSize = dis.readInt();
    }

    /**
     * Return a String representation of this message
     * 
     * @return        a string representation of this message
     */
    public String toString()
    {
        // Example output: localID 7 and fileSize 512 after a write, with descriptor 1, give
        // "*FileDeletedMessage 1--11--4--7--512 *".
        StringBuffer result = new StringBuffer("*FileDeletedMessage ");
        result.append(protocolDescriptor);
        result.append("--");
        result.append(messageSize);
        result.append("--");
        result.append(messageType);
        result.append("--");
        result.append(localID);
        result.append("--");
        result.append(fileSize);
        result.append(" *");

        return result.toString();
    }

}
