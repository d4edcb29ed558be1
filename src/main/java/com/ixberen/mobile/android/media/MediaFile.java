/*
 * Keeps a static table from upper-case file extension to a pair of media kind and MIME type,
 * filled once when the class loads. getFileType takes the text after the last dot of a path and
 * looks it up in that table. isImageFileType and isVideoFileType then test the kind number of the
 * pair it returned. Several extensions share one MIME type, for example MP4 and M4V both give
 * video/mp4.
 */
package com.ixberen.mobile.android.media;

import java.util.HashMap;
import java.util.Locale;

/**
 * The media kind of a file, told by its extension.
 */
public class MediaFile {

	public static final int FILE_TYPE_AUDIO = 1;
	public static final int FILE_TYPE_VIDEO = 2;
	public static final int FILE_TYPE_IMAGE = 3;

	public static class MediaFileType {
		public final int fileType;
		public final String mimeType;

		MediaFileType(int fileType, String mimeType) {
			this.fileType = fileType;
			this.mimeType = mimeType;
		}
	}

	/**
	 * Keys are stored in upper case only, so every lookup must upper-case its extension first.
	 */
	private static final HashMap<String, MediaFileType> types = new HashMap<String, MediaFileType>();

	private static void add(String extension, int fileType, String mimeType) {
		types.put(extension, new MediaFileType(fileType, mimeType));
	}

	static {
		add("MP3", FILE_TYPE_AUDIO, "audio/mpeg");
		add("M4A", FILE_TYPE_AUDIO, "audio/mp4");
		add("WAV", FILE_TYPE_AUDIO, "audio/x-wav");
		add("AMR", FILE_TYPE_AUDIO, "audio/amr");
		add("OGG", FILE_TYPE_AUDIO, "application/ogg");
		add("MP4", FILE_TYPE_VIDEO, "video/mp4");
		add("M4V", FILE_TYPE_VIDEO, "video/mp4");
		add("3GP", FILE_TYPE_VIDEO, "video/3gpp");
		add("3GPP", FILE_TYPE_VIDEO, "video/3gpp");
		add("WMV", FILE_TYPE_VIDEO, "video/x-ms-wmv");
		add("JPG", FILE_TYPE_IMAGE, "image/jpeg");
		add("JPEG", FILE_TYPE_IMAGE, "image/jpeg");
		add("GIF", FILE_TYPE_IMAGE, "image/gif");
		add("PNG", FILE_TYPE_IMAGE, "image/png");
		add("BMP", FILE_TYPE_IMAGE, "image/x-ms-bmp");
	}

	/**
	 * The type of the file at path, or null when its extension is not a known media one.
	 */
	public static MediaFileType getFileType(String path) {
		// Only the last dot counts, so "trip.backup.mp3" looks up MP3; a path whose only dot is in
		// a folder name gives a key such as "X/FILE", which finds nothing.
		int dot = path.lastIndexOf('.');
		if (dot < 0)
			return null;
		// Locale.ROOT keeps the upper-casing the same on every device language, so "jpg" always
		// becomes "JPG".
		return types.get(path.substring(dot + 1).toUpperCase(Locale.ROOT));
	}

	public static boolean isImageFileType(int fileType) {
		return fileType == FILE_TYPE_IMAGE;
	}

	public static boolean isVideoFileType(int fileType) {
		return fileType == FILE_TYPE_VIDEO;
	}
}
