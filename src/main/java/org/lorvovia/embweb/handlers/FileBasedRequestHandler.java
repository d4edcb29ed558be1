/*
 * Serves files from a base directory fixed at construction: the request url is resolved against
 * that directory and answered as not found if the file is missing or its normalized path falls
 * outside the base. Otherwise the whole file is read into the response, with the content type
 * looked up from the name's suffix via MimeTypeParser. A type not starting with "text" is copied
 * byte by byte as binary content, and anything else is decoded as UTF-8 text. A read failure sets
 * an error on the response instead of ok.
 */
package org.lorvovia.embweb.handlers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.InvalidPathException;
import java.util.Map;

import org.lorvovia.embweb.EmbeddedServer;
import org.lorvovia.embweb.HttpRequestHandler;
import org.lorvovia.embweb.Response;

/** This reads the url as a local file, and returns the contents as the response. */
public class FileBasedRequestHandler implements HttpRequestHandler {
	private File path;

	public FileBasedRequestHandler(File path) {
		if (!path.isDirectory())
			throw new IllegalArgumentException("base must be a directory: " + path);
		this.path = path;
	}

	/** True if the file lies within the base directory, so a url can't climb out of it with "..". */
	private boolean isInsideBase(File file) {
		try {
			// Both paths are made absolute and normalized first, so "a/../../x" collapses to a
			// path outside the base; Path.startsWith compares whole name elements, so a base
			// "/srv/www" does not match "/srv/wwwx".
			return file.toPath().toAbsolutePath().normalize()
					.startsWith(path.toPath().toAbsolutePath().normalize());
		} catch (InvalidPathException e) {
			return false;
		}
	}

	@Override
	public Response handleRequest(EmbeddedServer server, Type method, String url, Map<String, String> parameters) {
		Response response = new Response(server);
		File file = new File(path, url);
		if (!file.exists() || !isInsideBase(file)) {
			response.setNotFound(url);
		} else {
			String mimeType = null;
			// The first dot starts the extension and the dot is kept, so "app.min.js" yields
			// ".min.js".
			int idx = file.getName().indexOf('.');
			if (idx >= 0) {
				String extension = file.getName().substring(idx);
				mimeType = MimeTypeParser.getInstance().getType(extension);
			}
			if (mimeType != null) {
				response.setContentType(mimeType);
			} 	
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);
				int ch;
				StringWriter sw = null;
				ByteArrayOutputStream baos = null;
				// A null type, from no dot or an unknown suffix, falls into the text branch.
				if (mimeType != null && !mimeType.startsWith("text")) {
					// Binary file
					baos = new ByteArrayOutputStream();
					while ((ch = fis.read()) >= 0)
						baos.write(ch);
					baos.close();
					response.setBinaryContent(baos.toByteArray());
				} else {
					// Text file
					sw = new StringWriter();
					InputStreamReader reader = new InputStreamReader(fis, StandardCharsets.UTF_8);
					while ((ch = reader.read()) >= 0)
						sw.write(ch);
					sw.close();
					response.addContent(sw.toString());
				}
			} catch (Exception e) {
				// Don't return any content on error
				e.printStackTrace();
				response.setError(e);
				return response;
			} finally {
				if (fis != null)
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
			response.setOk();
		}
		return response;
	}

}
