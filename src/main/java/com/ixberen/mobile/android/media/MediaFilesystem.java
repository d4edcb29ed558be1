/*
 * Exposes the Android MediaStore's audio, image and video rows as PFile arrays for the client API,
 * builds share filters that narrow image queries, and produces thumbnail bytes. Each list method
 * gets a cursor from a matching create*Cursor query, reads columns by their index in the
 * projection arrays, wraps each row in a PFile or subclass and collects the results in a HashSet,
 * so results are unordered and deduplicated by PFile equality. Image thumbnails come from the
 * media store's thumbnail table; video thumbnails are written as JPEG files once and then reused.
 * In both cases loadImageData supplies the bytes attached with setExtraData. The imageCursor field
 * carries a paging cursor between calls of the synchronized listImagesThumbsEntries.
 */
package com.ixberen.mobile.android.media;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;

import com.ixberen.client.api.AndroidFileSystemView;
import com.ixberen.client.api.AndroidFileSystemView.VideoThumbSupportWrapper;
import com.ixberen.client.api.AudioFile;
import com.ixberen.client.api.ImageFile;
import com.ixberen.client.api.PFile;
import com.ixberen.client.api.ShareManager.ShareFilter;
import com.ixberen.client.api.VideoFile;
import com.ixberen.mobile.android.TApplication;
import com.ixberen.mobile.android.log.TLog;
import com.ixberen.mobile.android.media.MediaCategory.AudioNamespaceData;
import com.ixberen.mobile.android.media.MediaCategory.ImageNamespaceData;
import com.ixberen.mobile.android.media.MediaCategory.VideoNamespaceData;
import com.ixberen.mobile.android.media.MediaFile.MediaFileType;
import com.ixberen.mobile.android.media.MediaScannerInvoker.MediaScannerResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.io.FilenameUtils;

public class MediaFilesystem {
	
	/**
	 * Parses encoded filter strings of the form "<ID>:<fields>" by dispatching on the text before
	 * the first colon; for example "bucket:Camera" yields a ByBucketFilter for bucket "Camera". A
	 * null string or one with no colon throws a plain Exception, and an unrecognised ID returns
	 * null.
	 */
	public static class ImageFilters {
		public static ShareFilter buidFromString(String data) throws Exception {
			if(data == null || data.indexOf(":") == -1)
				throw new Exception();
			
			// The whole string, not just the remainder, is handed to the chosen decode method,
			// which splits it again.
			String[] values = data.split(":");

			if(values[0].equals(ByBucketFilter.ID)) {
				return ByBucketFilter.decode(data); 
			}
			else if(values[0].equals(ByBucketAndDateFilter.ID)) {
				return ByBucketAndDateFilter.decode(data); 
			}
			
			return null;
		}
		
		/**
		 * Restricts image queries to rows whose bucket display name equals bucketName; encode and
		 * decode round-trip the form "bucket:<name>".
		 */
		public static class ByBucketFilter extends ShareFilter {
			public static String ID = "bucket";
			/**
			 * The single placeholder is filled by getSelectionArgs, so the bucket name is passed
			 * as a bound argument rather than pasted into the SQL.
			 */
			public static String selection="bucket_display_name=?";
			private String bucketName;
			
			public ByBucketFilter(String bucketName) {
				this.bucketName = bucketName;
			}
			
			@Override
			public String encode() {
				return ID + ":" + this.bucketName;
			}
			
			@Override
			public String getSelection() {
				return selection;
			}

			@Override
			public String[] getSelectionArgs() {
				return new String[]{bucketName};
			}
			
			/**
			 * Keeps only values[1], the text between the first and second colon, so
			 * "bucket:Camera" gives bucket "Camera"; null or colon-free input returns null.
			 */
			public static ByBucketFilter decode(String encodedValue) {
				if(encodedValue != null && encodedValue.indexOf(":") != -1) {
				String[] values = encodedValue.split(":");
					return new ByBucketFilter(values[1]);
				}
				else {
					return null;
				}
			}

			@Override
			public String getDescription() {
				return "All camera images";
			}
		}
	}
	
	/**
	 * Restricts image queries to one bucket and to pictures taken on the same local calendar day
	 * as datetime. Encoded as "bucketDate:<bucket>:<millis>"; decoding runs the constructor again,
	 * so the day bounds are recomputed in the device's current default time zone.
	 */
	public static class ByBucketAndDateFilter extends ShareFilter{
		public static String ID = "bucketDate";
		
