package com.ixberen.client.api;

import com.ixberen.client.api.cache.CacheException;
import com.ixberen.client.api.cache.CachedNode;
import com.ixberen.client.api.eventx.CacheInvalidationEvent;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Implements the FIFO cache used to temporarily store objects
 * from FileSystem
 *
 */

public class FileSystemCache {
	
	/**
	 * FIFO cache: indexes holds node hashes in insertion order, and the oldest one is evicted when
	 * the size limit is reached.
	 */
	public static final int DEFAULT_CACHE_SIZE = 12000;
	private static FileSystemCache instance;
	private int cacheSize = DEFAULT_CACHE_SIZE;
	
	/**
	 * Nodes are keyed by hashCode, so two nodes with equal hashes share one entry. cachedPaths
	 * maps absolute paths to those hashes.
	 */
	private Map<Integer, CachedNode> cachedNodes;
	private Map<String, Integer> cachedPaths;
	private Set<Namespace> cachedRoots;
	private Vector<Integer> indexes;
		
	FileSystemCache(){
		Map<Integer, CachedNode> _cachedNodes = new HashMap<Integer, CachedNode>();
		Map<String, Integer> _cachedPaths = new HashMap<String, Integer>();
		Set<Namespace> _cachedRoots = new HashSet<Namespace>();
		
		// The wrappers guard single calls only; updates spanning several maps rely on the
		// synchronized methods.
		cachedNodes = Collections.synchronizedMap(_cachedNodes);
		cachedPaths = Collections.synchronizedMap(_cachedPaths);
		cachedRoots = Collections.synchronizedSet(_cachedRoots);
		indexes = new Vector<Integer>();
	}
	
	/**
	 * Created lazily on the first call.
	 */
	public static FileSystemCache getInstance() {
		if (instance == null) 
			instance = new FileSystemCache();
		return instance;
	}
	
	
	public void clear(){
		this.cachedNodes.clear();
		this.cachedPaths.clear();
		this.cachedRoots.clear();
		this.indexes.clear();
	}
	
	/**
	 * Does nothing when the parent's path is not cached.
	 */
	public synchronized void invalidateChildren(INode parent){
		Integer parentHash = cachedPaths.get(parent.getAbsolutePath());
		if (parentHash != null){
			invalidateChildren(parentHash);
		}
	}
	
	/**
	 * Child entries are removed but the parent stays cached; a null child list makes the next
	 * listing go to the peer.
	 */
	private synchronized void invalidateChildren(Integer parentHash){
			CachedNode parentCachedNode = cachedNodes.get(parentHash);
			if (parentCachedNode != null){
				if (parentCachedNode.getNode().isDirectory()){
					IFile[] children = parentCachedNode.getChildren();
					if (children != null){
						for (int i = 0, length = children.length; i < length; i++) {
							IFile child = children[i];
							_invalidate(child.hashCode(), false);
						}
						parentCachedNode.setChildren(null);	
					}
				}
			}
	}
	

	
	/**
	 * Invalidates the cache for a given node. The list of children of
	 * its parent will be invalidated too.
	 * @param node
	 */
	public void invalidate(INode node){
		this._invalidate(node.hashCode(), true);
		this.fireInvalidateEvent(node, CacheInvalidationEvent.INVALIDATE);
	}
	
	public void invalidate(int hash){
		// The node is read before removal so the event can carry it; no event is sent for an
		// unknown hash.
		CachedNode cNodeToRemove = this.cachedNodes.get(hash);
		this._invalidate(hash, true);
		if (cNodeToRemove != null)
			this.fireInvalidateEvent(cNodeToRemove.getNode(), CacheInvalidationEvent.INVALIDATE);
	}
	
