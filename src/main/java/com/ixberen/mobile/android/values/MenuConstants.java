/*
 * Integer ids for options-menu items, numbered 101 to 112 with no repeats; the three sort keys
 * follow SORT_ITEMS_ID and stay clear of the dialog ids.
 */
package com.ixberen.mobile.android.values;

public class MenuConstants {

	public static final int SHOW_PLACE_OPTIONS_ID = 101;
	
	public static final int SHOW_HISTORY_ID = 102;
	
	public static final int SHOW_PREVIEW_ID = 103;
	
	public static final int LOGOUT_ID = 104;
	
	public static final int PROFILE_ID = 105;
	
	public static final int SORT_ITEMS_ID = 106;
	
	public static final int SORT_BY_NAME = 107;
	
	public static final int SORT_BY_DATE = 108;
	
	public static final int SORT_BY_LENGTH = 109;
	
	public static final int ABOUT_ID = 110;
	
	public static final int CLEAN_TRANS_ID = 111;
	
	public static final int INSTRUCTIONS = 112;
	
}
