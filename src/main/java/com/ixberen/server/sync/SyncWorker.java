/*
 * Finds the items on the left that have no identifier match on the right. Collections are first
 * turned into maps keyed by getIdentifier, and then the left keys are checked against the right
 * map.
 */
package com.ixberen.server.sync;

import java.util.Collection;
import java.util.HashMap;
import java.util.Vector;

public class SyncWorker {
	
	public Collection<Syncable> getDiffFromCol(final Collection<Syncable> lefts, final Collection<Syncable> toRights) {
		
		HashMap<String, Syncable> leftMap = getMap(lefts);
		HashMap<String, Syncable> rightMap = getMap(toRights);

		return getDiffFrom(leftMap, rightMap);

	}
	
	@SuppressWarnings("unchecked")
	public Collection<Syncable> getDiffFrom(
			final HashMap<String, ? extends Syncable> lefts, 
			final HashMap<String, ? extends Syncable> toRights) {
		
		// When only one side is null, that side's counterpart is returned whole, so a null left
		// yields every right item.
		if(lefts == null && toRights != null) {
			return (Collection<Syncable>) toRights.values();
		}
		if(toRights == null && lefts != null) {
			return (Collection<Syncable>) lefts.values();
		}
		
		Vector<Syncable> result = new Vector<Syncable>();
		
		if(lefts == null && toRights == null) {
			return result;
		}
		
		if(lefts.size() == 0 && toRights.size() == 0) {
			return result;
		}
		
		Collection<String> leftsIds = lefts.keySet();
			
		// With left ids {a, b} and right ids {b, c}, the result is [a]; items only on the right
		// are never added.
		for(String id: leftsIds) {
			if(!toRights.containsKey(id)) {
				result.add(lefts.get(id));
			}
		}
		
		return result;
	}
	
	/**
	 * The collection must not be null; an item whose identifier repeats replaces the earlier
	 * entry, so only the last one survives.
	 */
	private HashMap<String, Syncable> getMap(Collection<Syncable> col) {
		HashMap<String, Syncable> map = new HashMap<String, Syncable>(col.size());
		for(Syncable syncable: col ) {
			map.put(syncable.getIdentifier(), syncable);
		}
		
		return map;
	}

}
