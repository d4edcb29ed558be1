/*
 * Maps Android array resource ids to fixed lists of dot-prefixed file extensions, grouped as
 * image, audio, video, package, web, document and binary. The table is built on the first getMimes
 * call and then reused. MimeCategory exposes the same resource ids as constants for callers.
 */
package com.ixberen.client.api.mime;

import com.ixberen.mobile.android.R;

import java.util.Hashtable;

public class MimeGroup {
	private static Hashtable<Integer,String[]> arrays = null;
	
	public static String[] getMimes(int arrayId){
		init();
		// An id with no entry, such as MimeCategory.expire_days, gets null back from the
		// Hashtable.
		return arrays.get(arrayId);
	}
	
	private static void init(){
		// Only the first call fills the table; later calls find it non-null and return at once.
		if(arrays == null){
			arrays = new Hashtable<Integer,String[]>();
			arrays.put(R.array.mime_image,
					new String[]{".png",".gif",".jpg",".jpeg",".bmp",".bmp",".psd",".cdr",".tif"}
			);
			
			arrays.put(R.array.mime_audio,
					new String[]{".mp3",".wav",".ogg",".midi"}
			);
			
			arrays.put(R.array.mime_video,
					new String[]{".wmv",".avi",".mpeg",".3gp",".3gpp",".m4v",".mp4",".mpg",".vob" }
			);
			
			arrays.put(R.array.mime_package,
					new String[]{".jar",".zip",".rar",".gz",".tar"}
			);
			
			arrays.put(R.array.mime_web,
					new String[]{".htm", ".html", ".php", ".jsp", ".jsf",".asp", ".aspx"}
			);
			
			arrays.put(R.array.mime_document,
					new String[]{".doc",".txt",".pdf",".odt",".xls",".ppt",".pptx",".xlsx",".docx",".ods"}
			);
			
			arrays.put(R.array.mime_binary,
					new String[]{".exe",".bin"}
			);
			
			
		}
	}

	
	public static final class MimeCategory{
		public static final int expire_days = R.array.expire_days;
        public static final int mime_image = R.array.mime_image;
        public static final int mime_audio = R.array.mime_audio;
        public static final int mime_video = R.array.mime_video;
        public static final int mime_package = R.array.mime_package;
        public static final int mime_web = R.array.mime_web;
        public static final int mime_document = R.array.mime_document;
        public static final int mime_binary = R.array.mime_binary;
    }
	
	
	
}
