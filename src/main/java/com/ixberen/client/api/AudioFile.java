/*
 * Extends PFile with audio metadata: title, album, artist, genre and a duration. Each constructor
 * passes its arguments to PFile and then marks the node's category as audio. setAudioAttributes
 * stores all five values and serialises them as JSON into the inherited extraAttrs.
 * decodeAttributes reads such a string back with the same short keys from AudioAttributes, so
 * encoding and decoding must keep one key set.
 */
package com.ixberen.client.api;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Audio file node with its own title, album, artist, genre and duration.
 */
public class AudioFile extends PFile {
	private static final long	serialVersionUID	= -2614643660742436814L;

	private String	title;
	private String	album;
	private String	artist;
	private String	genre;
	private int		duration;

	public static enum AudioAttributes {
		/**
		 * Each key is the short JSON name that both encodeAttributes and decodeAttributes use, so
		 * renaming one makes strings written with the old key decode as missing.
		 */
		TITLE("a_t"), DURATION("a_d"), ALBUM("a_a"), ARTIST("a_r"), GENRE("a_g");

		int		intValue;
		long	longValue;
		String	stringValue;
		Object	objectValue;
		String	key;

		AudioAttributes(String key) {
			this.key = key;
		}

		public String getAttributeKey() {
			return this.key;
		}

		public String getValue() {
			return this.stringValue;
		}

		public void setValue(String value) {
			this.stringValue = value;

		}
	}

	/**
	 * Treats duration as milliseconds: minutes are whole seconds over 60 and seconds are padded to
	 * two digits, so 185000 gives "3:05" and 59999 gives "0:59".
	 */
	public String getFormatedDuration() {
		int d = duration;
		return String.format("%d:%02d", d / 1000 / 60, d / 1000 % 60);
	}

	public AudioFile(Device remotePeer, String systemName, String path, int type, long lastModified, long length, boolean isRoot, int objectType, boolean canRead, boolean canWrite, byte[] extraData, boolean isThumbAllowed, boolean isShared, String virtualPath) {
		super(remotePeer, systemName, path, type, lastModified, length, isRoot, objectType, canRead, canWrite, extraData, isThumbAllowed, isShared, virtualPath);
		_init();
	}

	public AudioFile(File file, boolean isRoot) {
		super(file, isRoot);
		_init();
	}

	public AudioFile(File file) {
		super(file);
		_init();
	}

	public AudioFile(long length, String name, String path, boolean isDirectory, int peerID, boolean isLocal, boolean canWrite, boolean canRead) {
		super(length, name, path, isDirectory, peerID, isLocal, canWrite, canRead);
		_init();
	}

	/**
	 * Called last in every constructor so that AUDIO replaces the REGULAR default set in BaseNode.
	 */
	private void _init() {
		this.categoryType = NodeCategoryType.AUDIO;

	}

	/**
	 * Unlike the single-field setters below, this also re-encodes all five values into extraAttrs,
	 * which keeps the stored JSON in step with the fields.
	 */
	public void setAudioAttributes(String title, String album, String artist, String genre, int duration) {
		this.title = title;
		this.album = album;
		this.artist = artist;
		this.genre = genre;
		this.duration = duration;
		this.extraAttrs = this.encodeAttributes();
	}

	/**
	 * A missing key reads as null, or as 0 for the duration. If the string is not valid JSON, no
	 * field changes and the error is printed, not rethrown.
	 */
	protected void decodeAttributes(String str) {
		try {
			JSONObject obj = new JSONObject(str);

			title = obj.optString(AudioAttributes.TITLE.key, null);
			album = obj.optString(AudioAttributes.ALBUM.key, null);
			artist = obj.optString(AudioAttributes.ARTIST.key, null);
			genre = obj.optString(AudioAttributes.GENRE.key, null);

			duration = obj.optInt(AudioAttributes.DURATION.key);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * org.json removes a key whose value is null, so a null field is left out and decodes back to
	 * null, while duration is always written. Returns null if building the JSON fails.
	 */
	protected String encodeAttributes() {
		String o = null;

		try {
			JSONObject obj = new JSONObject();

			obj.put(AudioAttributes.TITLE.key, title);
			obj.put(AudioAttributes.ALBUM.key, album);
			obj.put(AudioAttributes.ARTIST.key, artist);
			obj.put(AudioAttributes.GENRE.key, genre);
			obj.put(AudioAttributes.DURATION.key, duration);
			o = obj.toString();

		} catch (JSONException e) {

			e.printStackTrace();
		}
		return o;
	}

	public String getTitle() {
		return title;
	}

	public String getAlbum() {
		return album;
	}

	public String getArtist() {
		return artist;
	}

	public String getGenre() {
		return genre;
	}

	public int getDuration() {
		return duration;
	}

	public void setTitle(String t) {
		title = t;
	}

	public void setAlbum(String a) {
		album = a;
	}

	public void setGenre(String g) {
		genre = g;
	}

	public void setArtist(String a) {
		artist = a;
	}

	public void setDuration(int d) {
		duration = d;
	}

}
