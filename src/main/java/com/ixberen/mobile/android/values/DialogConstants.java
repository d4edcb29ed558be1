/*
 * Integer ids for the app's dialogs, numbered 10 to 29 with each value distinct, so a dialog can
 * be chosen by a single int without clashing with the menu ids that start at 101.
 */
package com.ixberen.mobile.android.values;

public class DialogConstants {

	public static final int FILE_INFO_DIALOG = 10;
	
	public static final int SHARE_DIALOG = 11;
	
	public static final int NEW_FOLDER_DIALOG = 12;
	
	public static final int RENAME_DIALOG = 13;
	
	public static final int NEW_RELATION_DIALOG = 14;

	public static final int FILE_ACTION_DIALOG = 15;
	
	public static final int DIRECTORY_ACTION_DIALOG = 16;
	
	public static final int GDOCS_OPEN_DIALOG = 17;

	public static final int GDOCS_CREATE_DIALOG = 18;
	
	public static final int CONTACT_DIALOG = 19;
	
	public static final int SHARE_CHOOSER = 20;

	public static final int SEARCH_DIALOG = 21;
	
	public static final int EULA_DIALOG = 22;
	
	public static final int NETWORK_ACTION_DIALOG = 23;

	public static final int SMS_ACCESS_DIALOG = 24;
	
	public static final int SAVE_TO_SDCARD_DIALOG = 25;
	
	/**
	 * A separate id for the device-sharing flow, kept apart from CONTACT_DIALOG, as the share
	 * chooser is at 28.
	 */
	public static final int CONTACT_DIALOG_FOR_DEVICE_SHARE = 26;
	
	public static final int DEVICE_SHARE_DIALOG = 27;

	public static final int SHARE_CHOOSER_FOR_DEVICE_SHARE = 28;

	public static final int DELETE_DIALOG = 29;
	
}
