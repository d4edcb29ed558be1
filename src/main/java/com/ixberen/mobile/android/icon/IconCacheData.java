/*
 * Plain holder pairing a decoded icon bitmap with its shadow drawable and the resource ID it was
 * loaded from.
 */
package com.ixberen.mobile.android.icon;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**Contains icon bitmap and drawable to store in a cache**/
public class IconCacheData {
	public Bitmap bitmap;
	public Drawable drawable;
	public Integer resourceID;
}
