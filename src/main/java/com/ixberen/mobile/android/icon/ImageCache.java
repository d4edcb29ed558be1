/*
 * Singleton cache of preview bitmaps keyed by Node hash code, filled by ImageDataLoader on worker
 * threads and read when icons are bound. The map keeps insertion order and evicts its oldest entry
 * once it grows too large, and reads drop bitmaps that have already been recycled.
 */
package com.ixberen.mobile.android.icon;

import android.graphics.Bitmap;

import com.ixberen.mobile.android.data.Node;
import com.ixberen.mobile.android.log.TLog;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class ImageCache {
	private ImageCache() {
	}

	public final static int CACHE_SIZE = 50;

	private static ImageCache instance;
	private static final long serialVersionUID = -2867866180204068000L;
	/**
	 * removeEldestEntry runs after each insert and fires at size() >= 50, so the map holds at most
	 * 49 entries: the 50th insert evicts the oldest.
	 */
	private LinkedHashMap<Integer, Bitmap> map = new LinkedHashMap<Integer, Bitmap>() {
		@Override
		protected boolean removeEldestEntry(Map.Entry<Integer, Bitmap> eldest) {
			return size() >= CACHE_SIZE;
		}
	};

	public static ImageCache getInstance() {
		if (instance == null)
			instance = new ImageCache();
		return instance;
	}

	public Bitmap put(Node node, Bitmap bitmap) {
		TLog.error("ImageCache", "PUT " + node.hashCode());
		// Keys are node.hashCode(), so two nodes with equal hash codes share one slot.
		return put(Integer.valueOf(node.hashCode()), bitmap);
	}

	public Bitmap put(Integer id, Bitmap bitmap) {
		synchronized (map) {
			return map.put(id, bitmap);
		}
	}

	public Bitmap get(Node node) {
		TLog.error("ImageCache", "GET " + node.hashCode()
				+ ", exists? " + map.containsKey(Integer.valueOf(node.hashCode())));
		return get(Integer.valueOf(node.hashCode()));
	}

	public Bitmap get(Integer id) {
		synchronized (map) {
			Bitmap b = map.get(id);
			// Recycled bitmaps are removed on read, so callers get null and reload instead of
			// drawing a recycled bitmap, which throws.
			if (b != null && b.isRecycled()) {
				map.remove(id);
				b = null;
			}
			return b;
		}
	}

	public void clear() {
		synchronized (map) {
			map.clear();
		}
	}

	/**
	 * Recycles up to amountToRecycle bitmaps, oldest first, skipping ones already recycled; their
	 * entries stay in the map until get() removes them.
	 */
	public void recyclePart(int amountToRecycle) {
		Collection<Bitmap> all = map.values();
		
		int recs = 0;
		for (Bitmap b : all) {
			if (recs >= amountToRecycle)
				break;
			if (!b.isRecycled()) {
				b.recycle();
				recs++;
			}
		}
	}

}
