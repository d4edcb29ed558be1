/*
 * Describes a resumable download: the remote file path, the local directory it goes to and its
 * length. getTransferSet wraps it in a paused, direction-1 FileTransferSet and registers that set
 * in the running peer's transferSets, keyed by transferenceID. encodeTransference and
 * decodeTransference convert it to and from JSON, using short keys from both
 * Transference.Attributes and this class's own Attributes.
 */
package com.ixberen.client.api;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadTransference extends Transference {
	
	private String remoteFile;
	private String downloadDirectory;
	private long length;
	
	/**
	 * Fixes the type to DOWNLOAD and enables resume before any field is set.
	 */
	public DownloadTransference() {
		super();
		super.setType(DOWNLOAD);
		super.resumeSupported = true;
	}

	@Override
	public FileTransferSet getTransferSet() throws ConnectionException {
		FileTransferSetImpl transferSet = null;
		
		Peer peer = Peer.getRunningInstance();
		transferSet = new FileTransferSetImpl(peer, peer.getSettings());			 
		transferSet.direction = 1;
		// The set starts paused, so creating it does not by itself start the transfer.
		transferSet.isPaused = true;
		
		try {
			transferSet.setDownloadTransference(this);
			transferSet.setTransferenceID(transferenceID);
			transferSet.transferSetUID = transactionID;
			
			// transferenceID must be non-null here, since longValue is called on it; a failure
			// becomes ConnectionException code 7.
			Peer.getRunningInstance().transferSets.put(transferenceID.longValue(), transferSet);
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new ConnectionException(e.getMessage(), 7);
		}		
		
		return transferSet;
	}
	
	/**
	 * Returns null if any value cannot be put into the JSON object.
	 */
	public static JSONObject encodeTransference(DownloadTransference t) {
		JSONObject obj;
		
		try {			
			obj = new JSONObject();
			obj.put(Transference.Attributes.CHECKSUM.getAttributeValue(), t.getChecksum());			
			obj.put(Attributes.REMOTE_FILE.getAttributeValue(), t.getRemoteFile());
			obj.put(Transference.Attributes.NODE_UID.getAttributeValue(), t.getNodeUID());
			obj.put(Transference.Attributes.TYPE.getAttributeValue(), t.getType());
			obj.put(Transference.Attributes.TRANSACTION_ID.getAttributeValue(), t.getTransactionID());
			obj.put(Attributes.DOWNLOAD_DIRECTORY.getAttributeValue(), t.getDownloadDirectory());
			obj.put(Transference.Attributes.TRANSFERENCE_ID.getAttributeValue(), t.getTransferenceID());
			obj.put(Attributes.IFILE_LENGTH.getAttributeValue(), t.length);
			
		} catch (JSONException e) {
			e.printStackTrace();
			obj = null;
		}

		return obj;
	}

	/**
	 * Every key is required; getString and getLong throw on a missing key, so any gap yields null
	 * rather than a partly filled object.
	 */
	public static DownloadTransference decodeTransference(JSONObject jsonObject) {
		DownloadTransference t;

		t = new DownloadTransference();
		try {
			t.setChecksum(jsonObject.getString(Transference.Attributes.CHECKSUM.getAttributeValue()));			
			t.setRemoteFile(jsonObject.getString(Attributes.REMOTE_FILE.getAttributeValue()));
			t.setNodeUID(jsonObject.getLong(Transference.Attributes.NODE_UID.getAttributeValue()));
			// The type read from JSON replaces the DOWNLOAD type set by the constructor.
			t.setType(jsonObject.getInt(Transference.Attributes.TYPE.getAttributeValue()));
			t.setTransactionID(jsonObject.getString(Transference.Attributes.TRANSACTION_ID.getAttributeValue()));
			t.setDownloadDirectory(jsonObject.getString(Attributes.DOWNLOAD_DIRECTORY.getAttributeValue()));
			t.setTransferenceID(jsonObject.getLong(Transference.Attributes.TRANSFERENCE_ID.getAttributeValue()));
			t.setLength(jsonObject.getLong(Attributes.IFILE_LENGTH.getAttributeValue()));
			
		} catch (JSONException e) {
			e.printStackTrace();
			t = null;
		}
		

		return t;
	}

	
	public String getRemoteFile() {
		return remoteFile;
	}

	public void setRemoteFile(String remoteFile) {
		this.remoteFile = remoteFile;
	}

	public String getDownloadDirectory() {
		return downloadDirectory;
	}

	public void setDownloadDirectory(String downloadDirectory) {
		this.downloadDirectory = downloadDirectory;
	}

	
	public long getLentgh() {
		return length;
	}

	public void setLength(long lentgh) {
		this.length = lentgh;
	}

	/**
	 * JSON key names for the fields that only downloads have.
	 */
	public enum Attributes {
		REMOTE_FILE("rf"),		
		DOWNLOAD_DIRECTORY("dd"),
		IFILE_LENGTH("il");
		
		private final String value;
		
		Attributes (String value){
	 		this.value = value;
		}

		public String getAttributeValue(){
			return value;
		}
		
	}
}
