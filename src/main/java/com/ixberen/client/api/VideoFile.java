/*
 * A file node for video that keeps its metadata in the inherited extraAttrs field as a JSON
 * string. Every constructor runs _init after the parent constructor, which marks the node as the
 * VIDEO category. setExtraAttributes sets the fields and then re-encodes them, keeping extraAttrs
 * in step with them. decodeAttributes reads the same keys back, using null or 0 where a key is
 * missing.
 */
package com.ixberen.client.api;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoFile extends PFile {

	/**
	 * Changing this value makes instances serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = -2614643660742436814L;

	private String album;
	private String artist;
	private String resolution;
	private String description;
	private String dateTaken;
	/**
	 * Treated as milliseconds by getFormatedDuration.
	 */
	private int duration;
		
	/**
	 * These short keys are the stored JSON field names. Renaming one would leave existing data
	 * unreadable for that field.
	 */
	public enum VideoAttributes{
			DURATION("v_d")
		    , ALBUM("v_a")
		    , ARTIST("v_t")
		    , RESOLUTION("v_r")
		    , DESCRIPTION("v_s")
		    , DATE_TAKEN("v_dt");
		
		String key;
		
		VideoAttributes(String key){
			this.key = key;
		}
		
		public String getAttributeKey(){
			return this.key;
		}
	}
	
	public VideoFile(Device remotePeer, String systemName, String path, int type, long lastModified, long length, boolean isRoot, int objectType, boolean canRead, boolean canWrite, byte[] extraData, boolean isThumbAllowed, boolean isShared,
			String virtualPath) {
		super(remotePeer, systemName, path, type, lastModified, length, isRoot, objectType, canRead, canWrite, extraData, isThumbAllowed, isShared, virtualPath);
		_init();
	}
	
	public VideoFile(File file, boolean isRoot){
		super(file, isRoot);
		_init();
	}
	
	public VideoFile(File file){
		super(file);
		_init();
	}
	
	public VideoFile(long length, String name, String path, boolean isDirectory,
            int peerID, boolean isLocal, boolean canWrite,
            boolean canRead) {
		super(length, name, path, isDirectory, peerID, isLocal, canWrite, canRead);
		_init();
	}
	
	private void _init(){
		categoryType = BaseNode.NodeCategoryType.VIDEO;
	}
	
	public String getFormatedDuration(){
		// Splits whole seconds into minutes and zero-padded seconds, without capping the minutes.
		// For example, 125000 gives "2:05" and 3725000 gives "62:05".
		return String.format("%d:%02d", duration / 1000 / 60, (duration / 1000) % 60);
	}
	
	public void setExtraAttributes(String resolution, String dateTaken, String description, String album, String artist, int duration){

		this.resolution = resolution;
		this.dateTaken = dateTaken;
		this.description = description;
		this.album = album;
		this.artist = artist;
		this.duration = duration;

		this.extraAttrs = encodeAttributes();
	}
	
	protected void decodeAttributes(String data){
		try {
			JSONObject obj = new JSONObject(data);
			// isNull is true both for a missing key and for JSON null, so either case gives null
			// here and 0 for duration. If an exception is thrown partway through, the fields
			// assigned before it keep their new values.
			album = obj.isNull(VideoAttributes.ALBUM.key) ? null : obj.getString(VideoAttributes.ALBUM.key);
			artist = obj.isNull(VideoAttributes.ARTIST.key) ? null :obj.getString(VideoAttributes.ARTIST.key);
			duration = obj.isNull(VideoAttributes.DURATION.key) ? 0 :obj.getInt(VideoAttributes.DURATION.key);
			resolution = obj.isNull(VideoAttributes.RESOLUTION.key) ? null :obj.getString(VideoAttributes.RESOLUTION.key);
			description = obj.isNull(VideoAttributes.DESCRIPTION.key) ? null :obj.getString(VideoAttributes.DESCRIPTION.key);
			dateTaken = obj.isNull(VideoAttributes.DATE_TAKEN.key) ? null :obj.getString(VideoAttributes.DATE_TAKEN.key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * With org.json, putting a null value removes the key, so null fields are left out and later
	 * decode back to null. duration is always written. Returns null if encoding fails.
	 */
	protected String encodeAttributes(){
		String s = null;
		try {
			JSONObject obj = new JSONObject();
			obj.put(VideoAttributes.ALBUM.key, album);
			obj.put(VideoAttributes.ARTIST.key, artist);
			obj.put(VideoAttributes.DURATION.key, duration);
			obj.put(VideoAttributes.RESOLUTION.key, resolution);
			obj.put(VideoAttributes.DESCRIPTION.key, description);
			obj.put(VideoAttributes.DATE_TAKEN.key, dateTaken);
			s = obj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return s;
	}
	
	public String getResolution(){
		return resolution;
	}
	
	public String getDateTaken(){
		return dateTaken;
	}
	
	public String getDescription(){
		return description;
	}
	
	public String getAlbum(){
		return album;
	}
	
	public String getArtist(){
		return artist;
	}
	
	public int getDuration(){
		return duration;
	}
}
