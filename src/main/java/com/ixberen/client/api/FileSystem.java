package com.ixberen.client.api;

import com.ixberen.client.api.mime.MimeType;

import java.util.Vector;

/**
 * Manages the operations regarding the distributed file system.
 *
 */
public class FileSystem {
	
	/**
	 * Set by getInstance and read by every other method, so getInstance must run before any file
	 * operation.
	 */
	private static Peer peer;
	
	/**
	 * Only some methods hold this lock; the listing, move, copy, rename, delete and create calls
	 * run without it.
	 */
	Object lock = new Object();
	private FileSystemCache fileSystemCache = FileSystemCache.getInstance();
	
	/**
	 * Returns the file system instance of the running peer.
	 * @return
	 */
	static FileSystem getInstance() throws ConnectionException{
		// The static peer is refreshed on every call, so all FileSystem objects use whichever peer
		// ran last.
		peer = Peer.getRunningInstance();
		return peer.fileSystem;		
	}

	/**
	 * Returns the IFile object with the given uid. If the file is not found
	 * an exception will be thrown.  
	 * @param uid 
	 * @return
	 * @throws IFileException
	 */
	IFile getFile(long uid, int type) throws IFileException, ConnectionException{
		Peer.log("FileSystem::getFile()");		
		
		synchronized (lock) {
			// The transaction ID pairs this request with its response in peer.operations; remove
			// reads the response and clears the entry in one step.
			String transactionID = TransactionUIDGenerator.generateGUID(this);
			peer.fsOp.requestFile(this, (int)uid, type, transactionID);
			Object result = peer.operations.remove(transactionID);
			// A missing response and a String response both mean the file was not found.
			if (result==null || result instanceof String)
				throw new IFileException("File not found ");
			
			return (IFile) result;
		}	
	}
	
	/**
	 * Returns an IFile item with the given path. If the path does not exist
	 * or it does not point to and IFIle an exception will be thrown
	 * @param path
	 * @return
	 * @throws IFileException
	 */
	IFile getFile(String path) throws IFileException, ConnectionException{
		Peer.log("FileSystem::getFile(String path)");
		
		synchronized (lock) {
			// On a cache hit the peer is not contacted at all.
			IFile node = (IFile) fileSystemCache.get(path);
			if (node != null){
				System.out.println(" *** FROM CACHE! *** ");
			}else{
				String transactionID = TransactionUIDGenerator.generateGUID(this);
				peer.fsOp.requestFile(this, path, 1, transactionID);
				Object result = peer.operations.remove(transactionID);
				if (result==null || result instanceof String)
					throw new IFileException("File not found (" + path + ")");
				IFile node1 = (IFile)result;
				// addChildToList returns the same object it is given; the parent's child list
				// grows only if the parent is cached and its children are already loaded.
				node = fileSystemCache.addChildToList(node1.getParent(), node1);	
			}
			return node;
		}
	}
	
	/**
	 * Returns a Namespace object with the given path. If there is no such path
	 * or if it does not point to and Namespace an exception will be thrown.
	 * @param path
	 * @return
	 * @throws IFileException
	 */
	Namespace getNamespace(String path) throws IFileException, ConnectionException{
		synchronized (lock) {
			// A name with no slash gets one for the cache key, so "docs" is looked up as "/docs".
			if (path.lastIndexOf("/") == -1)
				path = "/" + path;
			
			INode node = fileSystemCache.get(path);
			if (node != null){
				System.out.println(" *** FROM CACHE! *** ");
				return (Namespace)node;
			}else{
				String transactionID = TransactionUIDGenerator.generateGUID(this);
				// The peer gets the name with every slash removed, so "/docs" is sent as "docs".
				// The result is not added to the cache.
				peer.fsOp.requestFile(this, path.replace("/", "").trim(), 2, transactionID);
				Object result = peer.operations.remove(transactionID);
				if (result==null || result instanceof String)
					throw new IFileException("Not found");
				return (Namespace) result;
			}
		}	
	}
	
