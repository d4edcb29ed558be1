/*
 * Android FileSystemView that exposes the external storage card, plus virtual Videos and Images
 * namespaces and their thumbnail namespaces, as browsable roots. Listing requests are routed by
 * absolute path. Namespace paths are answered by MediaFilesystem queries; other directories go
 * through Permissions for remote requests or a direct scan for local ones. Remote requests first
 * call TApplication.lockWifi(300000L). Delete and rename also update media entries through
 * MediaFilesystem. The nested VideoThumbSupportWrapper probes once, at class initialisation,
 * whether VideoThumbSupport is usable, and every call it forwards depends on that flag.
 */
package com.ixberen.client.api;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.view.View;

import com.ixberen.client.api.util.DeleteDir;
import com.ixberen.mobile.android.R;
import com.ixberen.mobile.android.TApplication;
import com.ixberen.mobile.android.log.TLog;
import com.ixberen.mobile.android.media.MediaCategory.ImageNamespaceData;
import com.ixberen.mobile.android.media.MediaCategory.VideoNamespaceData;
import com.ixberen.mobile.android.media.MediaFile;
import com.ixberen.mobile.android.media.MediaFile.MediaFileType;
import com.ixberen.mobile.android.media.MediaFilesystem;
import com.ixberen.mobile.android.media.MediaFilesystem.ImageFilters;
import com.ixberen.mobile.android.mime.MimeIcon;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Vector;

public class AndroidFileSystemView implements FileSystemView {

	/**
	 * Needed for the private files-dir check, the MIME string arrays and the telephony service, so
	 * those methods require a non-null context.
	 */
	private Context context = null;
	private VideoThumbSupportWrapper videoThumbSupport;
	
	public AndroidFileSystemView(Context c) {
		this.context = c;
		videoThumbSupport = new VideoThumbSupportWrapper();
		setupFileObserver();
	}

	/**
	 * Runs from the constructor, so every new view starts watching a camera folder. The folder is
	 * /mnt/sdcard/DCIM/Camera when VideoThumbSupport loaded and /sdcard/dcim/Camera otherwise.
	 */
	private void setupFileObserver() {
		if (videoThumbSupport.hasVideoThumbSupport) {
			TLog.error("AndroidFileSystemView", "setupFileObserver(): setting -> /mnt/sdcard/DCIM/Camera");
			Peer.getFileObserver().startWatching("/mnt/sdcard/DCIM/Camera");
		} else {
			Peer.getFileObserver().startWatching("/sdcard/dcim/Camera");
		}
	}

	
	public static class ExternalStorageWrapper {
		public static File getRootStorage() {
			return Environment.getExternalStorageDirectory();
		}
	}

	/**
	 * Counts the card as mounted only if the external storage directory both exists and is
	 * readable.
	 */
	public static boolean isSDCardMounted() {
		File sdcard = ExternalStorageWrapper.getRootStorage();
		if (sdcard.exists()) return sdcard.canRead();
		else return false;
	}
	
	
	/**
	 * Matches absolute paths: the platform's external storage root, /mnt/sdcard and /sdcard all
	 * give 8, the app's private files directory gives 16, and anything else gives 0.
	 */
	public int getObjectType(File f) {
		File sdcard = ExternalStorageWrapper.getRootStorage();
		String objectPath = f.getAbsolutePath();
		if (objectPath.equals(sdcard.getAbsolutePath())
				|| objectPath.equals("/mnt/sdcard")
		) {
			// it is the main sdcard
			return 8;
		} else if (objectPath.equals("/sdcard")) {
			return 8;
		} else if (f.getAbsoluteFile().equals(context.getFilesDir())) {
			// it is the protected folder
			return 16;
		}
		return 0;
	}
	
	public int getFsCode() {
		return 12;
	}

