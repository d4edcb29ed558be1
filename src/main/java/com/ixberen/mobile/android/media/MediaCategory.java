/*
 * Holds fixed media category codes, plus the display names and storage paths for each media
 * namespace. Every path is built from baseDir, which is read from external storage when the class
 * initializes. The paths are therefore computed at runtime rather than being compile-time
 * constants, and a nested class that reads one first initializes the outer class. Each namespace
 * pairs a DESCRIPTION_NAME with a folder, and a THUMBS_DESCRIPTION_NAME with a thumbnail folder
 * that is usually a .thumbs subfolder of it.
 */
package com.ixberen.mobile.android.media;

import android.os.Environment;

public class MediaCategory {
	
	/**
	 * Evaluated once at class load, so a later change to the storage directory is not reflected in
	 * any path below.
	 */
	private static String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath();

	/**
	 * The codes run from 101 to 109 with no gaps and are all distinct; IMAGE (106) sits between
	 * the audio codes.
	 */
	public final static int VIDEO = 101;
	public final static int AUDIO_SONGS = 102;
	public final static int AUDIO_ALBUMS = 103;
	public final static int AUDIO_PLAYLISTS = 104;
	public final static int AUDIO_ARTISTS = 105;
	public final static int IMAGE = 106;
	public final static int AUDIO_A_PLAYLIST = 107;
	public final static int AUDIO_AN_ALBUM = 108;
	public final static int AUDIO_AN_ARTIST = 109;
	
	public static class ImageNamespaceData {
		public final static String IMAGES_DESCRIPTION_NAME = "Images";
		public final static String IMAGETHUMBS_DESCRIPTION_NAME = ".images_thumbs";
		public final static String IMAGES_NAMESPACE_PATH = baseDir + "/Pictures";
		/**
		 * For a base of /sdcard this resolves to /sdcard/Pictures/.thumbs.
		 */
		public final static String IMAGETHUMBS_NAMESPACE_PATH = IMAGES_NAMESPACE_PATH + "/.thumbs";
	}
	
	public static class VideoNamespaceData {
		public final static String VIDEOS_DESCRIPTION_NAME = "Videos";
		public final static String VIDEOTHUMBS_DESCRIPTION_NAME = ".videos_thumbs";
		public final static String VIDEOS_NAMESPACE_PATH = baseDir + "/Movies";
		public final static String VIDEOTHUMBS_NAMESPACE_PATH = VIDEOS_NAMESPACE_PATH + "/.thumbs";;
	}
	
	public static class AudioNamespaceData {
		
		public static class Audio {
			public final static String DESCRIPTION_NAME = "Music";
			public final static String THUMBS_DESCRIPTION_NAME = ".music_thumbs";
			public final static String NAMESPACE_PATH = baseDir + "/Special folders/Music";
			/**
			 * Written out in full rather than derived from NAMESPACE_PATH, but it still resolves
			 * to NAMESPACE_PATH plus /.thumbs.
			 */
			public final static String THUMBS_NAMESPACE_PATH = baseDir + "/Special folders/Music/.thumbs";;
		}
		
		public static class Songs {
			public final static String DESCRIPTION_NAME = "Songs";
			public final static String THUMBS_DESCRIPTION_NAME = ".music_thumbs";
			public final static String NAMESPACE_PATH = baseDir + "/Special folders/Music/Songs";
			/**
			 * Songs shares Audio's thumbnail name and its Music/.thumbs folder instead of using a
			 * Songs/.thumbs folder.
			 */
			public final static String THUMBS_NAMESPACE_PATH = baseDir + "/Special folders/Music/.thumbs";
		}
		
		public static class Albums {
			public final static String DESCRIPTION_NAME = "Albums";
			public final static String THUMBS_DESCRIPTION_NAME = ".albums_thumbs";
			public final static String NAMESPACE_PATH = baseDir + "/Special folders/Music/Albums";
			public final static String THUMBS_NAMESPACE_PATH = NAMESPACE_PATH + "/.thumbs";
		}
		
		/**
		 * Uses the same names as Albums but sits one level deeper, so its thumbnails go to
		 * Music/Albums/Album/.thumbs.
		 */
		public static class Album {
			public final static String DESCRIPTION_NAME = "Albums";
			public final static String THUMBS_DESCRIPTION_NAME = ".albums_thumbs";
			public final static String NAMESPACE_PATH = baseDir + "/Special folders/Music/Albums/Album";
			public final static String THUMBS_NAMESPACE_PATH = NAMESPACE_PATH + "/.thumbs";
		}
		
		public static class Artists {
			public final static String DESCRIPTION_NAME = "Artists";
			public final static String THUMBS_DESCRIPTION_NAME = ".artists_thumbs";
			public final static String NAMESPACE_PATH = baseDir + "/Special folders/Music/Artists";
			public final static String THUMBS_NAMESPACE_PATH = NAMESPACE_PATH + "/.thumbs";
		}
		
		public static class Playlists {
			public final static String DESCRIPTION_NAME = "Playlists";
			public final static String THUMBS_DESCRIPTION_NAME = ".playlists_thumbs";
			public final static String NAMESPACE_PATH = baseDir + "/Special folders/Music/Playlists";
			public final static String THUMBS_NAMESPACE_PATH = NAMESPACE_PATH + "/.thumbs";
		}
	}

}