		private String bucketName = "Camera";
		private long datetime;
		private long datetimeInf;
		private long datetimeSup;
		
		
		public ByBucketAndDateFilter(String bucketName, long datetime) {
			this.bucketName = bucketName;
			this.datetime = datetime;
			
			// Calendar.getInstance uses the default time zone, so the day window is local.
			// MILLISECOND is never reset, so both bounds keep the millisecond part of datetime;
			// for example a value ending in .250 gives 00:00:00.250 to 23:59:59.250.
			Calendar cal = Calendar.getInstance();
			cal.setTime(new Date(datetime));
			
			cal.set(Calendar.HOUR_OF_DAY, 00);
			cal.set(Calendar.MINUTE, 00);
			cal.set(Calendar.SECOND, 0);
			this.datetimeInf = cal.getTimeInMillis();
			
			cal.set(Calendar.HOUR_OF_DAY, 23);
			cal.set(Calendar.MINUTE, 59);
			cal.set(Calendar.SECOND, 59);
			this.datetimeSup = cal.getTimeInMillis();
			
			TLog.error("MediaFileSystem", "datetimeInf: " + new Date(datetimeInf) + ", datetimeSup: " + new Date(datetimeSup));
		}
		
		@Override
		public String getSelection() {
			// The two datetaken comparisons are inclusive and take the bounds computed in the
			// constructor.
			return "bucket_display_name=? AND datetaken >= ? AND  datetaken <= ? ";
		}

		@Override
		public String[] getSelectionArgs() {
			// The argument order must match the three placeholders: bucket name, lower bound,
			// upper bound, with the bounds sent as decimal strings.
			return new String[]{bucketName, ""+this.datetimeInf, ""+this.datetimeSup};
		}
		
		@Override
		public String encode() {
			return ID + ":" + this.bucketName + ":" + this.datetime;
		}
		
		public static ByBucketAndDateFilter decode(String encodedValue) {
			if(encodedValue != null && encodedValue.indexOf(":") != -1) {
				String[] values = encodedValue.split(":");
				// values[2] must be present and numeric: a missing third part throws
				// ArrayIndexOutOfBoundsException and a non-numeric one throws
				// NumberFormatException, since only the colon test guards this.
				return new ByBucketAndDateFilter(values[1], Long.valueOf(values[2]));
			}
			else {
				return null;
			}
		}

		@Override
		public String getDescription() {
			return "Today camera pics";
		}
		
	}
	
	/**
	 * Readers address these columns by position: 0 is _ID, 1 is the file path, and 4, 5 and 6 are
	 * date taken, description and bucket name. Reordering the array changes what listImagesEntries
	 * and the thumbnail code read.
	 */
	private static final String[] IMAGE_PROJECTION = {
        Images.Media._ID,
        Images.Media.DATA,
        Images.Media.DATE_MODIFIED,
        Images.Media.SIZE,
        Images.Media.DATE_TAKEN,
        Images.Media.DESCRIPTION,
        Images.Media.BUCKET_DISPLAY_NAME
	};
	
	/**
	 * Position 1 is the thumbnail file path, read by the thumbnail loaders, and position 2 is the
	 * thumbnail row id, which renameImage uses to delete the row.
	 */
	private static final String[] IMAGE_THUMB_PROJECTION = {
        Images.Thumbnails.IMAGE_ID,
        Images.Thumbnails.DATA,
        Images.Thumbnails._ID
	};
	
	/**
	 * listVideoEntries reads positions 5 to 10 as resolution, date taken, description, album,
	 * artist and duration. Positions 0 and 1 are the id and the path used for thumbnails.
	 */
	public static final String[] VIDEO_PROJECTION = {
		Video.Media._ID,
		Video.Media.DATA,
		Video.Media.DATE_MODIFIED,
		Video.Media.SIZE,
		Video.Media.MINI_THUMB_MAGIC,
		Video.Media.RESOLUTION,
		Video.Media.DATE_TAKEN,
		Video.Media.DESCRIPTION,
		Video.Media.ALBUM,
		Video.Media.ARTIST,
		Video.Media.DURATION
	};
	
	/**
	 * listAudioEntries reads position 1 as the song path and positions 4 to 7 as title, album,
	 * artist and duration.
	 */
	private static final String[] AUDIO_PROJECTION_SONGS = {
		Audio.Media._ID,
		Audio.Media.DATA,
		Audio.Media.DATE_MODIFIED,
		Audio.Media.SIZE,
		Audio.Media.TITLE,
		Audio.Media.ALBUM,
		Audio.Media.ARTIST,
		Audio.Media.DURATION
	};
	
