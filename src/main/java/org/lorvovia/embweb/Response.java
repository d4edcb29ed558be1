/*
 * Builds one HTTP/1.0 answer, which stays a 500 error until a setter changes it. write chooses the
 * body in this order: a file from setOutputContent, then binary bytes, then the collected text
 * encoded as UTF-8. A file is streamed in 8 KiB chunks, the running byte count goes to the
 * server's owner, and streaming stops early once the server is no longer alive.
 */
package org.lorvovia.embweb;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * What a handler answers: a status, a content type and a body that is text, bytes or a file.
 */
public class Response {

	private final EmbeddedServer server;

	private int status = 500;

	private String reason = "Internal Server Error";

	private String contentType = "text/html";

	private StringBuilder text = new StringBuilder();

	private byte[] binary;

	private File file;

	public Response(EmbeddedServer server) {
		this.server = server;
	}

	public void setOk() {
		status = 200;
		reason = "OK";
	}

	public void setNotFound(String url) {
		status = 404;
		reason = "Not Found";
		// The URL is HTML-escaped, so "<a>" becomes "&lt;a&gt;"; a null url prints as "null"
		// through String.valueOf.
		text = new StringBuilder("Not found: " + String.valueOf(url).replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;"));
	}

	public void setError(Exception e) {
		status = 500;
		reason = "Internal Server Error";
		text = new StringBuilder(e == null ? "Error" : "Error: " + e.getMessage());
		// Dropping any binary or file body makes the error text the body that is sent.
		binary = null;
		file = null;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public void addContent(String content) {
		// Text is appended across calls; setNotFound and setError replace it instead.
		text.append(content);
	}

	public void setBinaryContent(byte[] content) {
		binary = content;
	}

	public void setOutputContent(File file, HttpRequestHandler.Type method) throws IOException {
		// Only checks that the file is readable now; it is opened later, in write.
		if (!file.canRead())
			throw new IOException("Cannot read " + file);
		this.file = file;
	}

	void write(OutputStream out, boolean withBody) throws IOException {
		byte[] body = binary != null ? binary : text.toString().getBytes("UTF-8");
		// Content-Length is the file's size at write time, or the byte count of the encoded body,
		// not the number of characters.
		long length = file != null ? file.length() : body.length;
		String head = "HTTP/1.0 " + status + " " + reason + "\r\nContent-Type: " + contentType + "\r\nContent-Length: "
				+ length + "\r\nConnection: close\r\n\r\n";
		out.write(head.getBytes("ISO-8859-1"));
		if (!withBody)
			return;
		if (file == null) {
			out.write(body);
			return;
		}
		InputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[8192];
			long sent = 0;
			int read;
			// If alive turns false in the middle of a file, the loop ends and fewer bytes than
			// Content-Length are sent.
			while (server.alive && (read = in.read(buffer)) > 0) {
				out.write(buffer, 0, read);
				sent += read;
				// The total so far is reported after each chunk, for example 8192, then 16384.
				server.getOwner().setBytesTransfered(sent);
			}
		} finally {
			in.close();
		}
	}
}
