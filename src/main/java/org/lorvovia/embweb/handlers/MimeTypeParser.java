/*
 * A lazy singleton built on the first getInstance call under the class lock, so its source is read
 * only once; a mimeInputFactory set after that call has no effect. Each line is trimmed and split
 * on whitespace, and only lines with exactly two tokens are kept, with the extension lower-cased
 * as the key. A read failure is printed and leaves the instance with whatever lines were read
 * before it.
 */
package org.lorvovia.embweb.handlers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * File extension to MIME type, read once from the "mime" data: one "extension type" pair a line.
 * The data comes from mimeInputFactory when the application sets one, else from the copy on the
 * class path.
 */
public class MimeTypeParser {

	public interface MimeContentInputFactory {
		InputStream getInputStream();
	}

	public static MimeContentInputFactory mimeInputFactory;

	private static MimeTypeParser instance;

	private final Map<String, String> types = new HashMap<String, String>();

	public static synchronized MimeTypeParser getInstance() {
		if (instance == null) {
			instance = new MimeTypeParser();
			InputStream in = mimeInputFactory != null ? mimeInputFactory.getInputStream()
					: MimeTypeParser.class.getResourceAsStream("mime");
			try {
				instance.read(in);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return instance;
	}

	private void read(InputStream in) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				String[] pair = line.trim().split("\\s+");
				// Lines with one or three tokens, such as "html text/html extra", are skipped, and
				// an extension listed twice keeps its last type.
				if (pair.length == 2)
					types.put(pair[0].toLowerCase(), pair[1]);
			}
		} finally {
			reader.close();
		}
	}

	/**
	 * The type of an extension given with or without its leading dot, or null when unknown.
	 */
	public String getType(String extension) {
		// Only one leading dot is removed, so ".HTML" is looked up as "html".
		if (extension.startsWith("."))
			extension = extension.substring(1);
		return types.get(extension.toLowerCase());
	}
}
