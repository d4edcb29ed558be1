/*
 * Models a file or directory that lives either on this machine or on a peer device, and routes
 * each operation by the isLocal flag. Local work goes through the FileSystemView from PeerFactory,
 * and remote work goes through the PeerFileSystem singleton. The File-based constructors fill
 * every field from disk via loadLocalFile, while the other constructors take values that were
 * already known. The MD5 path hash and the shared-children count are fetched lazily and cached.
 * Equality and hashing cover the path, device and metadata fields, but not the name or
 * permissions.
 */
package com.ixberen.client.api;

import com.ixberen.client.api.validator.ValidationException;
import com.ixberen.client.api.validator.Validator;
import com.twmacinta.util.MD5;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Comparator;
import java.util.Vector;

import org.apache.commons.io.FilenameUtils;

public class PFile extends BaseNode {
	
	/**
	 * Path separator that getParentPath splits on; loadLocalFile rewrites local paths to use it.
	 */
	public static final String separator = "/"; //FIXME UNIX ONLY?
	private static final long serialVersionUID = 4855260419750330380L;
	
	/**
	 * Each constant carries a short key string, which getAttributeKey returns.
	 */
	public enum Attributes {
		NODE_CATEGORY("nc"), PATH("p"), TYPE("t"), LAST_MODIFIED("lm"), 
		IS_ROOT("r"), OBJECT_TYPE("o"), SYS_DISPLAY_NAME("dn"), SYS_TYPE_DESCRIPTION("td"), 
		CAN_READ("cr"), CAN_WRITE("cw"),ROOT_SYSTEM_NAME("rsn"), LENGTH("l"), 
		EXTRA_DATA("ed"), EXTRA_ATTR("ea"), ALLOW_THUMB("at"), IS_SHARED("is"),
		VIRTUAL_PATH("vp");
		
		protected String key;
		
		Attributes(String key) {
			this.key = key;
		}
		
		public String getAttributeKey() {
			return key;
		}
		
	}
	
	public int objectType = -1;
	private boolean canRead = false;
	private boolean canWrite = false;
	protected boolean isLocal = false;
	protected File _java_io_file = null;
	protected String rootSystemName = null;
	private boolean allowThumb = false;
	/**
	 * A value of -1 means not yet fetched; getSharedChildrenSize replaces it on first use.
	 */
	private transient int sharedChildrenSize = -1;
	private long length;
	private String path;
	// 0 = directory, 1 = file
	private int type;
	private Device device;
	private long lastModified;
	boolean isRoot;
	protected byte[] extraData;
	public String virtualPath;
	/**
	 * Derived in the remote-values constructor as virtualPath != null.
	 */
	public transient boolean isVirtual; // not serializable
	protected String extraAttrs;
	private String systemDisplayName;
	private String systemTypeDescription;
	protected boolean isShared;
	/**
	 * Refreshed together with isShared by updateSharingState, and only for local files.
	 */
	protected int sharesCount;
	private String hashedPath;
	
	/**
	 * Sorts directories before files, then by name ignoring case. For example, folder "b" against
	 * file "a" gives -1, so the folder comes first; files "Apple" and "apple" compare as 0. Every
	 * comparison is logged.
	 */
	public static class NameComparator implements Comparator<PFile> {
		
		@Override
		public int compare(PFile node1, PFile node2) {
			Peer.log("PFile.NameComparator:compare() " + node1.name + ", " + node2.name);
			return
				(node1.isDirectory() && !node2.isDirectory()) ? -1 :
					(!node1.isDirectory() && node2.isDirectory()) ? 1 :
						node1.name.compareToIgnoreCase(node2.name);
		}
	}

	public PFile(long length, String name, String path, boolean isDirectory, int peerID, boolean isLocal, boolean canWrite, boolean canRead) {
		super(NodeType.TYPE_PFILE);
		this.length = length;
		this.name = name;
		this.path = path;
		this.type = isDirectory ? 0 : 1;
		this.device = new Device();
		this.device.setPeerID(peerID);
		this.isLocal = isLocal;
		this.canWrite = canWrite;
		this.canRead = canRead;
	}

	/**
	 * For roots with a system name, that name becomes the display name. Otherwise the name is the
	 * last path segment, so "/home/u/doc.txt" gives "doc.txt".
	 */
	PFile(Device remotePeer, String systemName, String path, int type, long lastModified, long length, boolean isRoot, int objectType, boolean canRead, boolean canWrite, byte[] extraData, boolean thumbAllowed, boolean isShared, String virtualPath) {
		super(NodeType.TYPE_PFILE);
		this.device = remotePeer;
		this.rootSystemName = systemName;
		this.type = type;
		this.lastModified = lastModified;
		this.length = length;
		this.isRoot = isRoot;
		this.objectType = objectType;
		this.canRead = canRead;
		this.canWrite = canWrite;
		this.extraData = extraData;
		this.allowThumb = thumbAllowed;
		this.virtualPath = virtualPath;
		this.isVirtual = virtualPath != null;
		if (isRoot && systemName != null) {
			this.name = systemName;
		} else {
			this.name = FilenameUtils.getName(path);
		}
		this.path = path;
	}
	
