/*
 * Picks a drawable id for a file's icon from the ending of its name and a requested pixel size.
 * getMimeIconId lowercases the name and tests it, in a fixed order, against suffix lists held in
 * string-array resources, using checkEndsWithInStringArray. The first category that matches
 * decides the icon, and a name that matches none gets the generic other icon.
 */
package com.ixberen.mobile.android.mime;

import android.content.Context;

import com.ixberen.mobile.android.R;

public class MimeIcon {
	
	public static int getMimeIconId(String fileName, Context context, int resolution) {		
		// Order matters: if a suffix appears in two arrays, the earlier category wins. Each branch
		// knows only sizes 48 and 96, so any other size, such as 64, leaves the switch and ends at
		// the unknown drawable, even for a name that matches.
		if (checkEndsWithInStringArray(fileName.toLowerCase(), context.getResources().getStringArray(R.array.mime_image))) {
			switch(resolution) {
				case 48:
					return R.drawable.image_48;
				case 96:
					return R.drawable.image_96;
			}
		}
		else if (checkEndsWithInStringArray(fileName.toLowerCase(), context.getResources().getStringArray(R.array.mime_document))) {
			switch(resolution) {
			case 48:
				return R.drawable.document_48;
			case 96:
				return R.drawable.document_96;
		}
		}
		else if (checkEndsWithInStringArray(fileName.toLowerCase(), context.getResources().getStringArray(R.array.mime_package))) {
			switch(resolution) {
			case 48:
				return R.drawable.package_48;
			case 96:
				return R.drawable.package_96;
		}
		}
		else if (checkEndsWithInStringArray(fileName.toLowerCase(), context.getResources().getStringArray(R.array.mime_audio))) {
			switch(resolution) {
			case 48:
				return R.drawable.audio_48;
			case 96:
				return R.drawable.audio_96;
		}
		}
		else if (checkEndsWithInStringArray(fileName.toLowerCase(), context.getResources().getStringArray(R.array.mime_binary))) {
			switch(resolution) {
			case 48:
				return R.drawable.binary_48;
			case 96:
				return R.drawable.binary_96;
		}
		}
		else if (checkEndsWithInStringArray(fileName.toLowerCase(), context.getResources().getStringArray(R.array.mime_video))) {
			switch(resolution) {
			case 48:
				return R.drawable.video_48;
			case 96:
				return R.drawable.video_96;
			}
		}
		else if (checkEndsWithInStringArray(fileName.toLowerCase(), context.getResources().getStringArray(R.array.mime_web))) {
			switch(resolution) {
			case 48:
				return R.drawable.web_48;
			case 96:
				return R.drawable.web_96;
			}
		}
		else if (checkEndsWithInStringArray(fileName.toLowerCase(), context.getResources().getStringArray(R.array.mime_android_package))) {
			switch(resolution) {
				case 48:
					return R.drawable.android_app_48;
				case 96:
					return R.drawable.android_app_96;
			}
		} else {
			switch(resolution) {
				case 48:
					return R.drawable.other_48;
				case 96:
					return R.drawable.other_96;
			}
		}
		return R.drawable.unknown;
	}

	/**
	 * A case-sensitive suffix test that returns true at the first entry the string ends with. An
	 * empty array gives false.
	 */
	public static boolean checkEndsWithInStringArray(String checkItsEnd, String[] fileEndings){
        for(String aEnd : fileEndings){
            if(checkItsEnd.endsWith(aEnd))
                return true;
        }
        return false;
    }

}