	/**
	 * Position 1, the album title, becomes the last segment of the album paths built in
	 * listAudioEntries.
	 */
	private static final String[] AUDIO_PROJECTION_ALBUMS = {
		Audio.Albums._ID, 
		Audio.Albums.ALBUM
	};
	
	private static final String[] AUDIO_PROJECTION_ARTISTS = {
		Audio.Artists._ID, 
		Audio.Artists.ARTIST, 
	};
	
	private static final String[] AUDIO_PROJECTION_PLAYLISTS = {	
		Audio.Playlists._ID, 
		Audio.Playlists.NAME
	};
	
	
	public MediaFilesystem() {
	}
		
	/**
	 * Returns four fixed virtual folders in the order Albums, Songs, Artists, Playlists, each
	 * pointing at its audio namespace path; no media store query is made.
	 */
	public PFile[] listAudioRootCategories() {
		
		PFile[] cat = {
				
				AndroidFileSystemView.buildVirtualPfile(null, 
						                                "Albums", 
						                                AudioNamespaceData.Albums.NAMESPACE_PATH),		
				AndroidFileSystemView.buildVirtualPfile(null, 
						                                "Songs", 
						                                AudioNamespaceData.Songs.NAMESPACE_PATH),
				AndroidFileSystemView.buildVirtualPfile(null, 
						                                "Artists", 
						                                AudioNamespaceData.Artists.NAMESPACE_PATH),
				AndroidFileSystemView.buildVirtualPfile(null, 
						                                "Playlists", 
						                                AudioNamespaceData.Playlists.NAMESPACE_PATH)
		};
		return cat;
	}

	/**
	 * Builds a cursor for the category and maps each row by category: 102 gives AudioFile objects
	 * with their tags, 103 gives album namespace paths, and every other category wraps column 1 as
	 * a File path. Category 108 (songs of one album) therefore returns plain PFiles of the song
	 * paths without tags.
	 */
	public PFile[] listAudioEntries(int audioCategory, String uid) {		
		Context c = TApplication.getInstance().getApplicationContext();
		
		Cursor cursor = createAudioEntryCursor(c, audioCategory, uid);
			
		Set<PFile> p = new HashSet<PFile>();
		while(cursor.moveToNext()) {
			if(audioCategory==102) { //songs
				AudioFile af = new AudioFile(new File(cursor.getString(1)));
							
				af.setAudioAttributes(
						                 cursor.getString(4), //Title 
						                 cursor.getString(5),//Album
						                 cursor.getString(6),//artist
						                 "", //Genre
						                 cursor.getInt(7)); //Song duration
				p.add(af);
			}
			else if(audioCategory==103) //albums
				p.add(AndroidFileSystemView.buildRegularPfile(AudioNamespaceData.Album.NAMESPACE_PATH + "/" +  cursor.getString(1)));
			else  
				p.add(new PFile(new File(cursor.getString(1))));			
		}
		// The cursor is closed only after the loop finishes normally.
		cursor.close();
		return p.toArray(new PFile[p.size()]);
	}
	

	//Queries...................................................................
	
	public Cursor createAudioEntryCursor(Context context, int audioCategory, String uid) {
		
		// The category picks the content URI and projection; only category 108 adds a selection.
		Uri uri = null;
		String[] projection = null;
		String selection = null;
		String[] selectionArgs = null;
		
		if(audioCategory==103) { //albums
			uri = Audio.Albums.EXTERNAL_CONTENT_URI;
			projection = AUDIO_PROJECTION_ALBUMS;
		}
		else if(audioCategory==108) { //songs of one album
			uri = Audio.Media.EXTERNAL_CONTENT_URI;
			projection = AUDIO_PROJECTION_SONGS;
			selection = Audio.Media.ALBUM + " = ?";
			// uid is compared with the album title column. String.valueOf turns a null uid into
			// the text "null".
			selectionArgs = new String[]{String.valueOf(uid)};
		}
		else if(audioCategory==105) { //artists
			 uri = Audio.Artists.EXTERNAL_CONTENT_URI;
			 projection = AUDIO_PROJECTION_ARTISTS;
		}
		else if(audioCategory==104) { //playlists
			uri = Audio.Playlists.EXTERNAL_CONTENT_URI;
			projection = AUDIO_PROJECTION_PLAYLISTS;
		}
		else if(audioCategory==102) { //songs
			uri = Audio.Media.EXTERNAL_CONTENT_URI;
			projection = AUDIO_PROJECTION_SONGS;
		}
		
		// No sort order is given, so rows come in the provider's default order.
		Cursor c = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
		
		return c;
	}
	
