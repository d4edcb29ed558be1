/*
 * Three icon size constants, from small to large: 32, 48 and 96.
 */
package com.ixberen.mobile.android.icon;

public class Size {

	public static final int SMALL = 32;
	public static final int MEDIUM = 48;
	public static final int LARGE = 96;
}