	/**
	 * Descendants are removed depth-first. isFirst is true only at the top, so the parent's child
	 * list is cleared once.
	 */
	private synchronized void _invalidate(int hash, boolean isFirst){
		CachedNode cNodeToRemove = this.cachedNodes.get(hash);
		
		if (cNodeToRemove!=null){
			
			//Remove all node's children from Map
			INode[] children = cNodeToRemove.getChildren();
			if (children != null){
				for (INode child : children) {
					_invalidate(child.hashCode(), false);
				}
			}
			
			INode nodeToRemove = cNodeToRemove.getNode();
						
			
			//Remove the parent's list of children
			if (isFirst){
				Integer parentHash = cachedPaths.get(cNodeToRemove.getNode().getParentPath());
				if (parentHash != null){
					this.invalidateChildren(parentHash);
				}
			}
			cNodeToRemove.setChildren(null);
			
			//Remove the node from the main lists
			if (cNodeToRemove.getNode() instanceof IFile){
				this.indexes.removeElement(hash);
				this.cachedPaths.remove(nodeToRemove.getAbsolutePath());
				this.cachedNodes.remove(hash);
			}
		}	
	}
	
	
	
	void fireInvalidateEvent(INode node, int type){
		CacheInvalidationEvent event = new CacheInvalidationEvent(node, type);
		Peer.handleEvent(event);
	}
	
	public void printCache(){
		Peer.log("############### CACHED NODES ##################");
		Iterator e = cachedNodes.keySet().iterator();
		while (e.hasNext()) {
			Object key = e.next();
			CachedNode n = cachedNodes.get(key);
			Peer.log("CachedNode: '" + n.getPath() + "'");
		}
		Peer.log("Total: " + cachedNodes.size());
		Peer.log("############### CACHED PATHS ##################");
		e = cachedPaths.keySet().iterator();
		while (e.hasNext()) {
			Object key = (Object) e.next();
			Peer.log("CachedPath: '" + key + "'");
		}
		Peer.log("Total: " + cachedPaths.size());
	}
	
	public Namespace[] saveRootList(Namespace[] items){
	
		// A null root list is treated as a lost connection; a failure while disconnecting is
		// ignored.
		if (items == null){
			try {
				System.err.println(" *** SAFE GUARD DICONNECTION *** ");
				Peer.getRunningInstance().disconnect();
			} catch (ConnectionException e) {}
			return new Namespace[0];
		}
		// Nothing is cached for an empty list, so getCachedRoots keeps returning null.
		if (items.length == 0){
			return items;
		}
		for (Namespace node : items) {
			_addToCache(node);
			this.cachedRoots.add(node);	
		}
		return items;
	}
	
	/**
	 * Save the list of IFIles that represent 'files' in the given directory, if the directory
	 * itself is cached. If the items already exist they will be updated (cache will be updated with the most recent ones).
	 * @param directory - a Namespace or a IFile that has to be a directory
	 * @param items - an array of IFIle objects, that have to be saved
	 * @return
	 */
	public synchronized INode[] saveChildList(INode directory, IFile[] items){
		
		if (directory == null)
			throw new CacheException("Parent is null");
		
		//Getting cached node
		CachedNode storedNode = cachedNodes.get(directory.hashCode());
		
		
		// Items are cached only when the directory itself is cached; otherwise they are returned
		// as given.
		if (storedNode != null){
			for (int i = 0, length = items.length; i < length; i++) {
				INode node = items[i];
				_addToCache(node);
			}
			storedNode.setChildren(items);
		}
		return items;		
	}
	
	/**
	 * Adds the treated file to the given parent's list of children.
	 * @param directory
	 * @param file
	 * @return
	 */
	public synchronized IFile addChildToList(INode directory, IFile file){
		
		if (directory == null)
			throw new CacheException("Parent is null");
		
		//Getting cached node
		CachedNode parentNode = cachedNodes.get(directory.hashCode());
		
		if (parentNode != null){
			this._addToCache(file);
			IFile[] children = parentNode.getChildren();
			// A null child list is left null so that a full listing is still fetched; a CHANGE
			// event reports the appended child.
			if (children!= null){
				IFile[] nChildren = new IFile[children.length + 1];
				System.arraycopy(children, 0, nChildren, 0, children.length);
				nChildren[nChildren.length -1 ] = file;
				parentNode.setChildren(nChildren);
				this.fireInvalidateEvent(directory, CacheInvalidationEvent.CHANGE);
			}		
		}
		return file;		
	}
	
