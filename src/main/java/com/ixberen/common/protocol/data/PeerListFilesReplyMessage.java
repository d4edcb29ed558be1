/*
 * Reply carrying a peer's file listing and optional binary attachments. write sends the header,
 * transaction ID, status, a P2P flag, port and address. It then sends the listing as a
 * length-prefixed UTF-8 block, followed by a count and that many length-prefixed extraData
 * entries. Blocks go out through writeDataToStream in slices of at most 8192 bytes, and read
 * rebuilds them with readBlock. getMessageLength predicts the byte count of this layout and also
 * runs write into memory to log the real count. connectionPort is kept locally and never sent.
 */
package com.ixberen.common.protocol.data;

import com.ixberen.client.api.Peer;
import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.MessageHeader;
import com.ixberen.common.protocol.MessageTypes;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

public class PeerListFilesReplyMessage extends MessageHeader implements Message{

	/**
	 * Slice size for writing blocks. It also caps the first buffer readBlock allocates, so a large
	 * declared length is not allocated all at once.
	 */
	private static final int DEFAUL_BUFFER_SIZE = 8192;

	public static final byte OK = 0;
	public static final byte ERROR = 1;

	/**
	 * A null list is sent as length 0, and a received length of 0 comes back as null, so an empty
	 * string does not survive a round trip.
	 */
	private String list = null;
	/**
	 * Refilled by each write with the UTF-8 bytes of list, or set to an empty array when list is
	 * null.
	 */
	private byte[] listInBytes;
	
	private String transactionID;
	private Vector<byte[]> extraData;
	private int status;
	private int connectionPort = 0;
	private boolean isP2PConnection;
	
	private int port = 0;
	private String address = "";

	
	
