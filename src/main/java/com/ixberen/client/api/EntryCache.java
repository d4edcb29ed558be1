/*
 * Caches INode child lists keyed by the parent's absolute path, so nodes with the same path share
 * one entry. Uncached paths give null, and hasEntries returns false for a null parent.
 */
package com.ixberen.client.api;

import java.util.Hashtable;

public class EntryCache {
	
	Hashtable cache = new Hashtable();
	static INode target;
	static INode listCache[];
	
	public INode[] getCachedList (INode entry){
		return (INode[]) cache.get(entry.getAbsolutePath());
	}
	
	public void setEntry (INode parent, INode[] list){
		cache.put(parent.getAbsolutePath(), list);		
	}
	
	public void invalidate(INode parent){
		cache.remove(parent.getAbsolutePath());		
	}
	
	public void invalidateAll(){
		cache.clear();		
	}
	
	public boolean hasEntries(INode parent){
		
		if (parent == null) { return false; }
		return cache.containsKey(parent.getAbsolutePath());				
	}
	
}