	//IMAGES...........................................................................
	
	Cursor imageCursor;
	
	/* Use only for cosmetic operations, deleting and raiming a file. 
	 * Don't use for rescan the media store (will return a null cursor) */
	public void deleteMedia(String path) {
		// Finds the media store row whose path equals path and deletes it by its _id. Only image
		// and video types are handled; other or unknown types do nothing.
		MediaFileType mediaType = MediaFile.getFileType(path);
		if(mediaType != null) {
			Context context = TApplication.getInstance().getApplicationContext();
			if(MediaFile.isImageFileType(mediaType.fileType)) {
				Cursor cursor = createSingleImageCursor(context, path);
				
				// An empty or null cursor means the file is not indexed, so nothing is deleted.
				if (cursor != null && cursor.getCount() != 0) {
					cursor.moveToFirst();
					deleteImage(context, cursor.getLong(0));				
				} 
			}
			else if(MediaFile.isVideoFileType(mediaType.fileType)) {
				Cursor cursor = createSingleVideoCursor(context, path);
				
				if (cursor != null && cursor.getCount() != 0) {
					cursor.moveToFirst();
					deleteVideo(context, cursor.getLong(0));				
				} 
			}
		}
	}
	
	/**
	 * Looks up the row by its old path the same way deleteMedia does, then passes the row id and
	 * newPath to the wrapper's update call. Files that are not indexed, or that are neither image
	 * nor video, are left alone.
	 */
	public void renameMedia(String path, String newPath) {
		MediaFileType mediaType = MediaFile.getFileType(path);
		if (mediaType != null) {
			Context context = TApplication.getInstance().getApplicationContext();
			if (MediaFile.isImageFileType(mediaType.fileType)) {
				Cursor cursor = createSingleImageCursor(context, path);
				
				if (cursor != null && cursor.getCount() != 0) {
					cursor.moveToFirst();
					AndroidFileSystemView.VideoThumbSupportWrapper.updateImage(context, cursor.getLong(0), newPath);
				} 
			} else if (MediaFile.isVideoFileType(mediaType.fileType)) {
				Cursor cursor = createSingleVideoCursor(context, path);
				
				if (cursor != null && cursor.getCount() != 0) {
					cursor.moveToFirst();
					AndroidFileSystemView.VideoThumbSupportWrapper.updateVideo(context, cursor.getLong(0), newPath);
				} 
			} 
		}
	}
	
	/**
	 * Appends the id to the images URI, giving a single-row URI such as ".../images/media/42", so
	 * the delete needs no selection.
	 */
	public void deleteImage(Context context, long id) {	
		TLog.error("MediaFilesystem","Delete image "+id);
		
		Uri uri = Images.Media.EXTERNAL_CONTENT_URI;		
		uri = Uri.parse(uri.toString()+"/"+id);
		
		context.getContentResolver().delete(uri,null,null);
	}
	
	/**
	 * Drops the thumbnail row of the image at the old path, then runs the media scanner on newPath
	 * so the file is indexed under its new location.
	 */
	public void renameImage(Context context, String path, String newPath) {
		
		Cursor c = createSingleImageThumbCursor(context, path);
		
		if(c != null) {
			Uri uri = Images.Thumbnails.EXTERNAL_CONTENT_URI;
			// createSingleImageThumbCursor returns a cursor already positioned on the thumbnail
			// row, so column 2, the thumbnail _id, is readable without moving the cursor.
			context.getContentResolver().delete(uri, "_id = "+c.getLong(2),null);
		}
		
		new MediaScannerInvoker(context, newPath).invoke(true);
		
		if(c != null)
			c.close();
	}
	
	/* Return a cursor of the available images, restricted by the filter if one is given */
	private Cursor createImagesCursor(Context context, ShareFilter filter) {
		// Sorting by _ID keeps row positions stable between queries while the table is unchanged,
		// which the positional paging in listImagesThumbsEntries relies on.
		Uri uri = Images.Media.EXTERNAL_CONTENT_URI;
		
		if(filter != null) {
			return context.getContentResolver().query(uri, IMAGE_PROJECTION, filter.getSelection(), filter.getSelectionArgs(), Images.Media._ID);
		}
		else {
			return context.getContentResolver().query(uri, IMAGE_PROJECTION, null, null, Images.Media._ID);
		}
	}
	
