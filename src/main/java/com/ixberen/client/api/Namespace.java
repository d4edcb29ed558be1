/*
 * Represents a top-level namespace node of the remote file system: a directory with no parent
 * whose path is its name. Its data comes either from a FileSystem lookup by name or from the
 * package-private constructor. Listing, MIME queries and file creation are all passed to the
 * FileSystem singleton. Identity rests on the namespace id alone, which both equals and the cached
 * hash use.
 */
package com.ixberen.client.api;

import com.ixberen.client.api.mime.MimeType;
import com.ixberen.client.api.validator.ValidationException;
import com.ixberen.client.api.validator.Validator;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class Namespace extends BaseNode {

	private String iconName;
	private int namespaceID;
	private String urlBase;

	private int hashCode = 0;

	public Namespace(String name) throws IFileException, ConnectionException {
		super(NodeType.TYPE_NAMESPACE);

		// A null name throws NullPointerException and a blank one throws IllegalArgumentException,
		// both before any FileSystem call is made.
		if (name == null) {
		    throw new NullPointerException();
		}
		if (name.trim().length() == 0) {
		    throw new IllegalArgumentException();
		}

		// The name is resolved through FileSystem and every field is copied from the returned
		// instance, so the stored name is the one FileSystem reports.
		Namespace n = FileSystem.getInstance().getNamespace(name);

		init(n.name, n.namespaceID, n.iconName, n.urlBase);
	}

	Namespace(String name, int UID, String iconName, String urlBase) {
		super(NodeType.TYPE_NAMESPACE);

		init(name, UID, iconName, urlBase);
	}

	private void init(String name, int UID, String iconName, String urlBase) {
		this.name = name;
		this.namespaceID = UID;
		this.iconName = iconName;
		this.urlBase = urlBase;
	}

	public static Namespace[] listRoots() throws ConnectionException {
		return FileSystem.getInstance().getNamespaces();
	}

	public String getParentPath() {
		return "/";
	}

	@Override
	public void delete() throws IFileException {

	}

	public InputStream getIconStream() {

		try {
			// Builds an HTTP URL from urlBase with the URL-encoded icon name as a query parameter;
			// a malformed URL or a failed open only prints the error, and the method returns null.
			URL url = new URL("http://" + urlBase + "/imageview?name="
					+ URLEncoder.encode(iconName));

			return url.openStream();

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static int hashBuilder(int _id, int _type) {

		final int prime = 31;
		// Example: id 5 and type 2 give (5 + 31) * 31 + 2 = 1118.
		int result = _id + 31;
		result = prime * result + _type;

		return result;
	}

	@Override
	public int hashCode() {

		// lazily computed from the namespace id and the namespace node type
		if (hashCode == 0) {
			hashCode = hashBuilder(namespaceID, 2);
		}

		return hashCode;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
    	Namespace other = (Namespace) obj;
    	
    	// Only the id is compared, matching hashCode, so two instances with different names but
    	// the same id are equal.
    	return namespaceID == other.namespaceID;
	}

	public MimeType[] listMimes() throws ConnectionException {
		return FileSystem.getInstance().getMimes(this);
	}

	@Override
	public IFile[] list() throws ConnectionException {
		return FileSystem.getInstance().getRootFolders(this);
	}

	@Override
	public IFile[] list(boolean includeTrash, boolean includeDeleted)
			throws ConnectionException {

		// Both flags are ignored; the result is always the same root folder list.
		return list();
	}

	@Override
	public long length() {
		return 0;
	}

	@Override
	public long lastModified() {
		return 0;
	}

	@Override
	public String getAbsolutePath() {

		return "/" + this.name;
	}

	@Override
	public String getPath() {
		return this.name;
	}

	@Override
	public synchronized IFile createNewFile(String fileName)
			throws IFileException, ConnectionException {
		return createNewFile(fileName, null);
	}

	public synchronized IFile createNewFile(String fileName, String comments)
			throws IFileException, ConnectionException {
		try {
			// The name is validated locally first; a ValidationException is rethrown as
			// IFileException with the same message.
			Validator.validateEntryName(fileName);
		} catch (ValidationException e) {
			throw new IFileException(e.getMessage());
		}

		return FileSystem.getInstance().createFile(this, fileName, comments);
	}
	
    public INode createOrRetrieveNewFile(String fileName) throws IFileException, ConnectionException {
        try {
            Validator.validateEntryName(fileName);
        } catch (ValidationException e) {
            throw new IFileException(e.getMessage());
        }
    
        // Unlike createNewFile, this is not synchronized and passes no comments.
        return FileSystem.getInstance().createOrRetrieveFile(this, fileName, null);
    }    

	@Override
	public IFile getParent() {

		return null;
	}

	@Override
	public int getUID() {
		return this.namespaceID;
	}

	public String getFullPath() {
		return this.name;
	}

	@Override
	public boolean isDirectory() {
		return true;
	}

	@Override
	public int getType() {
		// Matches the type value 2 that hashCode passes to hashBuilder.
		return 2;
	}

	@Override
	public boolean isThumbAllowed() {
		return false;
	}

	@Override
	public boolean isSharingAllowed() {
		return false;
	}

	@Override
	public boolean isShared() {
		return false;
	}

	@Override
	public void rename(String newName) throws IFileException {

	}

}