	/**
	 * Return the namespaces object visible to the user using the application.
	 * @return
	 */
	Namespace[] getNamespaces() 
	throws ConnectionException
	{
		Peer.log("FileSystem::getNamespaces()");
		
		// Non-null only when at least one root has been stored, so an empty root list is fetched
		// again on each call.
		INode[] result = fileSystemCache.getCachedRoots();
		if (result != null)
			return (Namespace[]) result ;
	
		Peer.log("FileSystem::getNamespaces() 1 ");
		
		peer.fsOp.requestNamespace(this);
		
		Peer.log("FileSystem::getNamespaces() 2");
		
		// saveRootList turns a null list into an empty array and disconnects the peer.
		result = fileSystemCache.saveRootList(peer.fsOp.getNamespaces());
		
		return (Namespace[]) result ;
	}
	
	/**
	 * Return the list of folders that are under the specified  
	 * namespace.
	 * @param namespace The namespace containing the folders we want to obtain.
	 * @return a list of IFile objects that represent the namespace folders.
	 */
	IFile[] getRootFolders(Namespace namespace) throws ConnectionException{
		
		Peer.log("FileSystem:: getRootFolders(Namespace namespace) ");
		
		INode[] result = fileSystemCache.getCachedChildren(namespace);
		if (result != null)
			return (IFile[]) result;
		
		String transactionID = TransactionUIDGenerator.generateGUID(this);
		peer.fsOp.requestDir(this, namespace, transactionID);
		// Blocks until this transaction's response arrives before peer.operations is read.
		Peer.Blocker blocker = peer.newBlocker();
		blocker.waitForTransactionResponse(transactionID);
		
		result = (IFile[]) peer.operations.remove(transactionID);
		// No response is treated as an empty namespace.
		if (result == null)
			result = new IFile[0];
		else{
			result = (IFile[]) fileSystemCache.saveChildList(namespace, (IFile[]) result);
		}	
		return  (IFile[])result;
	}
	
	/**
	 * Search operation that returns the IFile objects matching the criteria
	 * @param criteria
	 * @param onlyName
	 * @return
	 * @throws ConnectionException 
	 */
	IFile[] search(String criteria, INode node, boolean onlyName) throws ConnectionException{
		
		String transactionID = TransactionUIDGenerator.generateGUID(this);
		peer.fsOp.search(this,node, criteria, onlyName,transactionID);
		// May be null when no response was stored for the transaction.
		IFile[] result = (IFile[]) peer.operations.remove(transactionID);
		return  result;
	}
	
	/**
	 * List the folder represented by the parentNode and returns an array of IFIle
	 * @param parent
	 * @return
	 * @throws IFileException
	 */
	IFile[] getFoldersListing(IFile parent, boolean folderAndFiles, boolean topMostVersions) throws IFileException, ConnectionException{
		 	 
		// The cache applies the same folder and version filters as the code below.
		INode[] result = fileSystemCache.getCachedChildren(parent, folderAndFiles, topMostVersions);
		if (result != null)
			return  (IFile[]) result;
		
		String transactionID = TransactionUIDGenerator.generateGUID(this);
		peer.fsOp.requestDir(this, parent, folderAndFiles, transactionID);
		Peer.Blocker blocker = peer.newBlocker();
		blocker.waitForTransactionResponse(transactionID);
		
		Object resultObject = peer.operations.remove(transactionID);
		if (resultObject == null){
			result = new IFile[0];
		}else{
			// An Integer response signals that the parent folder was not found.
			if (resultObject instanceof Integer)
				throw new IFileException("Error listing folder content. Parent not found.");
			IFile[] items = (IFile[]) resultObject;
			// Only full listings are cached, because cached children are served later for any
			// filter and a folders-only list would hide files.
			if (folderAndFiles){
				fileSystemCache.saveChildList(parent, items);
				// Keeps only items whose version number equals their last version, e.g. version 2
				// of 3 is dropped.
				if (items.length == 0 || !topMostVersions)
					result = items;
				else{
					//Remove old versions
					Vector<IFile> topMostFiles = new Vector<IFile>();
					if (topMostVersions){
						for (IFile f : items) {
							if (f.versionNumber() == f.lastVersion())
								topMostFiles.add(f);
						}
					}
					result = topMostFiles.toArray(new IFile[topMostFiles.size()]);
				}
			}else{
				result = items; 
			} 
		} 
		return  (IFile[])result;
	}
		