	/* Looks up the image by path, asks the media store to build its thumbnail and
	 * returns a cursor positioned on the thumbnail row, or null if none is found */
	private Cursor createSingleImageThumbCursor(Context context, String path) {
		// Works in two steps. It first finds the image _id by exact path match, taking the lowest
		// _id if several rows share the path. It then queries the thumbnail table by IMAGE_ID. The
		// caller must close the returned cursor.
		TLog.error("MediaFileSystem", "loadSingleImageFromDB "+path);
		
		Uri uri;
		int imageID;

		uri = Images.Media.EXTERNAL_CONTENT_URI;
		Cursor c = context.getContentResolver().query(uri, IMAGE_PROJECTION, Images.Media.DATA+" = ?", new String[]{path}, Images.Media._ID);
		
		if (c != null && c.getCount() > 0) {
			c.moveToNext();
			TLog.error("MediaFileSystem","count > 0"); 
			imageID = c.getInt(0);
			
			// On SDK 11 and later, the micro thumbnail is requested first so that a thumbnail row
			// exists before the second query; the returned bitmap is discarded.
			if(Build.VERSION.SDK_INT >= 11) //HONEYCOMB 
				AndroidFileSystemView.VideoThumbSupportWrapper.getImageThumbnail(context.getContentResolver(), imageID, MediaStore.Images.Thumbnails.MICRO_KIND, null);
			
			c.close();
			
			uri = Images.Thumbnails.EXTERNAL_CONTENT_URI;
			// imageID is concatenated into the selection instead of being bound as an argument.
			c = context.getContentResolver().query(uri,IMAGE_THUMB_PROJECTION,Images.Thumbnails.IMAGE_ID+ " = "+imageID,null, Images.Thumbnails._ID);
			
			if(c != null && c.getCount() > 0) {
				c.moveToNext();
				return c;
			}
		}
		
		TLog.error("MediaFileSystem","count ==  0");
		return null;
	}
	
	//DEBUG
	public static void debugPrintAllThumbails(Context context) {
		// Logs the number of thumbnail rows and each thumbnail file path.
		Uri uri = Images.Thumbnails.EXTERNAL_CONTENT_URI;
		
		Cursor cursor = context.getContentResolver().query(uri,IMAGE_THUMB_PROJECTION,null, null, Images.Thumbnails._ID);
		TLog.error("MediaFyleSystem", "#################################################################" +" "+ cursor.getCount());
		while(cursor.moveToNext()) {
			TLog.error("MediaFyleSystem","debugPrintAllThumbails -> "+cursor.getString(1) );
		}
		TLog.error("MediaFyleSystem", "#################################################################");
		
		cursor.close();
	}
	
	private Cursor createSingleImageCursor(Context context, String path) {
		TLog.error("MediaFileSystem", "loadSingleImageFromDB "+path);
		
		Uri uri;

		uri = Images.Media.EXTERNAL_CONTENT_URI;
		// Unlike the thumbnail lookup, the cursor is returned unmoved, so callers call moveToFirst
		// before reading.
		Cursor c = context.getContentResolver().query(uri, IMAGE_PROJECTION, Images.Media.DATA+"=?", new String[]{path}, Images.Media._ID);
		
		if (c != null && c.getCount() > 0) {
			return c;
		}
		
		TLog.error("MediaFileSystem","count ==  0");
		return null;
	}
	
	/* Returns the thumbnail file of the given image with its data attached,
	 * or null if the image has no thumbnail in the media store */
	public PFile getOrCreateImageThumbnail(PFile origin, int thumbKind) {
		// Returns a PFile for the thumbnail file itself, not for origin, carrying the bytes
		// produced by loadImageData for thumbKind. It returns null when no thumbnail row is found.
		Context c = TApplication.getInstance().getApplicationContext();		
		
		Cursor cursor = createSingleImageThumbCursor(c, origin.getAbsolutePath());
		
		PFile pt;
		
		if(cursor == null) {
			 pt = null;
		}
		else if(cursor.getCount() == 0) {
			pt = null;
			cursor.close();
		}
		else {
			// Column 1 of the thumbnail projection is the path of the thumbnail file on disk.
			File thumbFile =  new File(cursor.getString(1));
			byte[] thumbBinData = loadImageData(thumbFile, thumbKind);
						
			pt = new PFile(thumbFile);
							
			// If reading the bytes fails, the PFile is still returned, just without extra data.
			if(thumbBinData != null)
				AndroidFileSystemView.setExtraData(pt, thumbBinData); 
			
			cursor.close();
		}
		
		 return pt;
	}
	
