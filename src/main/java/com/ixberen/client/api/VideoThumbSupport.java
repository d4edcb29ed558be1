/*
 * Static helpers over Android's MediaStore: they fetch thumbnails for image and video rows by id,
 * and rewrite an image or video row's path, display name and title after its file has moved. The
 * static initializer looks up MediaStore.Video.Thumbnails by name and rethrows on failure, so the
 * class cannot be initialized on a platform without it. The update methods talk to the "media"
 * provider through a ContentProviderClient and release it in a finally block.
 */
package com.ixberen.client.api;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory.Options;
import android.os.RemoteException;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.view.View;

import org.apache.commons.io.FilenameUtils;

/**
 * Silences warnings for the deprecated MediaStore thumbnail calls and the DATA column used below.
 */
@SuppressWarnings("deprecation")
class VideoThumbSupport {

	static {
		try {
			// A ClassNotFoundException here is rethrown from a static initializer, so first use of
			// this class fails with ExceptionInInitializerError instead of failing later inside a
			// thumbnail call.
			Class.forName("android.provider.MediaStore$Video$Thumbnails");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Has no body: calling it only forces class initialization and so runs the lookup above.
	 */
	public static void checkClass() {}
	
	public static void setAlpha(View v, float alpha) {
		v.setAlpha(alpha);
	}
	
	public static Bitmap getVideoThumbnail(ContentResolver cr, long origId, Options options) {
		return MediaStore.Video.Thumbnails.getThumbnail(cr, origId, MediaStore.Images.Thumbnails.MINI_KIND, options);
	}

	public static Bitmap getImageThumbnail(ContentResolver cr, long origId, Options options) {
		return MediaStore.Images.Thumbnails.getThumbnail(cr, origId, MediaStore.Images.Thumbnails.MINI_KIND, options);
	}

	/**
	 * Same as the overload above, but the caller picks the thumbnail kind.
	 */
	public static Bitmap getImageThumbnail(ContentResolver cr, long origId, int kind, Options options) {
		return MediaStore.Images.Thumbnails.getThumbnail(cr, origId, kind, options);
	}

	public static void updateImage(Context context, long imageId, String newPath) {
		// For "/sdcard/DCIM/photo.jpg" this gives filename "photo.jpg" and basename "photo",
		// stored as DISPLAY_NAME and TITLE.
		String filename = FilenameUtils.getName(newPath);
		String basename = FilenameUtils.getBaseName(filename);
		
		final ContentValues contentValue = new ContentValues();
		contentValue.put(MediaStore.Images.Media.DATA, newPath);
		contentValue.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
		contentValue.put(MediaStore.Images.Media.TITLE, basename);
		
		ContentProviderClient mMediaProvider = context.getContentResolver().acquireContentProviderClient("media");
		
		// The id is a long, so plain concatenation gives a valid clause such as "_id = 42" that
		// matches at most that one row.
		final String selection = BaseColumns._ID + " = " + imageId;
		try {
			mMediaProvider.update(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValue,
					selection, null);
		} catch (RemoteException e) {
			// Failures are only printed; the caller gets no signal that the row was left
			// unchanged.
			e.printStackTrace();
		} finally {
			// Released in finally so the provider client is returned even when update throws.
			mMediaProvider.release();
		}
	}
	
	/**
	 * Same as updateImage but against the external video table; videoId is the video row id.
	 */
	public static void updateVideo(Context context, long videoId, String newPath) {
		String filename = FilenameUtils.getName(newPath);
		String basename = FilenameUtils.getBaseName(filename);
		
		final ContentValues contentValue = new ContentValues();
		// Same column set as updateImage, here on the video table.
		contentValue.put(MediaStore.Video.Media.DATA, newPath);
		contentValue.put(MediaStore.Video.Media.DISPLAY_NAME, filename);
		contentValue.put(MediaStore.Video.Media.TITLE, basename);
		
		ContentProviderClient mMediaProvider = context.getContentResolver().acquireContentProviderClient("media");
		
		final String selection = BaseColumns._ID + " = " + videoId;
		try {
			mMediaProvider.update(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValue,
					selection, null);
		} catch (RemoteException e) {
			e.printStackTrace();
		} finally {
			// Released in finally, as in updateImage.
			mMediaProvider.release();
		}
	}
	
}
