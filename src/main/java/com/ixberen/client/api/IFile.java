/*
 * Represents a remote file or folder whose metadata either comes from the FileSystem singleton
 * (looked up by UID and type or by path, then copied field by field in init(IFile)) or is passed
 * straight to the package constructors that call the long init. Display paths are derived from the
 * original path and the name in updatePaths, and rename re-runs that step after the server accepts
 * the new name. Create, move, copy, delete, rename, list and comment changes are delegated to
 * FileSystem. The local-copy helpers find the file under the running Peer's download directory.
 * Equality and hashing rest on UID, type and version UID.
 */
package com.ixberen.client.api;

import com.ixberen.client.api.validator.ValidationException;
import com.ixberen.client.api.validator.Validator;

import java.io.File;

import org.apache.commons.io.FilenameUtils;

/**
 * A Ixberen remote file.
 */
public class IFile extends BaseNode {

	/**
	 * oriPath holds the original path handed to init; path and absolutePath are derived from it
	 * together with name.
	 */
	protected String oriPath, path, parentPath, absolutePath, checksum;
	protected long length;
	/**
	 * A type of 0 marks a folder (see isDirectory, toString and hashCode); any other value is
	 * treated as a file.
	 */
	protected int UID, type, versionUID, versionNumber, parentID, relationsCount,
			sharesCount, lastVersion;
	public long transferenceID;
	protected long lastModified;
	protected String comments, gdataID;

	public enum Attributes {
		TYPE("t"), NAME("n"), FOLDER_ID("foi"), ALLOW_THUMB("at"), ALLOW_GDATA(
				"ag"), VERSIONS("v"), NAM_ID("ni"), PARENT("p"), LAST_VERSION(
				"lv"), IS_COMPLETE("ic"), FILE_ID("fi"), VERSIONS_ID("vi"), FILE_SIZE(
				"fs"), LAST_MOD_DATE("lm"), VERSION_NUMBER("vn"), TRANSFER_UID(
				"tu"), OB_SET_COUNT("osc"), SHARE_COUNT("sc"), GDATA_ID("gi"), COMMENTS(
				"c"), TRANSFERENCE_ID("tid"), CHECKSUM("chk");

		private final String value;

		private Attributes(String value) {
			this.value = value;
		}

		public String getAttributeValue() {
			return this.value;
		}
	}

	/**
	 * Stays -1 unless set: the 11-argument constructor passes its own value, while the 22-argument
	 * constructor always passes -1.
	 */
	int namespaceID = -1;
	protected String transferUID;
	protected IFile parentFile;

	/**
	 * Overwritten by both init methods; the 11-argument constructor passes true, and the file form
	 * of createIDOnlyIFile passes false.
	 */
	protected boolean isComplete = true;

	protected boolean allowThumb = false, allowGData = false;

	/**
	 * The fields come from a second, fully built IFile that FileSystem returns; this instance only
	 * copies them.
	 */
	IFile(long uid, int type) throws IFileException, ConnectionException {
		super(NodeType.TYPE_IFILE);
		IFile i = FileSystem.getInstance().getFile(uid, type);
		init(i);
	}

	public IFile(String path) throws IFileException, ConnectionException {
		super(NodeType.TYPE_IFILE);

		// strip a trailing separator before the lookup
		String s = (path.lastIndexOf("/") == path.length() - 1) ? path
				.substring(0, path.lastIndexOf("/")) : path;
		// After stripping, "/ns/a/" is looked up as "/ns/a".
		IFile i = FileSystem.getInstance().getFile(s);
		init(i);
	}

	/**
	 * Fills in defaults for the remaining fields: version number 0, version UID -1, transferUID
	 * "none", no relations, thumbnails and GData off, no gdataID, last version 0 and no checksum.
	 */
	IFile(String name, String path, long length, int UID, int parent,
			int namespaceID, long lastModified, int type, IFile parentFile,
			String comments, int shareCount) {
		super(NodeType.TYPE_IFILE);
		init(name, path, length, UID, parent, namespaceID, lastModified, type,
				0, -1, parentFile, true, "none", 0, shareCount, comments,
				false, false, null, 0, 0L, null);

	}

	IFile(String name, String path, long length, int UID, int parent,
			long lastModified, int type, int versionNumber, int versionUID,
			IFile parentFile, boolean isComplete, String transferUID,
			int relationsCount, int sharesCount, String comments,
			boolean allowThumb, boolean allowGData, String gdataID,
			int lastVersion, long transferenceID, String checksum) {
		super(NodeType.TYPE_IFILE);

		init(name, path, length, UID, parent, -1, lastModified, type,
				versionNumber, versionUID, parentFile, isComplete, transferUID,
				relationsCount, sharesCount, comments, allowThumb, allowGData,
				gdataID, lastVersion, transferenceID, checksum);
	}