	/**
	 * Lists every image matching filter, or all images when filter is null, as ImageFile objects
	 * with date taken, description and bucket name attached.
	 */
	public PFile[] listImagesEntries(ShareFilter filter) {
		Context c = TApplication.getInstance().getApplicationContext();	
		
		Cursor cursor = createImagesCursor(c, filter);
		Set<PFile> p = new HashSet<PFile>();
		
		while(cursor.moveToNext()) {			
			ImageFile i = new ImageFile(new File(cursor.getString(1)));
			i.setExtraAttributes(cursor.getString(4),//taken date 
					             cursor.getString(5),//desc 
					             cursor.getString(6));//bucket name
			
			// Each entry is exposed under the images namespace by its name, so two images with the
			// same name in different folders get the same virtualPath.
			i.isVirtual = true;
			i.virtualPath = ImageNamespaceData.IMAGES_NAMESPACE_PATH + "/" + i.getName();
			
			p.add(i);
		}		
		
		cursor.close();
		
		return p.toArray(new PFile[p.size()]);
	}
	
	/* start == -1 disables paging and returns all the images; otherwise at most
	 * amount thumbs are returned starting from position start */
	public synchronized PFile[] listImagesThumbsEntries(int start, int amount, int thumbKind, ShareFilter filter) {
		// A start of -1 makes a fresh query and walks every row. A start of 0 closes any previous
		// cursor and queries again. Any other start reuses imageCursor if it is still open and
		// jumps to that position. Each call closes imageCursor and nulls it when the walk ends, so
		// the next paged call queries again. filter only matters when a new cursor is created.
		long startTime = System.currentTimeMillis();
		
		TLog.error("MediaFilesystem", "Requested thumbs of range: "+start+", "+amount);
		
		boolean isPagingEnabled = (start == -1) ? false : true;  
		
		Context c = TApplication.getInstance().getApplicationContext();	
		
		// Closing on start == 0 makes a new page sequence see current media store contents.
		if(imageCursor != null && start == 0)
			imageCursor.close();
		
		if(!isPagingEnabled || imageCursor == null || imageCursor.isClosed() || start == 0) {
			imageCursor = createImagesCursor(c, filter);
		}
		
		if(imageCursor == null || imageCursor.getCount() == 0)
			 return new PFile[0];
		
		Set<PFile> p = new HashSet<PFile>();
		boolean okToContinue = true;
		
		if(!isPagingEnabled) {
			if(!imageCursor.moveToNext())
				okToContinue = false;
		}
		else {
			// A start past the end, for example 50 on a 40-row cursor, returns an empty array and
			// closes the cursor. moveToPosition also fails for other negative values.
			if(start >= imageCursor.getCount())
				okToContinue = false;
			else if(!imageCursor.moveToPosition(start))
				okToContinue = false;
		}
		
		if(!okToContinue) {
			if(imageCursor != null)
				imageCursor.close();
			
			return new PFile[0];	
		}
		else {
			int count = 0;
			
			TLog.error("MediaFilesystem", "Move cursor"+start+", "+amount+" in "+(System.currentTimeMillis() - startTime)+" ms");

			do {
				long startItem = System.currentTimeMillis();              
				String imagePath = imageCursor.getString(1);
				
				TLog.error("MediaFilesystem", "Quering thumb for image: "+imagePath);
				TLog.error("MediaFilesystem", start+", "+amount+" in "+(System.currentTimeMillis() - startTime)+" ms");
				
				// The page limit is checked at the top of each pass, so with amount 10 the loop
				// stops when the eleventh thumbnail would start. Images without a thumbnail row do
				// not count, so a page can cover more than amount rows.
				if(isPagingEnabled && count >= amount)
					break;

				Cursor thumbCursor = c.getContentResolver().query(
						Images.Thumbnails.EXTERNAL_CONTENT_URI, IMAGE_THUMB_PROJECTION, 
						Images.Thumbnails.IMAGE_ID+" = "+imageCursor.getLong(0), null, Images.Thumbnails.IMAGE_ID);
				
				if(!thumbCursor.moveToFirst()) {
					TLog.error("MediaFilesystem", "No thumb found for this image");
					thumbCursor.close();
					// continue in a do-while jumps to the moveToNext condition, so the image is
					// skipped and the walk goes on.
					continue;
				}
				
				byte[] thumbBinData = loadImageData(
						new File(thumbCursor.getString(1)), thumbKind);
				
				// The PFile wraps the original image path; only the attached extra data comes from
				// the thumbnail file.
				PFile pt = new PFile(new File(imageCursor.getString(1)));
				
				if(thumbBinData != null)
					AndroidFileSystemView.setExtraData(pt, thumbBinData);
				p.add(pt);

				TLog.error("MediaFilesystem", pt.toString());
				
				count++;

				thumbCursor.close();
				TLog.error("MediaFilesystem", "Item thumb: "+start+", "+amount+" in "+(System.currentTimeMillis() - startItem)+" ms");
			} while(imageCursor.moveToNext());
	
			imageCursor.close();
			imageCursor = null;
		}
		
		TLog.error("MediaFilesystem", "Returning thumbs of range: "+start+", "+amount+" in "+(System.currentTimeMillis() - startTime)+" ms");
		return p.toArray(new PFile[p.size()]);
	}
	
