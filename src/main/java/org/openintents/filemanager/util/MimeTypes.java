package org.openintents.filemanager.util;

import com.ixberen.mobile.android.log.TLog;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;

/**
 * A way of mapping from file extensions to mime types.
 * 
 */
public class MimeTypes {
	
	
	private Map<String, String> mMimeTypes = new HashMap<String, String>();
	
	/**
	 * Adds an entry to the map; the value is stored in lower case.
	 * @param mimetype Key of the entry.
	 * @param extensions Value of the entry.
	 */
	public void put(String mimetype, String extensions) {
		
		String extension = extensions;
		extension = extension.toLowerCase();
		// Only the value is lowered. Lookups use "." plus the lowercased extension as key, so keys
		// must look like ".pdf".
		mMimeTypes.put(mimetype, extension);
	}

	/**
	 * Returns mime type for this file.
	 * @param filename
	 * @return Mime type or null if not found.
	 */
	public String getMimeType(String filename) {
		
		TLog.info("Mimes lentgh: " + mMimeTypes.size() );
		// A null filename fails on the next line, since getExtension returns null for it.
		String extension = FilenameUtils.getExtension(filename);
		extension = extension.toLowerCase();
		
		TLog.info("Extension: " + extension);

		String mimetype = mMimeTypes.get("." + extension);
		return mimetype;
		
	}

}
