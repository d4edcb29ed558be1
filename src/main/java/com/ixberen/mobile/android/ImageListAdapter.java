/*
 * Supplies icon views to a gallery from an array of image resource ids. setImageIds swaps in a new
 * array and notifies observers so the gallery redraws. getView builds a new IconView, 48 pixels
 * wide, for each non-null id. Positions serve as both item and item id. getAlpha and getScale fade
 * and shrink items by the same linear rule as they move away from the selection.
 */
package com.ixberen.mobile.android;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.ixberen.mobile.android.icon.IconView;

public class ImageListAdapter extends BaseAdapter {
	private Context mContext;

	/**
	 * Starts as 20 empty slots, so until setImageIds runs getCount reports 20 and getView returns
	 * null for every position.
	 */
	private Integer[] mImageIds = new Integer[20];
	
	public ImageListAdapter(Context c) {
		mContext = c;
	}

	public void setImageIds(Integer[] imageIDs) {
		mImageIds = imageIDs;
		notifyDataSetChanged();
	}
	
	public int getCount() {
		return mImageIds.length;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		IconView i;
		// An empty slot gives a null view. convertView is never reused, so each call allocates a
		// new IconView.
		if (mImageIds[position] == null) {
			i = null;
			return null;
		} else {
			i = new IconView(mContext.getApplicationContext());
			i.setImageResource(mImageIds[position]);
			i.setLayoutParams(new Gallery.LayoutParams(48, Gallery.LayoutParams.WRAP_CONTENT));
			return i;
		}
	}

	/**
	 * Returns the alpha for the item at offset {@code offset}.
	 * 
	 * @param focused
	 *            true if item has focus
	 * @param offset
	 *            distance of the item from the selected one
	 * @return the alpha to use for this item, never below 0.
	 */
	public float getAlpha(boolean focused, int offset) {
		// Drops 0.2 per step from the selection, clamped at zero: offset 2 gives 0.6, and offset 5
		// or more gives 0. The focused flag has no effect.
		return Math.max(0, 1.0f - 0.2f * Math.abs(offset));
	}

	/**
	 * Returns the scale for the item at offset {@code offset}.
	 * 
	 * @param focused
	 *            true if item has focus
	 * @param offset
	 *            distance of the item from the selected one
	 * @return scale to use for this item, never below 0.
	 */
	public float getScale(boolean focused, int offset) {
		// Same rule as getAlpha: offset -3 gives 0.4.
		return Math.max(0, 1.0f - 0.2f * Math.abs(offset));
	}
}