	public static IFile createIDOnlyIFile(int UID) {
		// Type 0, so the result is a folder identified only by UID; equals and hashCode still work
		// because they use UID, type and version UID.
		return new IFile("", "", 0, UID, 0, 0, 0, 0, null, null, 0);
	}

	public static IFile createIDOnlyIFile(int UID, String path) {
		return new IFile("", path, 0, UID, 0, 0, 0, 0, null, null, 0);
	}

	public static IFile createIDOnlyIFile(int UID, int versionUID,
			String path, String name, long length) {
		// Type 1 makes this a file, so hashCode uses versionUID; isComplete is false and
		// parentFile is null.
		return new IFile(name, path, length, UID, 0, 0, 1, 0, versionUID, null,
				false, "", 0, 0, "", false, false, "", 0, 0L, null);
	}

	/**
	 * Copies the derived paths as well, so updatePaths is not needed here. The cached hashCode is
	 * not copied and is worked out again when first needed.
	 */
	void init(IFile i) {

		type = i.type;

		oriPath = i.oriPath;
		name = i.name;

		parentPath = i.parentPath;
		path = i.path;
		absolutePath = i.absolutePath;
		length = i.length;
		UID = i.UID;
		parentID = i.parentID;
		lastModified = i.lastModified;
		versionNumber = i.versionNumber;
		versionUID = i.versionUID;
		parentFile = i.parentFile;
		namespaceID = i.namespaceID;

		isComplete = i.isComplete;

		transferUID = i.transferUID;
		relationsCount = i.relationsCount;
		sharesCount = i.sharesCount;

		comments = i.comments;

		allowThumb = i.allowThumb;
		allowGData = i.allowGData;
		gdataID = i.gdataID;

		lastVersion = i.lastVersion;
		transferenceID = i.transferenceID;
		checksum = i.checksum;
	}

	void init(String name, String originalPath, long length, int UID,
			int parent, int namespaceID, long lastModified, int type,
			int versionNumber, int versionUID, IFile parentFile,
			boolean isComplete, String transferUID, int relationsCount,
			int sharesCount, String comments, boolean allowThumb,
			boolean allowGData, String gdataID, int lastVersion,
			long transferenceID, String checksum) {

		this.oriPath = originalPath;
		this.name = name;
		this.length = length;
		this.UID = UID;
		this.parentID = parent;
		this.lastModified = lastModified;
		this.type = type;
		this.versionNumber = versionNumber;
		this.versionUID = versionUID;
		this.parentFile = parentFile;
		this.namespaceID = namespaceID;

		this.isComplete = isComplete;

		this.transferUID = transferUID;
		this.sharesCount = sharesCount;
		this.relationsCount = relationsCount;
		this.comments = comments;

		this.allowThumb = allowThumb;
		this.allowGData = allowGData;
		this.gdataID = gdataID;
		this.lastVersion = lastVersion;
		this.transferenceID = transferenceID;
		this.checksum = checksum;

		// originalPath is treated as the parent folder's path; updatePaths then appends name to
		// it.
		parentPath = originalPath;
		updatePaths();
	}

	/*
	 * Builds "/" + tokens[index..] joined by "/" + "/" + name; the relative
	 * path skips the first path segment.
	 */
	private String calculatePath(String p, boolean fullPath) {
		// Example: p "/ns/a/b" and name "f.txt" split into ["", "ns", "a", "b"]. Full mode starts
		// at index 1 and gives "/ns/a/b/f.txt". Relative mode starts at index 2 and gives
		// "/a/b/f.txt". The empty token at index 0, left by the leading slash, is never used.
		String[] tokens = p.split("/");
		String singlePath = "";
		int index;
		if (fullPath)
			index = 1;
		else
			index = 2;

		int length = tokens.length;
		singlePath += "/";
		for (int i = index; i < length; i++) {
			singlePath += tokens[i];
			singlePath += "/";
		}

		return singlePath + name;
	}

	private Peer getPeerInstance() {

		Peer peer = null;
		// Any failure to reach the running peer becomes null, and callers read null as "no local
		// access".
		try {
			peer = Peer.getRunningInstance();
		} catch (Exception ex) {
			// no running peer: treated as null
		}
		return peer;
	}

