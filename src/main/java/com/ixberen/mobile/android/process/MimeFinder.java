/*
 * Looks up a file's MIME type from its name, using the mimetypes XML resource, which is parsed
 * anew on every call.
 */
package com.ixberen.mobile.android.process;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.ixberen.mobile.android.R;
import com.ixberen.mobile.android.log.TLog;

import java.io.File;

import org.openintents.filemanager.util.MimeTypeParser;
import org.openintents.filemanager.util.MimeTypes;

public class MimeFinder {

	public static String findMime(Context context, File file){
		TLog.info("Searching mime for  " + file.getAbsolutePath());
		XmlResourceParser xmlResourceParser = context.getResources().getXml(R.xml.mimetypes);
		MimeTypeParser mimeTypeParser = new MimeTypeParser();
		String mime;
		try {
			MimeTypes mimeTypes = mimeTypeParser.fromXmlResource(xmlResourceParser);
			mime  = mimeTypes.getMimeType(file.getName());
			TLog.info("Mime is " + mime);
		} catch (final Exception e) {
			mime=null;
		}
		return mime;
	}
}