	/**
	 * Adds an INode to the cache and returns the CachedNode that wraps it.
	 * If the cache is full, the oldest entry is invalidated first.
	 * @param node
	 * @return
	 */
	private synchronized CachedNode _addToCache(INode node){
		
		//If the cache size is reached than replace the 0 element of the list
		if (cachedNodes.size() >= this.cacheSize){
			// The oldest entry is evicted with isFirst true, which also clears its parent's child
			// list.
			int hashToRemove = this.indexes.get(0);
			this._invalidate(hashToRemove, true);
		}
		
		CachedNode cn = new CachedNode(node);
		((BaseNode)node).setCached(true);
		
		//Calculate hash for node
		int hash = node.hashCode();			
		
		//Adds the index to the current list
		
		if (!this.cachedNodes.containsKey(hash))
			this.indexes.add(hash);
		
		//Inserting into cached nodes and paths
		this.cachedNodes.put(hash, cn);
		// A type 1 node gets a path entry only if it is its latest version, so a path always
		// resolves to the newest version. Older versions are reachable by hash only.
		if (node.getType() == 1 ){
			IFile n = (IFile)node;
			Peer.log(n.lastVersion());
			if (n.versionNumber() == n.lastVersion())
				this.cachedPaths.put(node.getAbsolutePath(), hash);
		}else{
			this.cachedPaths.put(node.getAbsolutePath(), hash);
		}
		return cn; 		
	}
	
	public INode[] getCachedChildren(INode parent){
		return this.getCachedChildren(parent, true, false);
	}
	
	
	public Namespace[] getCachedRoots(){
		// Returns null, never an empty array, when no roots are cached.
		return (Namespace[]) (this.cachedRoots.size() == 0 ? null : this.cachedRoots.toArray(new Namespace[this.cachedRoots.size()]));
	}
	
	/**
	 * Every child is cast to IFile. With topMostVersion, directories are always kept and files
	 * only at their last version.
	 */
	public IFile[] getCachedChildren(INode parent, boolean filesAndFolders, boolean topMostVersion){
		if (parent == null) return null;
		
		CachedNode cachedNode = this.cachedNodes.get(parent.hashCode());
		if (cachedNode == null) 
			return null;
		else if (cachedNode.getChildren() == null)
			return null;
		else{
			if (!filesAndFolders){
				INode[] ns = cachedNode.getChildren();
				Vector<INode> foldersOnly = new Vector<INode>();
				for (INode n : ns) {
					if (n.isDirectory())
						foldersOnly.add(n);
				}
				return foldersOnly.toArray(new IFile[foldersOnly.size()]);
			}else{
				//Files and Folders
				if (topMostVersion){
					INode[] ns = cachedNode.getChildren();
					Vector<INode> folderList = new Vector<INode>();
					for (INode n : ns) {
						IFile f = (IFile) n;
						Peer.log("--" + f.versionNumber() + "," + f.lastVersion());
						if (n.isDirectory())
							folderList.add(n);
						else if (f.versionNumber() == f.lastVersion())
							folderList.add(n);
					}
					return folderList.toArray(new IFile[folderList.size()]);
				}else{
					return cachedNode.getChildren(); 
				}
			}
		}
	}
	
	public boolean containsKey(String path){
		Integer hash = this.cachedPaths.get(path);
		return hash != null; 
	}
	
	public CachedNode getCacheNode(String path){
		Integer hash = this.cachedPaths.get(path);
		return hash == null ? null : this.cachedNodes.get(hash); 
	}
	
	/**
	 * Null when the path is unknown or its node has been evicted.
	 */
	public INode get(String path){
		Integer hash = this.cachedPaths.get(path);
		if (hash == null)
			return null;
		else{
			CachedNode cn = this.cachedNodes.get(hash);
			return cn == null ? null : cn.getNode();
		}
	}
	
	public int getCacheSize() {
		return cacheSize;
	}

	/**
	 * A smaller size does not evict anything now; it only takes effect on later additions.
	 */
	public void setCacheSize(int cacheSize) {
		this.cacheSize = cacheSize;
	}
	
	
	
}