	public boolean existsLocal() {

		File localFile = getLocalFile();
		if (localFile == null)
			return false;

		// A local file whose size differs from the remote length, such as a partial download,
		// counts as absent.
		return (localFile.exists() && localFile.length() == length);
	}

	public String getLocalAbsolutePath() {
		Peer peer = getPeerInstance();
		if (peer == null)
			return null;
		PeerSettings set = peer.getSettings();
		if (set.getDownloadDirectory() == null)
			return null;

		// Unlike getLocalFile, this leaves out the user login and the versioned name and does not
		// check that the file exists.
		return set.getDownloadDirectory() + "/" + getAbsolutePath();

	}

	public String getVersionedName(boolean force) {
		// Example: "photo.jpg" at version 2 with lastVersion 3 becomes "photo(ver.2).jpg"; a name
		// with no extension gives "README(ver.2)". force adds the suffix even to the latest
		// version.
		if (versionNumber == lastVersion && !force)
			return getName();

		String baseName = FilenameUtils.getBaseName(getName());
		String ext = FilenameUtils.getExtension(getName());

		return baseName + "(" + "ver." + versionNumber() + ")"
				+ ((!ext.equals("")) ? "." + ext : "");

	}

	public String getVersionedName() {
		return getVersionedName(false);
	}

	public File getLocalFile() {
		Peer peer = getPeerInstance();
		if (peer == null)
			return null;
		PeerSettings set = peer.getSettings();
		if (set.getDownloadDirectory() == null)
			return null;

		File dowlFldr = new File(set.getDownloadDirectory());
		if (!dowlFldr.exists())
			return null;

		// files are stored locally under their versioned name
		String fileName = (!isDirectory() ? getVersionedName() : getName());

		// The local layout is downloadDirectory/userLogin/parentPath/fileName; the method returns
		// null if any step is missing.
		File localFile = new File(set.getDownloadDirectory(),
				set.getUserLogin()
						+ File.separator + getParentPath() + File.separator
						+ fileName);
		if (!localFile.exists())
			return null;

		return localFile;
	}

	public void deleteLocal() {
		if (existsLocal()) {
			// The boolean result of File.delete is ignored.
			File toDel = getLocalFile();
			toDel.delete();
		}
	}

	public Relation[] listRelations() throws ConnectionException {
		TRFFileSystem trfFs = TRFFileSystem.getInstance();
		return trfFs.listRelations(this);
	}

	public boolean isDirectory() {
		return (type == 0) ? true : false;
	}

	public IFile createNewFile(String fileName) throws IFileException,
			ConnectionException {
		return createNewFile(fileName, null);
	}

	public IFile createNewFile(String fileName, String comments)
			throws IFileException, ConnectionException {

		try {
			// A validation failure is rethrown as IFileException that keeps only the message.
			Validator.validateEntryName(fileName);
		}catch( ValidationException ve ) {
                throw new IFileException(ve.getMessage()) ;
                
            }
		return FileSystem.getInstance().createFile(this, fileName, comments);
	}

	@Override
	public IFile createOrRetrieveNewFile(String fileName)
			throws IFileException, ConnectionException {
		try {
			Validator.validateEntryName(fileName);
		}catch( ValidationException ve ) {
                throw new IFileException(ve.getMessage()) ;
                
            }
		
		// Passes this file's own comments field, since the method takes no comments argument.
		return FileSystem.getInstance().createOrRetrieveFile(this, fileName,
				comments);
	}

	public boolean move(INode targetFolder) throws IFileException,
			ConnectionException {
		return FileSystem.getInstance().move(this, targetFolder);
	}

	public boolean copy(INode targetFolder) throws IFileException,
			ConnectionException {
		return FileSystem.getInstance().copy(this, targetFolder);
	}

	public void delete() throws IFileException {
		// The local copy is removed before the server call, so it is gone even if the remote
		// delete fails.
		deleteLocal();
		try {
			FileSystem.getInstance().delete(this);
		} catch (ConnectionException e) {
			throw new IFileException(e.getMessage());
		}
	}

	public int getSharesCount() {
		return sharesCount;
	}

	private void updatePaths() {
		this.absolutePath = calculatePath(oriPath, true);
		this.path = calculatePath(oriPath, false);
	}

	public void rename(String newName) throws IFileException {
		// Nothing happens when the name is unchanged. The name and paths change only after the
		// server rename succeeds, so a failure leaves the local state as it was.
		if (!name.equals(newName)) {
			
			try {
				Validator.validateEntryName(newName);
			}catch( ValidationException ve ) {
                throw new IFileException(ve.getMessage()) ;
                
            }
			
			try {
				FileSystem.getInstance().rename(this, newName);
			} catch (ConnectionException e) {
				throw new IFileException(e.getMessage());
			}
			name = newName;
			updatePaths();
		}

	}