	//VIDEO.....................................................................................................................
	
	
	public void deleteVideo(Context context, long id) {
		// Deletes by an _ID selection on the video table, unlike deleteImage, which appends the id
		// to the URI.
		TLog.error("MediaFilesystem", "Delete video "+id);
	
		Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		String selection = Video.Media._ID + " = " + id;
		context.getContentResolver().delete(uri,selection,null);
	}
	
	/* Will return null if the video is not in the media database */
	private Cursor createSingleVideoCursor(Context context, String path) {
		TLog.error("MediaFileSystem", "loadSingleVideoFromDB "+path);
		
		Uri uri;

		uri = Video.Media.EXTERNAL_CONTENT_URI;
		// No sort order is given, so if several rows share the path, the provider decides which
		// one is first.
		Cursor c = context.getContentResolver().query(uri, VIDEO_PROJECTION, Video.Media.DATA+" = ?", new String[]{path}, null);
		
		if (c != null && c.getCount() > 0) {
			c.moveToNext();
		}
		else {
		
			TLog.error("MediaFileSystem","count ==  0");
			c = null;
		}
		return c;
	}
	
	/* Returns the thumbnail of the given video; if the video is not in the media
	 * store yet, the media scanner is run on it first */
	public PFile getOrCreateVideoThumbnail(PFile origin, int thumbKind) {
		// Finds the video's media store id and hands it to genVideoThumbImage, which writes or
		// reuses the JPEG thumbnail file.
		Context c = TApplication.getInstance().getApplicationContext();		
		
		Cursor cursor = createSingleVideoCursor(c, origin.getAbsolutePath());
		
		long imageId;
		if(cursor == null) { //Filesystem generated thumb, mediafilesystem content not aligned, manual rescan			
			TLog.error("MediaFilesystem", "Ops, thumb not found, Ixberen is invoking mediaSanner manually, synchronously");
			
			// When the video is not indexed, the scanner is run on it. The id is the last segment
			// of the URI it returns; for example ".../video/media/57" gives 57. A null result or
			// URI returns null.
			MediaScannerResult result = new MediaScannerInvoker(c, origin.getAbsolutePath()).invoke(true);
			
			if(result == null || result.uri == null)
				return null;
			
			imageId = Long.parseLong(result.uri.getLastPathSegment());
		}
		else {
			imageId = cursor.getLong(0);
			cursor.close();
		}
		
		PFile thumbFile = genVideoThumbImage(c, origin.getAbsolutePath(), imageId, thumbKind);
		
		return thumbFile;
	}
	
	public Cursor createVideosCursor(Context context) {
		Uri mVideoUri = Video.Media.EXTERNAL_CONTENT_URI;
		// Video.query runs with no selection or sort order, so every video row is returned.
		Cursor c = Video.query(context.getContentResolver(), mVideoUri, 
				VIDEO_PROJECTION);

		return c;
	}
	
	
	
	public PFile[] listVideoEntries() {
		Context c = TApplication.getInstance().getApplicationContext();
			
		Cursor cursor = createVideosCursor(c);
		
		Set<PFile> p = new HashSet<PFile>();
	
		// The column indexes in the calls below follow VIDEO_PROJECTION positions 5 to 10.
		while(cursor.moveToNext()) {
			VideoFile af = new VideoFile(new File(cursor.getString(1)));
			af.setExtraAttributes(cursor.getString(5),//resolution 
						          cursor.getString(6), //date taken 
						          cursor.getString(7), //description
						          cursor.getString(8), //album
						          cursor.getString(9),//artist 
						          cursor.getInt (10)  //duration
						          );
			p.add(af);
		}		
		
		cursor.close();

		return p.toArray(new PFile[p.size()]);
	}
	