	/**
	 * Updates the comments of the given IFIle item with the same name
	 * @param item the IFile that needs to be updated
	 * @return true if successfull, false otherwise.
	 * @throws ConnectionException
	 */
	boolean setComments(IFile item) throws ConnectionException{
		
		synchronized (lock) {
			//Send request
			String transactionID = TransactionUIDGenerator.generateGUID(this);
			peer.fsOp.setItemComments(this, item, transactionID);
			
			//Getting the result and removing it from transaction hashtable
			DriveOperationResult result = (DriveOperationResult) peer.operations.remove(transactionID);
			
			//Translation into boolean
			if (result == null || result.status == 1){
				return false;
			}else{				
				return true;
			}
		}	
	}
	
	/**
	 * Deletes the given IFile item with the same name
	 * @param item the IFile that needs to be deleted
	 * @return true if successfull
	 * @throws ConnectionException
	 */
	boolean delete(IFile item) throws IFileException, ConnectionException{
		
		//Send request
		String transactionID = TransactionUIDGenerator.generateGUID(this);
		peer.fsOp.delete(this, new IFile[]{item}, transactionID);
		
		
		//Getting the result and removing it from transaction hashtable
		DriveOperationResult result = (DriveOperationResult) peer.operations.remove(transactionID);
		
		//Checking the result
		if (result == null)
			throw new IFileException("Error deleting file");
		if (result.status == 1){
			throw new IFileException(result.message);
		}else{		
			// Also drops the parent's child list, so the next listing comes from the peer.
			fileSystemCache.invalidate(item);
			return true;
		}
	}
	
	/**
	 * Moves the given IFile item with the same name
	 * @param item the IFile that needs to be moved
	 * @param target target folder (INode)
	 * @return true if successfull, false otherwise.
	 * @throws ConnectionException
	 */
	boolean move(IFile item, INode target) 
	throws IFileException, ConnectionException{
		
		//Basic check
		if (target instanceof Namespace && !item.isDirectory())
			return false;
		
		// A namespace target accepts only directories, and any target must itself be a directory.
		if (!target.isDirectory())
			return false;
		
		
		//Send request
		String transactionID = TransactionUIDGenerator.generateGUID(this);
		// Byte 2 selects the move; copy passes 8 to the same call.
		peer.fsOp.moveOrCopy(this, target, new IFile[]{item}, transactionID, (byte) 2);
		
		//Getting the result and removing it from transaction hashtable
		DriveOperationResult result = (DriveOperationResult) peer.operations.remove(transactionID);
		
		//Checking the result
		if (result == null)
			throw new IFileException("Error moving file");
		if (result.status != 0)
			throw new IFileException(result.message);
		else{
			// Both the moved item and the target are invalidated so both listings are fetched
			// again.
			fileSystemCache.invalidate(item);
			fileSystemCache.invalidate(target);
			return true;
		}	
	}
	
	/**
	 * Copies the given IFile item with the same name
	 * @param item the IFile that needs to be copied
	 * @param target target folder (INode)
	 * @return true if successfull, false otherwise.
	 * @throws ConnectionException
	 */
	boolean copy(IFile item, INode target) 
	throws IFileException, ConnectionException{
		
		//Basic check
		if (target instanceof Namespace && !item.isDirectory())
			return false;
		
		if (!target.isDirectory())
			return false;
		
		
		//Send request
		String transactionID = TransactionUIDGenerator.generateGUID(this);
		peer.fsOp.moveOrCopy(this, target, new IFile[]{item}, transactionID, (byte) 8);
		
		//Getting the result and removing it from transaction hashtable
		DriveOperationResult result = (DriveOperationResult) peer.operations.remove(transactionID);
		
		//Checking the result
		if (result == null)
			throw new IFileException("Error copying file");
		if (result.status != 0)
			throw new IFileException(result.message);
		else{
			Peer.log("Internally invalidating cache for copy operation");
			// The source is unchanged by a copy, so only the target is invalidated.
			fileSystemCache.invalidate(target);
			return true;
		}	
	}
	