	public IFile[] list() throws ConnectionException, IFileException {
		// A non-folder returns an empty array without asking the server; the default lists folders
		// and files without limiting to top-most versions.
		return (!isDirectory()) ? new IFile[0] : FileSystem.getInstance()
				.getFoldersListing(this, true, false);
	}

	public IFile[] list(boolean folderAndFiles, boolean topMostVersions)
			throws ConnectionException, IFileException {
		return (!isDirectory()) ? new IFile[0] : FileSystem.getInstance()
				.getFoldersListing(this, folderAndFiles, topMostVersions);
	}

	public long length() {
		return length;
	}

	public long lastModified() {
		return lastModified;

	}

	public INode getParent() throws IFileException, ConnectionException {
		// A parentPath such as "/ns" splits into two parts and names a Namespace; deeper paths
		// build an IFile, which runs a FileSystem lookup.
		return (parentPath.split("/").length == 2) ? new Namespace(parentPath)
				: new IFile(parentPath);

	}

	public int getUID() {
		return UID;
	}

	public String getPath() {
		return path;
	}

	public String getAbsolutePath() {
		return absolutePath;
	}

	public String getParentPath() {
		return parentPath;
	}

	public int versionNumber() {
		return versionNumber;
	}

	public int getVersionUID() {
		return versionUID;
	}

	public boolean isComplete() {
		return isComplete;
	}

	public boolean isRelated() {
		return (relationsCount > 0) ? true : false;
	}

	public boolean isShared() {
		return (sharesCount > 0) ? true : false;
	}

	public int getRelationsCount() {
		return relationsCount;
	}

	public int lastVersion() {
		return lastVersion;
	}

	public void setComments(String comments) throws ConnectionException {
		// The field is updated before the server call, so it keeps the new value even if
		// setComments throws.
		this.comments = comments;
		FileSystem.getInstance().setComments(this);
	}

	public boolean isThumbAllowed() {
		return allowThumb;
	}

	public boolean isGDataCompatible() {
		return allowGData;
	}

	public String getChecksum() {
		return checksum;
	}

	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}

	public String getComments() {
		return comments;
	}

	public boolean isSharingAllowed() {
		return true;
	}

	@Override
	public String toString() {
		String s = ((type == 0) ? "FOLDER" : "FILE") + " (" + "oriPath = "
				+ oriPath + ", absolutePath = " + absolutePath + ", name = "
				+ name + ", path = " + path + ", length = " + length
				+ ", UID = " + UID + ", parentID = " + parentID
				+ ", namespaceID = " + namespaceID + ", lastModified = "
				+ lastModified + ", type = " + type + ", versionNumber = "
				+ versionNumber + ", versionUID = " + versionUID + ")";
		return s;
	}

	public String getGdataID() {
		return this.gdataID;
	}

	/**
	 * Changes the count by the number of entries given; null or empty input leaves it unchanged,
	 * and no lower bound is enforced.
	 */
	protected void injectShareData(ShareData[] shareData, boolean isAddition) {
		if (shareData == null || shareData.length == 0)
			return;
		if (isAddition) {
			sharesCount += shareData.length;
		} else {
			sharesCount -= shareData.length;
		}

	}

	public static int hashBuilder(int _id, int _type) {
		// Example: id 5 and type 1 give 31 * (31 * 1 + 5) + 1 = 1117.
		final int prime = 31;
		int result = 1;
		result = prime * result + _id;
		result = prime * result + _type;
		return result;
	}

	/**
	 * 0 means "not computed yet"; once computed, the value assumes type, UID and versionUID stay
	 * the same.
	 */
	private int hashCode = 0;

	@Override
	public int hashCode() {

		// folders hash by UID, files by version UID
		if (hashCode == 0) {
			if (type == 0) {
				hashCode = hashBuilder(UID, 0);

			} else {
				hashCode = hashBuilder(versionUID, 1);
			}
		}
		return hashCode;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Because of the exact class check, an IFile subclass instance never equals a plain IFile.
		// All fields used by hashCode are compared here, which keeps equal objects hashing alike.
		if (getClass() != obj.getClass())
			return false;
		IFile other = (IFile) obj;
		if (UID != other.UID)
			return false;
		if (type != other.type)
			return false;
		if (versionUID != other.versionUID)
			return false;

		return true;
	}

	@Override
	public int getType() {
		return type;
	}

}