	/**
	 * Builds or reuses a thumbnail file for each indexed video using its row _id. Videos whose
	 * thumbnail cannot be produced are left out.
	 */
	public PFile[] listVideoThumbs(int thumbKind) {		
		Context c = TApplication.getInstance().getApplicationContext();	
		
		Cursor cursor = createVideosCursor(c);
		
		Set<PFile> p = new HashSet<PFile>();
	
		while(cursor.moveToNext()) {			
			PFile thumb = genVideoThumbImage(c, cursor.getString(1), cursor.getLong(0),thumbKind);
			if(thumb != null) {
				TLog.error("MediaFyleSystem", "VIDEO THUMB " + thumb.getAbsolutePath());
				p.add(thumb);
			}
		}		
		
		cursor.close();
		return p.toArray(new PFile[p.size()]);
	}
	
	/**
	 * Copies f1's last-modified time onto f2, and does nothing unless both files exist. This gives
	 * a generated thumbnail the timestamp of its video.
	 */
	private void syncModificationDateTime(File f1, File f2) {
		if(f1 == null || f2 == null || !f1.exists() || !f2.exists())
			return;
		
		f2.setLastModified(f1.lastModified());
	}
	
	private PFile genVideoThumbImage(Context context,String videoFilename, long thumbId, int thumbKind) {
		TLog.error("MediaFuleSystem", "THUMBS.... " +videoFilename);
		
		File videoFile = new File(videoFilename);
		// The file name is the video's base name plus ".jpg"; for example
		// "/sdcard/Movies/clip.mp4" maps to "clip.jpg" in the video thumbs folder. Videos with the
		// same base name in different folders therefore map to one file.
		File thumbFile = new File(VideoNamespaceData.VIDEOTHUMBS_NAMESPACE_PATH, FilenameUtils.getBaseName(videoFilename) + ".jpg");
		
		//Generate and store the thumbnail only once
		if(!thumbFile.exists()) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			
			Bitmap b = VideoThumbSupportWrapper.getVideoThumbnail(context.getContentResolver(), thumbId, null);
				
			// A null bitmap returns null before any file is created, so a later call tries again.
			if(b == null)
				return null;
			
			// The bitmap is encoded as JPEG at quality 80 into memory and then written to the file
			// in one write.
			b.compress(Bitmap.CompressFormat.JPEG, 80, baos);
			FileOutputStream fos;
			try {
				fos = new FileOutputStream(thumbFile);
				fos.write(baos.toByteArray());
				fos.close();
				baos.close();
				syncModificationDateTime(videoFile, thumbFile);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// If writing failed and left no file, reading it throws inside loadImageData, which
		// returns null; the PFile is then returned without data.
		byte [] thumbData = loadImageData(thumbFile, thumbKind);
		
		PFile pt = new PFile(thumbFile);
		
		if(thumbData != null)
			AndroidFileSystemView.setExtraData(pt, thumbData);

		return pt;
	}
	
	//UTILITY........................................................................................................................................
	
	public byte[] loadImageData(File thumbFile, int thumbKind) {
		
		// Returns null when any step throws, for example a missing file or a bitmap that fails to
		// decode.
		TLog.error("MediaFilesystem", "Loading thumb data for "+thumbFile.getAbsolutePath());
		byte[] thumbBinData;
		try {
			if(thumbKind == 11) { //small kind: downsampled and re-encoded
				TLog.error("MediaFilesystem", "KIND_SMALL");

				BitmapFactory.Options opt = new BitmapFactory.Options();
				// The decoder rounds 6 down to the power of two 4, so a 640x480 thumbnail decodes
				// to about 160x120 before being re-encoded as JPEG at quality 100.
				opt.inSampleSize = 6;
				Bitmap b = BitmapFactory.decodeFile(thumbFile.getAbsolutePath(), opt);
				
				ByteArrayOutputStream baos = new ByteArrayOutputStream();			
				int quality = 100;
				
				b.compress(CompressFormat.JPEG, quality, baos);
				thumbBinData = baos.toByteArray();
				baos.close();
			}
			else {
				FileInputStream fis = new FileInputStream(thumbFile);
				// Every other kind returns the file's raw bytes unchanged. The buffer is sized
				// from the file length cast to int.
				thumbBinData = new byte[(int) thumbFile.length()];
				fis.read(thumbBinData, 0, thumbBinData.length);;
				fis.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return thumbBinData;

	}

}