	/**
	 * Renames the given IFile item to newName
	 * @param item the IFile that needs to be renamed
	 * @param newName the new name
	 * @return true if successfull
	 * @throws ConnectionException
	 */
	boolean rename(IFile item, String newName) throws IFileException, ConnectionException{
		
		//Send request
		String transactionID = TransactionUIDGenerator.generateGUID(this);
		peer.fsOp.renameFile(this, item, newName, transactionID);
		
		//Getting the result and removing it from transaction hashtable
		DriveOperationResult result = (DriveOperationResult) peer.operations.remove(transactionID);
		
		//Checking the result
		if (result == null)
			throw new IFileException("Error renaming file");
		if (result.status != 0)
			throw new IFileException(result.message);
		else{
			// The item's cached path entry becomes stale after a rename, so it is removed.
			fileSystemCache.invalidate(item);
			return true;
		}	
	}
	
	/**
	 * Create the folder named 'fileName' in 'item' directory.
	 * @param item - the IFile where files have to be added
	 * @param fileName - the folder name
	 * @param comments - optional folder comments
	 * @return the IFile object of the new folder
	 * @throws IFileException
	 * @throws ConnectionException
	 */
	IFile createFile(INode item, String fileName, String comments) 
	throws IFileException, ConnectionException{
		
		//Send request
		String transactionID = TransactionUIDGenerator.generateGUID(this);
		peer.fsOp.createDirectory(this, item, fileName, comments, transactionID, false);
		
		//Getting the result and removing it from transaction hashtable
		DriveOperationResult result = (DriveOperationResult) peer.operations.remove(transactionID);
		
		//Checking the result
		if (result == null)
			throw new IFileException("Error crating folder");
		if (result.status == 1)
			throw new IFileException(result.message);
		else{
			// The response message carries the new folder as JSON; only its first element is used.
			return fileSystemCache.addChildToList(item, ObjectBuilder.buildJSONIFiles(result.message)[0]);
		}
	}
	
	/**
	 * Create the folder named 'fileName' in 'item' directory, or returns the
	 * existing one if it already exists.
	 * @param item - the IFile where files have to be added
	 * @param fileName - the folder name
	 * @param comments - optional folder comments
	 * @return the IFile object of the new or existing folder
	 * @throws IFileException
	 * @throws ConnectionException
	 */
	IFile createOrRetrieveFile(INode item, String fileName, String comments) 
	throws IFileException, ConnectionException{
		
		IFile file;
		// The key must match the format of getAbsolutePath for cached nodes; a hit skips the peer
		// request.
		if (this.fileSystemCache.containsKey(item.getAbsolutePath() + "/" + fileName)){
			file = (IFile) this.fileSystemCache.get(item.getAbsolutePath() + "/" + fileName);	
		}else{
			//Send request
			String transactionID = TransactionUIDGenerator.generateGUID(this);
			peer.fsOp.createDirectory(this, item, fileName, comments, transactionID, true);
			
			//Getting the result and removing it from transaction hashtable
			DriveOperationResult result = (DriveOperationResult) peer.operations.remove(transactionID);
			
			//Checking the result
			if (result == null)
				throw new IFileException("Error crating folder");
			else if (result.status == 1)
				throw new IFileException(result.message);
			else{
				file = fileSystemCache.addChildToList(item, ObjectBuilder.buildJSONIFiles(result.message)[0]);
			}
		}
		return file;
	}
	
	/**
	 * Returns the mime types of the given namespace.
	 * @param namespace
	 * @return
	 * @throws ConnectionException
	 */
	public MimeType[] getMimes(Namespace namespace) 
	throws ConnectionException{
		String transactionID = TransactionUIDGenerator.generateGUID(this);
		peer.fsOp.requestMimesForNamespace(this, namespace, transactionID);
		// May be null when no response was stored.
		MimeType[] result = (MimeType[]) peer.operations.remove(transactionID);
		return result;
	}

}