	/**
	 * Creates the directory at path if it is absent. It then marks pfile as virtual with
	 * objectType 17 and copies description into both the display name and rootSystemName. When
	 * pfile is null, a new readable, writable PFile is made; otherwise the given one is changed in
	 * place and returned.
	 */
	public static PFile buildVirtualPfile(PFile pfile, String description, String path) {
		File localf = new File(path);
		File vTemp = new File(path);
		if (!vTemp.exists())
			vTemp.mkdirs();
		
		if (pfile==null) {
			// setup something optimal here
			pfile = new PFile(localf, true);
			pfile.setCanRead(true);
			pfile.setCanWrite(true);
		}
		
		pfile.setSystemDisplayName(description);
		// we need to copy the name for ease of processing later
		pfile.rootSystemName = description;
		
		// ensure that the optimum values are set
		pfile.objectType = 17;
		pfile.isVirtual = true;
		return pfile;
	}
	
	
	@Deprecated
	public static PFile buildRegularPfile(String path) {
		File vTemp = new File(path);
		if (!vTemp.exists())
			vTemp.mkdirs();
		
		PFile pfile = new PFile(vTemp, true);
		pfile.objectType = 17;
		pfile.setCanRead(true);
		pfile.setCanWrite(true);
		return pfile;
	}
	
	
	/**
	 * A null extraData leaves the file's existing extra data as it is.
	 */
	public static void setExtraData(PFile file, byte []extraData) {
		if (extraData!=null) {
			file.setExtraData(extraData);
		}
	}
	
	
	public PFile[] getRoots() {
		return getRoots(false);
	}
	
	/**
	 * If the shared root sits at the Videos or Images namespace path, it is relabelled in place as
	 * a virtual folder. The matching thumbnail namespace folder is then returned so the caller can
	 * list it next to the root. Any other path returns null, and so does Videos when video
	 * thumbnails are unsupported.
	 */
	private PFile convertToSpecialFolder(PFile sharedFile) {
		PFile file=null;
		
		if (sharedFile.getAbsolutePath().equals(VideoNamespaceData.VIDEOS_NAMESPACE_PATH)) {
			buildVirtualPfile(sharedFile, "Videos", VideoNamespaceData.VIDEOS_NAMESPACE_PATH);
			if (VideoThumbSupportWrapper.hasVideoThumbSupport) {
				file = buildVirtualPfile(null, ".videos_thumbs", VideoNamespaceData.VIDEOTHUMBS_NAMESPACE_PATH);
			}
		} else if (sharedFile.getAbsolutePath().equals(ImageNamespaceData.IMAGES_NAMESPACE_PATH)) {
			buildVirtualPfile(sharedFile, "Images", ImageNamespaceData.IMAGES_NAMESPACE_PATH);
			file = buildVirtualPfile(null, ".images_thumbs", ImageNamespaceData.IMAGETHUMBS_NAMESPACE_PATH);
		}
		return file;
	}
	
	/**
	 * Builds the roots in a fixed order: sdcard, Videos, video thumbs, Images, image thumbs.
	 * Without video thumbnail support, the video thumbs entry is a plain PFile whose directory is
	 * not created.
	 */
	private PFile[] getRoots(boolean isRemoteRequest) {

		if (isRemoteRequest) TApplication.getInstance().lockWifi(300000L);
		
		File externalRoot = Environment.getExternalStorageDirectory();
		
		
		PFile sdcard = new PFile(externalRoot, true);// sd card
		sdcard.setSystemDisplayName("sdcard");
		sdcard.setCanRead(true);
		sdcard.setCanWrite(true);
		
		Vector<PFile> roots = new Vector<PFile>();
		roots.add(sdcard);
		
		// videos from the filesystem
		roots.add(buildVirtualPfile(null, "Videos", VideoNamespaceData.VIDEOS_NAMESPACE_PATH));
		if (VideoThumbSupportWrapper.hasVideoThumbSupport) {
			roots.add(buildVirtualPfile(null, ".videos_thumbs", VideoNamespaceData.VIDEOTHUMBS_NAMESPACE_PATH));
		} else {
			roots.add(new PFile(new File(VideoNamespaceData.VIDEOTHUMBS_NAMESPACE_PATH)));
		}
		
		// images
		roots.add(buildVirtualPfile(null, "Images", ImageNamespaceData.IMAGES_NAMESPACE_PATH));
		// images thumbnails
		roots.add(buildVirtualPfile(null, ".images_thumbs", ImageNamespaceData.IMAGETHUMBS_NAMESPACE_PATH));
		return roots.toArray(new PFile[roots.size()]);
	}
	
