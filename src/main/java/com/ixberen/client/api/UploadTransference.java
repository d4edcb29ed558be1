package com.ixberen.client.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * This class represents the UploadTransference
 *
 */
public class UploadTransference extends Transference {
	
	/**
	 *  The file being uploaded
	 */
	private String localFile;
	
	/**
	 *  This indicates the remote location (destination) of the file that is being uploaded 
	 */
	private String remoteLocation;
	
	/**
	 * This holds the stored name of the file
	 */
	private String storedName;
	
	/**
	 * This indicate the last time this file version was modified
	 */
	private long lastModified;
	
	/**
	 * Type 0 marks an upload in the stored list. Uploads can be resumed.
	 */
	public UploadTransference(){
		super.setType(UPLOAD);
		resumeSupported = true;
	}
	
	/**
	 * 
	 * Gets the local file being processed by this Transference
	 */
	public String getLocalFile() {
		return localFile;
	}

	/**
	 * Sets the local file being processed by this Transference
	 */
	public void setLocalFile(String localFile) {
		this.localFile = localFile;
	}

	/**
	 *
	 * Gets the remote location of the file of the upload.
	 * 
	 */
	public String getRemoteLocation() {
		return remoteLocation;
	}

	/**
	 * Sets the remote location of the file being uploaded.
	 * 
	 */
	public void setRemoteLocation(String location) {
		this.remoteLocation = location;
	}
	
	/**
	 * Gets the {@link FileTransferSet} of this {@link UploadTransference},
	 * paused, and registers it with the running {@link Peer}.
	 *  
	 */
	@Override
	public FileTransferSet getTransferSet() throws ConnectionException{
		Peer.log("UploadTransference::getTransferSet()");
		Peer peer = Peer.getRunningInstance();
		FileTransferSetImpl transferSet = new FileTransferSetImpl(peer, peer.getSettings());
		// Direction 0 matches the upload type. The set starts paused, so nothing is sent until it
		// is resumed.
		transferSet.direction = 0;
		transferSet.isPaused = true;
		transferSet.setTransferenceID(this.transferenceID);
		transferSet.setUploadTransference(this);
		
		// Registered under this transference ID.
		Peer.getRunningInstance().transferSets.put(this.transferenceID, transferSet);
		
		return transferSet;
	}
	
	/**
	 * Short keys used in the stored JSON entry. decodeTransference requires every key, so renaming
	 * one makes entries already saved unreadable. They share the object with
	 * Transference.Attributes, so the two key sets must not collide.
	 */
	public enum Attributes{
		REMOTE_LOCATION("rl"),
		LOCAL_FILE("lf"),
		STORED_NAME("sn"),
		LAST_MODIFIED("lm");
		
		private String value;
		
		private Attributes(String value) {
			this.value = value;
		}
		
		public String getAttributeValue(){
			return this.value;
		}
	}
	
	/**
	 * Returns null if any put fails.
	 */
	public static JSONObject encodeTransference(UploadTransference t){
		JSONObject obj = null;
		try {
			obj = new JSONObject();
			obj.put(Transference.Attributes.CHECKSUM.getAttributeValue(), t.getChecksum());
			obj.put(UploadTransference.Attributes.REMOTE_LOCATION.getAttributeValue(), t.getRemoteLocation());
			obj.put(Transference.Attributes.NODE_UID.getAttributeValue(), t.getNodeUID());
			obj.put(Transference.Attributes.TYPE.getAttributeValue(), t.getType());
			obj.put(Transference.Attributes.TRANSACTION_ID.getAttributeValue(), t.getTransactionID());
			obj.put(UploadTransference.Attributes.LOCAL_FILE.getAttributeValue(), t.getLocalFile());
			obj.put(Transference.Attributes.TRANSFERENCE_ID.getAttributeValue(), t.getTransferenceID());
			obj.put(Attributes.LAST_MODIFIED.getAttributeValue(), t.getLastModified());
			obj.put(Attributes.STORED_NAME.getAttributeValue(), t.getStoredName());
		} catch (JSONException e) {
			e.printStackTrace();
			obj = null;
		}
		
		return obj;
	}
	
	/**
	 * Every key is required. A missing or mistyped key gives null, and getUnfinished then drops
	 * the entry. The type is read back from the stored value and replaces the 0 set by the
	 * constructor.
	 */
	public static UploadTransference decodeTransference(JSONObject jsonObject){
		UploadTransference t = new UploadTransference();
		try {
			t.setChecksum(jsonObject.getString(Transference.Attributes.CHECKSUM.getAttributeValue()));
			t.setRemoteLocation(jsonObject.getString(UploadTransference.Attributes.REMOTE_LOCATION.getAttributeValue()));
			t.setNodeUID(jsonObject.getLong(Transference.Attributes.NODE_UID.getAttributeValue()));
			t.setType(jsonObject.getInt(Transference.Attributes.TYPE.getAttributeValue()));
			t.setTransactionID(jsonObject.getString(Transference.Attributes.TRANSACTION_ID.getAttributeValue()));
			t.setLocalFile(jsonObject.getString(UploadTransference.Attributes.LOCAL_FILE.getAttributeValue()));
			t.setTransferenceID(jsonObject.getLong(Transference.Attributes.TRANSFERENCE_ID.getAttributeValue()));
			t.setLastModified(jsonObject.getLong(Attributes.LAST_MODIFIED.getAttributeValue()));
			t.setStoredName(jsonObject.getString(Attributes.STORED_NAME.getAttributeValue()));
		}catch (JSONException e) {
			e.printStackTrace();
			t = null;
		}
		return t;
	}

	@Override
	public String toString() {
		return "UPLOAD, Localfile: "+localFile + ", Location: "+remoteLocation;
	}

	public String getStoredName() {
		return storedName;
	}

	public void setStoredName(String storedName) {
		this.storedName = storedName;
	}

	public long getLastModified() {
		return lastModified;
	}

	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}	
}
