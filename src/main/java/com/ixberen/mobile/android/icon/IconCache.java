/*
 * Process-wide cache of decoded icon bitmaps and their shadow drawables, keyed by resource ID, so
 * IconView decodes each resource and builds its shadow once.
 */
package com.ixberen.mobile.android.icon;

import java.util.Hashtable;

public class IconCache extends Hashtable<Integer, IconCacheData> {
	
	private IconCache(){
		
	}
	private static IconCache instance;
	private static final long serialVersionUID = 5014570207132383219L;
	/**
	 * Entries live in this inner table, not in the Hashtable the class extends; add and exists
	 * only touch this one.
	 */
	Hashtable<Integer, IconCacheData> cache = new Hashtable<Integer, IconCacheData>();
	
	public static IconCache getInstance(){
		if(instance==null)
			instance = new IconCache();
		return instance;
	}
	/**
	 * Add to a cache
	 * */
	public void add(IconCacheData cacheData){
		// The first entry for an ID wins; later adds with the same ID are ignored.
		if(!cache.containsKey(cacheData.resourceID))
			cache.put(cacheData.resourceID, cacheData);
	}
	/**
	 * Check whether cache contains required icon
	 * */
	public IconCacheData exists(Integer resourceID){
		// Returns the cached entry, or null when the ID was never added.
		return cache.get(resourceID);
	}
}