	/**
	 * A missing entry is created as a directory with mkdir. mkdir creates only the last path
	 * element and its result is not checked, so the returned File may not exist.
	 */
	public File createFileObject(PFile dir, String filename) {
		File f = new File(new File(dir.getAbsolutePath()), filename);
		if (!f.exists()) f.mkdir();
		return f;
	}
	
	public File createFileObject(String path) {
		File f = new File(path);
		if (!f.exists()) f.mkdir();
		return f;
	}
	
	/**
	 * Asks Permissions for the shared paths that match serverHashes and appends any special
	 * thumbnail folder straight after its root. For example, a shared Videos root is followed by
	 * the video thumbs namespace.
	 */
	public PFile[] getSharedRoots(int systemUserID, Collection<RemoteShareData> serverHashes) throws Exception {

		lockWifi();
		
		Vector<PFile> result = new Vector<PFile>();
		PFile []list = Permissions.getInstance().getSharedPathsForHashes(serverHashes, true);
		
		for (PFile sharedRoot : list) {
			
			PFile specialFolder = convertToSpecialFolder(sharedRoot);
			result.add(sharedRoot);
			if (specialFolder!=null)
				result.add(specialFolder);
		}
		return result.toArray(new PFile[result.size()]);
	}
	
	/**
	 * Returns an empty array unless Permissions.checkContainment places parent inside a shared
	 * path. A contained directory is listed as a local request with start -1, but with the
	 * caller's systemUserID, so the image share filters apply to that user.
	 */
	public PFile[] getSharedFiles(int systemUserID, Collection<RemoteShareData> serverHashes, String parent) throws
			Exception {
		lockWifi();
		
		PFile[] list = Permissions.getInstance().getSharedPathsForHashes(serverHashes, false);
		File parentFile = new File(parent);
		
		if (!Permissions.getInstance().checkContainment(parentFile, list))
			return new PFile[0];
		else {
			return _getFilteredFiles(parentFile, false, -1, 0, false, 11, systemUserID);
		}
	}
	
	/**
	 * Keeps only subdirectories when useFileHiding is true, otherwise every entry. A null from
	 * listFiles, such as for a non-directory, yields an empty array.
	 */
	public File[] getJavaIOFiles(File dir, boolean useFileHiding) {
		File []rawList = dir.listFiles();
		if (rawList!=null) {
			Vector<File> tmpDirs = new Vector<File>();
			
			for (int i=0; i<rawList.length; i++) {
				if (rawList[i].isDirectory() || !useFileHiding) {
					tmpDirs.addElement(rawList[i]);
				}
			}
			return tmpDirs.toArray(new File[tmpDirs.size()]);
		}
		return new File[0];
	}

	
	/**
	 * Remote entry point: isRemoteRequest is true, thumbKind is 11 and systemUserID is 0.
	 */
	public PFile [] getFilteredFiles(File dir, boolean useFileHiding, int start, int amount) {
		return _getFilteredFiles(dir, useFileHiding, start, amount, true, 11, 0);
	}
	
	private void lockWifi() {
		TApplication.getInstance().lockWifi(300000L);
	}
	