	public PFile(File file, boolean isRoot) {
		super(NodeType.TYPE_PFILE);
		loadLocalFile(file, isRoot);
	}
	
	
	public PFile(String uri) {
		super(NodeType.TYPE_PFILE);
	}

	
	/**
	 * Is this file a local file to this machine?
	 */
	public boolean isLocal() {
		return isLocal;
	}
	
	public PFile(File file) {
		this(file,false);
	}

	@Deprecated
	public void setLocal(boolean isLocal) {
		this.isLocal = isLocal;
	}
	
	/**
	 * Hex MD5 of the path's UTF-8 bytes, or null for a null path. UTF-8 is always available in
	 * Java, so the empty catch is not reached in practice.
	 */
	public static String toMD5Hash(String path) {
		String hash = null;
		try {
			hash = path == null ? null : MD5.asHex(path.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {}
		return hash;
	}
	
	public String getHashedPath() {
		// Computed once and reused. A null path yields null, so the hash is recomputed on every
		// call.
		if (hashedPath == null) {
			hashedPath = toMD5Hash(this.path);
		}
		return hashedPath;
	}
	
	/**
	 * Fills every field from the given java.io.File and marks the node local.
	 */
	protected void loadLocalFile(File file, boolean isRoot) {
		this._java_io_file = file;
		this.isRoot = isRoot;
		this.isLocal  = true;
		this.path = file.getAbsolutePath();
		FileSystemView fsv = PeerFactory.getFileSystemView();
		if (isRoot) {
			this.name = fsv.getSystemDisplayName(file);
		} else {
			// The name is taken before the separators are rewritten. FilenameUtils.getName accepts
			// both separator styles.
			this.name = FilenameUtils.getName(this.path);
		}
		// Normalizes the path, so "C:\dir\a.txt" becomes "C:/dir/a.txt". getParentPath and the
		// hash then always see "/" separators.
		this.path = FilenameUtils.separatorsToUnix(this.path);
		this.type = file.isDirectory() ? 0 : 1;
		this.length = file.length();
		this.lastModified = file.lastModified();
		this.objectType = fsv.getObjectType(file);
		// A null display name or type description from the view is stored as "".
		this.systemDisplayName = fsv.getSystemDisplayName(file) == null ? "" : fsv.getSystemDisplayName(file);
		this.systemTypeDescription = fsv.getSystemTypeDescription(file) == null ? "" : fsv.getSystemTypeDescription(file);
		this.device = Device.thisDevice();
		this.canRead = file.canRead();
		this.canWrite = file.canWrite();
		// Runs after every other field is set, so the view receives a fully loaded object.
		this.allowThumb = PeerFactory.getFileSystemView().allowPreview(this);
	}

	protected void updateSharingState() {
		// The node counts as shared when at least one share is registered for its path.
		sharesCount = ShareManager.deviceShareInfo.getSharesCount(path);
		isShared = sharesCount > 0;
	}
	
	@Override
	public long length() {
		return this.length;
	}

	@Override
	public long lastModified() {
		return this.lastModified;
	}

	@Override
	public String getPath() {
		return this.path;
	}
	
	@Override
	public String getParentPath() {
		// Expects the path to contain "/". "/a/b.txt" yields "/a", and "/x" yields "".
		int index = this.path.lastIndexOf(PFile.separator);
		return this.path.substring(0, index);
	}

	@Override
	public String getAbsolutePath() {
		return this.path;
	}

	@Override
	public boolean isDirectory() {
		return type == 0;
	}
	
	@Override
	public PFile[] list() throws ConnectionException {
		// Uses the default thumbnail kind 11, which is passed on unchanged to remote listings.
		return this.list(11);
	}
	
	public int getSharedChildrenSize() {
		if (sharedChildrenSize == -1) {
			// Asks the permissions singleton only on the first call and caches the answer in a
			// transient field.
			sharedChildrenSize = FileSystemView.Permissions.getInstance().getSharedChildrenSize(this.path);
		}
		return sharedChildrenSize;
	}
	
	public PFile[] list(int thumbKind) throws ConnectionException {
		Peer.log("PFile:list() " + isLocal);
		// Local listings read the directory straight from disk through the view. Remote listings
		// ask the peer's device for this path.
		if (isLocal) {
			return PeerFactory.getFileSystemView().getLocalFiles(new File(this.path), false);
		}
		return PeerFileSystem.getInstance().list(device, this.path, thumbKind);
	}
	
	public PFile[] list(int start, int amount) throws ConnectionException {
		return this.list(start, amount, 11);
	}
	
	public PFile[] list(int start, int amount, int thumbKind) throws ConnectionException {
		PFile[] nodes;
		// The local branch returns the full directory listing from the view.
		if (isLocal) {
			nodes = PeerFactory.getFileSystemView().getLocalFiles(new File(this.path), false);
		} else {
			long startTime = System.currentTimeMillis();
			nodes = PeerFileSystem.getInstance().list(device, this.path, start, amount, thumbKind);
			Peer.log("list(range) in " +(System.currentTimeMillis() - startTime) + " ms ");
		}
		return nodes;
	}
	
	@Override
	public void rename(String newName) throws IFileException {
		// The checks run in order: locality, then root, then name validation. A
		// ValidationException is rethrown as IFileException with the same message.
		if (!isLocal)
			throw new IFileException("Permission denied. Node is not local");
		if (this.isRoot)
			throw new IFileException("Permission denied. ");
		try {
			Validator.validateEntryName(newName);
		} catch (ValidationException e) {
			throw new IFileException(e.getMessage());
		}
		boolean renamed = PeerFactory.getFileSystemView().rename(this, newName);
		if (!renamed) {
			throw new IFileException("Could not rename file");
		}
	}

	@Override
	public void delete() throws IFileException {
		boolean deleted;
		// Both branches reduce to one flag. A remote ConnectionException is swallowed and reported
		// as the generic IFileException below.
		if (isLocal) {
			deleted = PeerFactory.getFileSystemView().delete(this);
		} else {
			deleted = false;
			try {
				PeerFileSystem.getInstance().delete(this);
				deleted = true;
			} catch (ConnectionException e) {}
		}
		if (!deleted)
			throw new IFileException("Error deleting object");
	}	

	@Override
	public boolean isShared() {
		// Local nodes recompute their sharing state on every call. Remote nodes return the flag
		// they were built with.
		if (isLocal) {
			updateSharingState();
		}
		return isShared;
	}

	@Override
	public PFile[] list(boolean filesAndFolders, boolean topMostVersions) throws ConnectionException,IFileException	{
		// When filesAndFolders is false, only directories from the default listing are kept;
		// otherwise the listing is returned unfiltered.
		if (!filesAndFolders) {
			PFile[] list = this.list();
			Vector<PFile> result = new Vector<PFile>();
			for (PFile f : list) {
				if (f.isDirectory()) {
					result.add(f);
				}
			}
			return result.toArray(new PFile[result.size()]);
		}
		return this.list();

	}
	
	public Device getDevice() {
		return device;
	}
	
	protected void setDevice(Device device) {
		this.device = device;
	}
	
	public boolean isRoot() {
		return this.isRoot;
	}
	
	public int getObjectType() {
		return objectType;
	}

	public String getSystemDisplayName() {
		return systemDisplayName;
	}

	public void setSystemDisplayName(String systemDisplayName) {
		this.systemDisplayName = systemDisplayName;
	}

	public String getSystemTypeDescription() {
		return systemTypeDescription;
	}

	public void setSystemTypeDescription(String systemTypeDescription) {
		this.systemTypeDescription = systemTypeDescription;
	}

	public boolean canRead() {
		return canRead;
	}
	
	void setCanRead(boolean canRead) {
		this.canRead = canRead;
	}

	public boolean canWrite() {
		return canWrite;
	}
	
	void setCanWrite(boolean canWrite) {
		// Local nodes can only clear write permission or keep it. A local file built with canWrite
		// false never gains it, while remote nodes accept any value.
		if (!isLocal || this.canWrite) {
			this.canWrite = canWrite;
		}
	}
	
	public void setRoot(boolean isRoot) {
		this.isRoot = isRoot;
	}

	@Override
	public int getType() {
		return type;
	}
	
	@Override
	public boolean isThumbAllowed() {
		return this.allowThumb;
	}
	
	@Override
	public INode createNewFile(String fileName) throws IFileException, ConnectionException {
		try {
			// Invalid names are rejected before any file-system work. The validator's message is
			// passed on in the IFileException.
			Validator.validateEntryName(fileName);
		} catch (ValidationException e) {
			throw new IFileException(e.getMessage());
		}
		PFile newFolder;
		if (isLocal) {
			File javaFile = PeerFactory.getFileSystemView().createFileObject(this, fileName);
			// The created File must exist afterwards; otherwise creation counts as failed. The new
			// node is rebuilt from disk and given this node's device.
			if (javaFile == null || (javaFile != null && !javaFile.exists())){
				throw new IFileException("Error creating folder, permission denied");
			}
			Peer.log(javaFile.getAbsolutePath());
			newFolder = new PFile(javaFile);
			newFolder.setDevice(this.device);	
		} else {
			// Remote creation is delegated entirely to the peer file system, which returns the new
			// node.
			newFolder = PeerFileSystem.getInstance().createFile(this, fileName);
		}
		return newFolder;
	}
	
	@Override
	public INode createOrRetrieveNewFile(String fileName) throws IFileException, ConnectionException {
		return createNewFile(fileName);
	}
	
	@Override
	public INode getParent() throws IFileException {
		// Parents are resolved only from the local disk. getParentFile returns null at a
		// file-system root, which is reported as an error.
		if (!isLocal)
			throw new IFileException("Parent not available. Node is not local");
		File file = new File(getAbsolutePath());
		File parentFile = file.getParentFile();
		if (parentFile == null)
			throw new IFileException("Node has no parent");
		return new PFile(parentFile);
	}
	
	public byte[] getExtraData() {
		return extraData;
	}

	protected void setExtraData(byte[] extraData) {
		this.extraData = extraData;
	}
	
	protected String getExtraAttrs() {
		return extraAttrs;
	}

	protected void setExtraAttrs(String extraAttrs) {
		this.extraAttrs = extraAttrs;
	}

	@Override
	public int getUID() {
		// Equal nodes therefore share a UID, but distinct nodes can collide.
		return hashCode();
	}

	@Override
	public boolean isCached() {
		return false;
	}
	
	public int getSharesCount() {
		return sharesCount;
	}

	@Override
	public void setCached(boolean b) {}
	
	@Override
	public boolean isSharingAllowed() {
		// Sharing requires an active connection, a directory, and a device that reports itself
		// local.
		return Peer.isConnected() && this.isDirectory() && device.isLocal();
	}
	
	public boolean isOwner() {
		// Local nodes and nodes with no device are treated as owned. Otherwise ownership is the
		// negation of the device's isAlien flag.
		return this.isLocal ? true : device == null ? true : !device.isAlien;	
	}
	
	public boolean isVirtual() {
		return this.isVirtual;
	}
	
	public String getVirtualPath() {
		return this.virtualPath;
	}
	
	public String toRepresentation() {
		String s = null;
		try {
			// Any encoding failure is swallowed and yields null.
			s = ObjectBuilder.encodePFile(this, true).toString();
		} catch (Exception e) {}
		return s;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((device == null) ? 0 : device.hashCode());
		// Booleans contribute 1231 for true and 1237 for false, following Boolean.hashCode.
		result = prime * result + (isLocal ? 1231 : 1237);
		result = prime * result + (isRoot ? 1231 : 1237);
		// Folds the 64-bit value into an int. For example, lastModified 0x100000005 XOR 0x1 gives
		// 0x100000004, which casts to 4.
		result = prime * result + (int) (lastModified ^ (lastModified >>> 32));
		result = prime * result + (int) (length ^ (length >>> 32));
		result = prime * result + objectType;
		result = prime * result + ((path == null) ? 0 : path.hashCode());
		result = prime * result + ((rootSystemName == null) ? 0 : rootSystemName.hashCode());
		result = prime * result + ((systemDisplayName == null) ? 0 : systemDisplayName.hashCode());
		result = prime * result + (systemTypeDescription == null ? 0 : systemTypeDescription.hashCode());
		result = prime * result + type;			
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// An exact class match is required, so a subclass instance never equals a plain PFile.
		if (getClass() != obj.getClass())
			return false;
		PFile other = (PFile) obj;
		// Compares exactly the fields that hashCode mixes, which keeps equal objects on equal
		// hashes. Name, permissions and extra data are ignored.
		if (device == null) {
			if (other.device != null)
				return false;
		} else if (!device.equals(other.device))
			return false;
		if (isLocal != other.isLocal)
			return false;
		if (isRoot != other.isRoot)
			return false;
		if (lastModified != other.lastModified)
			return false;
		if (length != other.length)
			return false;
		if (objectType != other.objectType)
			return false;
		if (path == null) {
			if (other.path != null)
				return false;
		} else if (!path.equals(other.path))
			return false;
		if (rootSystemName == null) {
			if (other.rootSystemName != null)
				return false;
		} else if (!rootSystemName.equals(other.rootSystemName))
			return false;
		if (systemDisplayName == null) {
			if (other.systemDisplayName != null)
				return false;
		} else if (!systemDisplayName.equals(other.systemDisplayName))
			return false;
		if (systemTypeDescription == null) {
			if (other.systemTypeDescription != null)
				return false;
		} else if (!systemTypeDescription.equals(other.systemTypeDescription))
			return false;
		if (type != other.type)
			return false;
		return true;
	}
	
	
}
