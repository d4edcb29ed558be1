/*
 * Common contract for nodes in the client's file tree: navigation, creation, deletion, renaming,
 * listing and metadata queries. It extends Serializable, and separator fixes "/" as the delimiter
 * that IFile's path logic splits on. IFile shows one implementation: list returns an empty array
 * for non-folders, and getParent returns either a Namespace or an IFile.
 */
package com.ixberen.client.api;

import java.io.Serializable;

public interface INode extends Serializable {
	public static final String separator = "/";

	public String getName();
	public INode getParent() throws IFileException, ConnectionException;
	public boolean isDirectory();
	public INode createNewFile(String fileName)
			throws IFileException, ConnectionException;
	public INode createOrRetrieveNewFile(String fileName)
			throws IFileException, ConnectionException;
	public void delete() throws IFileException;
	public void rename(String newName) throws IFileException;
	public INode[] list() throws ConnectionException, IFileException;
	/**
	 * folderAndFiles and topMostVersions are passed unchanged to the FileSystem listing call in
	 * IFile; plain list() uses true and false.
	 */
	public INode[] list(boolean folderAndFiles, boolean topMostVersions)
			throws ConnectionException, IFileException;

	public long lastModified();
	public long length();
	
	public int getUID();
	public String getPath();
	public String getAbsolutePath();
	public boolean equals(Object obj);
	public boolean isCached();
	public int getType();

	public boolean isShared();
	public String getParentPath();
	
	public BaseNode.NodeType getNodeType();
	public boolean isThumbAllowed();
	public boolean isSharingAllowed();
	
}