	/**
	 * Dispatches on dir's absolute path. Videos lists video entries. Video thumbs lists thumbKind
	 * thumbnails, but only with support; otherwise that path falls through to the general listing.
	 * Images and image thumbs apply the share filter stored for systemUserID. Any other directory
	 * goes to Permissions, which is paged by start and amount, or to the unpaged __getLocalFiles.
	 */
	public PFile [] _getFilteredFiles(File dir, boolean useFileHiding, int start, int amount, boolean isRemoteRequest, int thumbKind, int systemUserID) {
		if (isRemoteRequest) lockWifi();
		
		TLog.error("AndroidFilesystemView, ", dir.getAbsolutePath());
		TLog.error("--AndroidFilesystemView, ", dir.getParent());
		
		PFile []files;

		if (dir.getAbsolutePath().equals(VideoNamespaceData.VIDEOS_NAMESPACE_PATH)) {
			MediaFilesystem mediaFs = new MediaFilesystem();
			files = mediaFs.listVideoEntries();
		} else if (dir.getAbsolutePath().equals(VideoNamespaceData.VIDEOTHUMBS_NAMESPACE_PATH)
				&& videoThumbSupport.hasVideoThumbSupport) {
			MediaFilesystem mediaFs = new MediaFilesystem();
			files = mediaFs.listVideoThumbs(thumbKind);
		} else if (dir.getAbsolutePath().equals(ImageNamespaceData.IMAGES_NAMESPACE_PATH)) {
			MediaFilesystem mediaFs = new MediaFilesystem();

			String filterData = ShareManager.deviceShareInfo.getShareFilterForPath(systemUserID, ImageNamespaceData.IMAGES_NAMESPACE_PATH);

			ShareManager.ShareFilter filter = null;
			TLog.error("AndroidFIleSystemView:getSharedFiles", "filterData: " + filterData);

			// A missing or unparsable filter leaves filter null. A parse failure is only printed,
			// and the listing still goes ahead.
			if (filterData!=null) {
				try {
					filter = ImageFilters.buidFromString(filterData);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			files = mediaFs.listImagesEntries(filter);
		} else if (dir.getAbsolutePath().equals(ImageNamespaceData.IMAGETHUMBS_NAMESPACE_PATH)) {
			MediaFilesystem mediaFs = new MediaFilesystem();

			// The lookup is keyed by the Images path rather than the thumbs path, so thumbnails
			// follow the same filter as the images.
			String filterData = ShareManager.deviceShareInfo.getShareFilterForPath(systemUserID, ImageNamespaceData.IMAGES_NAMESPACE_PATH);

			ShareManager.ShareFilter filter = null;
			TLog.error("AndroidFIleSystemView:getSharedFiles", "filterData: " + filterData);

			if (filterData!=null) {
				try {
					filter = ImageFilters.buidFromString(filterData);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			files = mediaFs.listImagesThumbsEntries(start, amount, thumbKind, filter);
		} else {
			if (isRemoteRequest) {
				files = Permissions.getInstance().getFilteredList(dir, useFileHiding, start, amount);
			} else {
				files = __getLocalFiles(dir, useFileHiding);
			}
		}
		return files;
    }
	
	/**
	 * Each call wraps the current external storage directory in a fresh PFile.
	 */
	public PFile getHomeDirectory() {
		File externalRoot = Environment.getExternalStorageDirectory();
		PFile sdHome = new PFile(externalRoot, true);// sd home directory
		return sdHome;
	}
	
	public String getSystemDisplayName(File f) {
		return f.getName();
	}
		
	public String getSystemTypeDescription(File f) {
		return blank;
	}
	
	/**
	 * Rebuilds the roots on every call, which also creates any missing namespace directories, then
	 * compares by absolute path.
	 */
	public boolean isRoot(File f) {
		PFile []roots = getRoots();
		for (int i=0; i<roots.length; i++) {
			if (roots[i].getAbsolutePath().equals(f.getAbsolutePath())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Local listing with no paging and systemUserID 0, so the Images filter is looked up for user
	 * 0.
	 */
	public PFile[] getLocalFiles(File dir, boolean useFileHiding) throws ConnectionException {
		Peer.log("getLocalFiles(File dir, boolean useFileHiding)");
		return _getFilteredFiles(dir, useFileHiding, -1, 0, false, 11, 0);
	}
	
	/**
	 * Lists only readable directories. Entries are keyed by absolute path in a HashMap, so
	 * duplicates collapse into one. Each entry is marked readable and writable without checking
	 * its real permissions, and the result is sorted with PFile.NameComparator.
	 */
	public PFile[] __getLocalFiles(File dir, boolean useFileHiding) {
		TLog.info("Lisnting: " + dir.getAbsolutePath());

		TLog.info("isfile: " + dir.isFile());
        TLog.info("isdirectory: " + dir.isDirectory());
        TLog.info("canread: " + dir.canRead());

        PFile []pfs;
        
        if (dir.canRead() && dir.isDirectory() ) {
        	File list[]=dir.listFiles();
            TLog.info("listed: " + list.length);
			if (list.length==0) return new PFile[0];
			
			// hash map to store the files and prevent the dupes
			HashMap<String, PFile> files = new HashMap<String, PFile>();
			for (File f : list) {
				// add only directories to the list
				if (f.isDirectory() || !useFileHiding)
				{
					TLog.info("listed: " + f.getAbsolutePath() + ", isDirectory? " + f.isDirectory());
					PFile p = new PFile(f);
					p.setCanWrite(true);
					p.setCanRead(true);
					files.put(f.getAbsolutePath(), p);
				}
			}
			pfs = files.values().toArray(new PFile[files.size()]);
			Arrays.sort(pfs, new PFile.NameComparator());
        }else {
        	pfs = new PFile[0];
        }
        return pfs;
    }
	
	/**
	 * Returns NO_STORAGE_ERROR when the card is not mounted and CANNOT_STAT_ERROR if StatFs
	 * throws. Otherwise it returns available blocks times block size divided by 400000, truncated:
	 * 1000 blocks of 4096 give 4096000 / 400000 = 10.24, which becomes 10.
	 */
	public static long getSdcardFreeSpace() {
		long space = CANNOT_STAT_ERROR;
		try {
			if (!isSDCardMounted()) return NO_STORAGE_ERROR;
			String storageDirectory = Environment.getExternalStorageDirectory().toString();
			StatFs stat = new StatFs(storageDirectory);
			float remaining = ((float)stat.getAvailableBlocks() * (float)stat.getBlockSize()) / 400000F;
			space = (long)remaining;
		} catch (Exception e) {
		}
		return space;
	}
	
	/**
	 * Same calculation as getSdcardFreeSpace, but over the total block count instead of the
	 * available blocks.
	 */
	public static long getSdcardTotalSpace() {
		long space = CANNOT_STAT_ERROR;
		try {
			if (!isSDCardMounted()) return NO_STORAGE_ERROR;
			String storageDirectory = Environment.getExternalStorageDirectory().toString();
			StatFs stat = new StatFs(storageDirectory);
			float remaining = ((float)stat.getBlockCount() * (float)stat.getBlockSize()) / 400000F;
			space = (long)remaining;
		} catch (Exception e) {
		}
		return space;
	}
	
	/**
	 * Same roots as getRoots(), but the Wi-Fi lock is taken first.
	 */
	public PFile[] getFilteredRoots() {
		return getRoots(true);
	}
	
	// obtain the thumnails
	@Override
	public PFile getThumbnail(File file, int thumbKind, boolean isRemoteRequest) {
		if (isRemoteRequest) lockWifi();

		Peer.log("SHARE: AndroidFileSystem:getThumbnail(): " + file.getAbsolutePath());

		// The media type is detected from the path. Unknown types return null. Images always get a
		// thumbnail lookup or creation, videos only with VideoThumbSupport, and any other type
		// returns null.
		MediaFileType mediaType = MediaFile.getFileType(file.getAbsolutePath());
		
		if (mediaType==null) return null;
		
		if (MediaFile.isImageFileType(mediaType.fileType)) {
			MediaFilesystem mfs = new MediaFilesystem();
			return mfs.getOrCreateImageThumbnail(new PFile(file), thumbKind);
		} else if (MediaFile.isVideoFileType(mediaType.fileType) && VideoThumbSupportWrapper.hasVideoThumbSupport) {
			MediaFilesystem mfs = new MediaFilesystem();
			return mfs.getOrCreateVideoThumbnail(new PFile(file), thumbKind);
		}
		return null;
	}

	/**
	 * Removes the media entries for the path before touching the disk. It then deletes directories
	 * recursively through DeleteDir and files with a single delete. The disk result is returned,
	 * and the media cleanup is not undone if the disk delete fails.
	 */
	@Override
	public boolean delete(PFile file) {
		TLog.error("AndroidFilesystemView", "Deleting " + file.getAbsolutePath());
		File toDelete = new File(file.getAbsolutePath());
		MediaFilesystem mediaFS = new MediaFilesystem();
		// delete any eventual media contents
		mediaFS.deleteMedia(file.getAbsolutePath());
		boolean deleted;
		if (file.isDirectory()) {
			// delete directory
			deleted = DeleteDir.deleteDirectory(toDelete, this);
		} else {
			deleted = toDelete.delete();
		}
		TLog.error("AndroidFilesystemView", "Deleted " + deleted);
		return deleted;
	}

	/**
	 * Renames within the same parent directory. renameMedia runs whether or not the disk rename
	 * succeeded, but the PFile is reloaded onto the new File only on success.
	 */
	@Override
	public boolean rename(PFile file, String newName) {
		File toRename = new File(file.getAbsolutePath());
		File renamedFile = new File(toRename.getParentFile(), newName);
		boolean renamed = toRename.renameTo(renamedFile);
		
		// rename the media entries accordingly
		MediaFilesystem mediaFS = new MediaFilesystem();
		mediaFS.renameMedia(toRename.getAbsolutePath(), renamedFile.getAbsolutePath());

		if (renamed) file.loadLocalFile(renamedFile, false);
		
		return renamed;
	}

	/**
	 * Matches the name's suffix against the mime_image and mime_video arrays. Images always allow
	 * preview, videos only with thumbnail support, and anything else never does.
	 */
	@Override
	public boolean allowPreview(PFile file) {
		if (MimeIcon.checkEndsWithInStringArray(file.getName(),
				context.getResources().getStringArray(R.array.mime_image))) {
			return true;
		} else if (MimeIcon.checkEndsWithInStringArray(file.getName(),
				context.getResources().getStringArray(R.array.mime_video)))
		{
			return videoThumbSupport.hasVideoThumbSupport;
		} else {
			return false;
		}
	}

	@Override
	public PFile[] getFilteredSharedFiles(File dir, boolean useFileHiding,
			int start, int amount) 
	{
		return null;
	}
	
	/**
	 * The static block runs VideoThumbSupport.checkClass() once, when this class is initialised.
	 * Any Throwable, including a linkage error, sets the flag false, and the forwarding methods
	 * then return null or do nothing.
	 */
	public static class VideoThumbSupportWrapper {
		public static boolean hasVideoThumbSupport = false;
		static {
			try {
				VideoThumbSupport.checkClass();
				hasVideoThumbSupport = true;
			} catch (Throwable e) {
				hasVideoThumbSupport = false;
				e.printStackTrace();
			}
		}
		
		VideoThumbSupport videoThumbWrapper;

		public static void setAlpha(View view, float alpha) {
			if (hasVideoThumbSupport)
				VideoThumbSupport.setAlpha(view, alpha);
		}

		public static Bitmap getVideoThumbnail(
				ContentResolver cr, 
				long origId, 
				BitmapFactory.Options options) 
		{
			return hasVideoThumbSupport ? 
					VideoThumbSupport.getVideoThumbnail(cr, origId, options) : 
					null;
		}

		public static Bitmap getImageThumbnail(
				ContentResolver cr,
				long origId, 
				BitmapFactory.Options options) 
		{
			return hasVideoThumbSupport ? 
					VideoThumbSupport.getImageThumbnail(cr, origId, options) :
					null;
		}
		
		public static Bitmap getImageThumbnail(
				ContentResolver cr, 
				long origId, 
				int kind,
				BitmapFactory.Options options) 
		{
			return hasVideoThumbSupport ? 
					VideoThumbSupport.getImageThumbnail(cr, origId, kind, options) : 
					null;
		}

		public static void updateImage(Context context, long imageId, String newPath) {
			if (hasVideoThumbSupport)
				VideoThumbSupport.updateImage(context, imageId, newPath);
		}
		
		public static void updateVideo(Context context, long videoId, String newPath) {
			if (hasVideoThumbSupport)
				VideoThumbSupport.updateVideo(context, videoId, newPath);
		}
	}
	
	public void clear() {
		
	}
	
	public void postInit() {
		// nothing yet
	}

	private final static String blank = "";
	/**
	 * Negative sentinels returned by the space queries, so they cannot be mistaken for a real
	 * size.
	 */
	public static final long NO_STORAGE_ERROR = -10;
	public static final long CANNOT_STAT_ERROR = -20;

	/**
	 * Uses the SIM subscriber ID from TelephonyManager as the device identifier; it can be null
	 * when the ID is unavailable.
	 */
	@Override
	public String getDeviceIdentifier() {

		TelephonyManager mTelephonyMgr;
	mTelephonyMgr = (TelephonyManager)
			context.getSystemService(Context.TELEPHONY_SERVICE); 
	String subscriberId = mTelephonyMgr.getSubscriberId();
	
	TLog.error("AndroidFileSystemView:getDeviceIdentifier(): ", "SETTING HOST ID TO: " + subscriberId);
	return subscriberId;

	}
}
