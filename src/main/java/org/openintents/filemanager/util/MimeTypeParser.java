/*
 * Walks the pull parser from its current event to the end of the document, adding each type
 * element's extension and mimetype attributes to a new MimeTypes. Other elements are ignored, and
 * a missing attribute is passed on as null.
 */
package org.openintents.filemanager.util;

import android.content.res.XmlResourceParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the MIME table of an XML resource: a <type extension=".ext" mimetype="..."/> element for
 * each extension.
 */
public class MimeTypeParser {

	public MimeTypes fromXmlResource(XmlResourceParser in) throws XmlPullParserException, IOException {
		MimeTypes mimeTypes = new MimeTypes();
		for (int event = in.getEventType(); event != XmlPullParser.END_DOCUMENT; event = in.next()) {
			if (event == XmlPullParser.START_TAG && in.getName().equals("type"))
				mimeTypes.put(in.getAttributeValue(null, "extension"), in.getAttributeValue(null, "mimetype"));
		}
		return mimeTypes;
	}
}