	public PeerListFilesReplyMessage() {
		messageType = MessageTypes.PEER_LIST_FILES_REPLY;
	}

	
	// Computes the serialized size; the size actually produced by write() is logged for comparison.
	@Override
	public int getMessageLength() {
		// Example: transaction ID "ab" gives 2+2+5 = 9. Add 4 for status and 8 for the flag and
		// port, 2 for address "", 4 for the list length, 1 for list "x", 4 for the count and 4+3
		// for one 3-byte entry, totalling 39.
		int length = 0;
		try{
			// The 2 is the writeUTF length prefix, and the 5 matches the header's two shorts and
			// one byte. Without UTF-8 support, the platform default charset is used instead.
			length +=transactionID.getBytes("UTF-8").length+2+5;
		}catch(UnsupportedEncodingException e){
			length +=transactionID.getBytes().length+2+5;
		}
		length += 4;
		length += 4+4;
		try{
			length +=address.getBytes("UTF-8").length+2;
		}catch(UnsupportedEncodingException e){
			length +=address.getBytes().length+2;
		}
		length += 4;
		if(list!=null){
			try{
				length +=list.getBytes("UTF-8").length;
			}catch(UnsupportedEncodingException e){
				length +=list.getBytes().length;
			} 
		}
		length += 4;
		if(extraData != null){
			for(byte[] d: extraData){
				length += 4;
				if(d != null && d.length > 0)
					length += d.length;
			}
		}
		
		Peer.log("Calculated length: "+length);
		
		// Because write runs here, this call also resets messageSize to 3 and refreshes
		// listInBytes. An IOException is only printed, and the computed length is still returned.
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		try {
			write(new DataOutputStream(buffer));
			buffer.flush();
			Peer.log("Generated length: "+buffer.toByteArray().length);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
		return length;
	}

	@Override
	public void write(DataOutputStream dos) throws IOException {

		messageSize = 3;
		dos.writeShort(protocolDescriptor);
		dos.writeShort(messageSize);
		dos.writeByte(messageType);
		dos.writeUTF(transactionID);
		dos.writeInt(status);
		dos.writeInt(isP2PConnection?1:0);
		dos.writeInt(port);
		dos.writeUTF(address);
		
		// The listing is encoded with getBytes and prefixed with an int byte count rather than
		// sent with writeUTF, so it is not limited to 65535 bytes.
		if(list != null){
			listInBytes = list.getBytes("UTF-8");

			dos.writeInt(listInBytes.length);
			writeDataToStream(listInBytes,dos);
		}
		else{
			listInBytes = new byte[0];
			dos.writeInt(0);
		}
		

		// A null vector is sent as count 0 and read back as an empty vector, not as null.
		if(extraData == null){
			dos.writeInt(0);
		}else{
			dos.writeInt(extraData.size());
			Peer.log("pfileList.length "+extraData.size());
			for(byte[] d:extraData){
				// Null and empty entries both go out as length 0, so later entries keep their
				// index.
				if(d == null || d.length == 0){
					Peer.log("Writing extradata: nothing ");
					dos.writeInt(0);
				}
				else{
					Peer.log("Writing extradata: "+d.length);
					dos.writeInt(d.length);
					writeDataToStream(d,dos);	
				}
				
			}

		}
		
		
	}
	
	@Override
	public void read(DataInputStream dis) throws IOException {
		
		byte[] result;
		protocolDescriptor = dis.readShort();
		messageSize = dis.readShort();
		messageType = dis.readByte();
		this.transactionID = dis.readUTF();
		this.status = dis.readInt();
		this.isP2PConnection = dis.readInt()==1?true:false;
		port = dis.readInt();
		address = dis.readUTF();
		
		int length = dis.readInt();
		if(length>0){
			result = readBlock(dis,length);
			list = new String(result, "UTF-8");
		}else
			list = null;

		// Each received entry of length 0 is stored as null, so an empty array that was written
		// comes back as null at the same index.
		int nl = dis.readInt();
		
		extraData = new Vector<byte[]>();
		for(int i = 0; i < nl;i++){
			int el = dis.readInt();
			if(el > 0){
				Peer.log("PeerListFilesReplyMessage: extraDataItemLength: "+el);
				result = readBlock(dis,el);
				extraData.add(result);	
			}else
				extraData.add(null);
			
		}
	}

	/**
	 * Writes all of in as consecutive slices of at most 8192 bytes. A 20000-byte array goes out as
	 * 8192, 8192 and 3616; an empty array writes nothing.
	 */
	private void writeDataToStream(byte[] in, DataOutputStream dos) throws IOException{
		
		int bSize;
		if(in.length<DEFAUL_BUFFER_SIZE)
			bSize = in.length;
		else 
			bSize = DEFAUL_BUFFER_SIZE;
		
		int total = 0;
		int length = bSize;
		
		Peer.log("PeerListFilesReplyMessage:writeDataToStream() -----------------------------------");
		
		while (total < in.length){
			dos.write(in, total, length);
			total += length;
			Peer.log("PeerListFilesReplyMessage:writeDataToStream() wrote "+total+ " of "+in.length);
			length = Math.min(in.length - total,bSize);
		}
		
		
	}
	
	/**
	 * Reads exactly length bytes, looping because InputStream.read may return fewer bytes than
	 * asked. If the stream ends first, it throws EOFException rather than returning a short block;
	 * a 10000-byte block needs at least two reads through the 8192-byte chunk.
	 */
	private byte[] readBlock(InputStream in, int length) throws IOException{
		ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.min(length, DEFAUL_BUFFER_SIZE));
		byte[] chunk = new byte[Math.min(length, DEFAUL_BUFFER_SIZE)];
		int remaining = length;
		while (remaining > 0){
			int read = in.read(chunk, 0, Math.min(remaining, chunk.length));
			if(read == -1)
				throw new EOFException();
			buffer.write(chunk, 0, read);
			remaining -= read;
		}
		return buffer.toByteArray();
	}
	
	private void readDataFromStream(InputStream in, byte[] out) throws IOException{
		
		int bSize;
		if(out.length<DEFAUL_BUFFER_SIZE)
			bSize = out.length;
		else 
			bSize = DEFAUL_BUFFER_SIZE;
		
		int read = 0;
		int total = 0;
		int length = bSize;
		
		Peer.log("PeerListFilesReplyMessage:readDataFromStream() -----------------------------------");
		while ( ( read = in.read(out, total, length)) != -1) {
			total += read; 	
			
			Peer.log("PeerListFilesReplyMessage:readDataFromStream() read "+total+ " of "+out.length);
			
			if(total == out.length)
				break;
			
			length = Math.min(out.length - total,bSize);
			
		}
		
		
	}
	
	
	public String getFileList() {
		return list;
	}

	public void setFileList(String fileList) {
		this.list = fileList;
	}
	
	

	@Override
	public String getTransactionID() {
		return transactionID;
	}

	@Override
	public void setTransactionID(String transactionID) {
		this.transactionID = transactionID;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getConnectionPort() {
		return connectionPort;
	}

	public void setConnectionPort(int connectionPort) {
		this.connectionPort = connectionPort;
	}

	public boolean isP2PConnection() {
		return isP2PConnection;
	}

	public void setP2PConnection(boolean isP2PConnection) {
		this.isP2PConnection = isP2PConnection;
	}

	public void setExtraData(Vector<byte[]> extraData) {
		this.extraData = extraData;
	}

	public Vector<byte[]> getExtraData() {
		return extraData;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}
	
	public String getAddress() {
		return address;
	}
	
	public void setAddress(String address) {
		this.address = address;
	}
}
