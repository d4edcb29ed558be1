/*
 * Serves one file fixed at construction, guarded by a key, and sets the server's alive flag to
 * false when a request does not fit. Each request is logged and then checked in order: the url
 * must be exactly "/d", the file must still exist, and parameter "x" must equal the key. Any
 * failed check sets an error response, and every failure except a non-"/d" url containing
 * "/favicon" also ends liveness. On success the content type is looked up from the extension, and
 * the file is handed to the response together with the request method.
 */
package org.lorvovia.embweb.handlers;

import com.ixberen.client.api.Peer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.lorvovia.embweb.EmbeddedServer;
import org.lorvovia.embweb.HttpRequestHandler;
import org.lorvovia.embweb.Response;

/**
 * Serves a single file at "/d" when the request parameter "x" matches the key.
 * Any other request (except favicon requests) marks the server as no longer alive.
 */
public class TransferRequestHandler implements HttpRequestHandler {

	public File fileToRead;
	public String key;


	public TransferRequestHandler(File fileToRead, String key) {
		if (!fileToRead.exists())
			throw new IllegalArgumentException("File does not exists: " + fileToRead);
		this.fileToRead = fileToRead;
		this.key = key;
	}

	@Override
	public Response handleRequest(EmbeddedServer server, Type method, String url, Map<String, String> parameters) {
		Response response = new Response(server);		
		boolean error = false;
		
		Peer.log("********************************************");
		Peer.log("handleRequest: ");
		Peer.log("type: "+method);
		Peer.log("url: "+url);
				
		if (!url.equals("/d")) {		
			// A url containing "/favicon" still gets an error but leaves alive unchanged.
			if (!(url.indexOf("/favicon") != -1)) {
				server.alive = false;
			}
			error = true;
		} else if (!fileToRead.exists()) {
			server.alive = false;
			error = true;
		} else if (parameters.isEmpty() || parameters.get("x") == null || !parameters.get("x").equals(key)) {
			Peer.log("key: "+key+ " -- "+parameters.get("x"));
			server.alive = false;
			error = true;
		}
		
		if (error) {
			response.setError(null); 
		} else {
		
			// The extension comes back without its dot, so "report.pdf" looks up "pdf".
			String extension = FilenameUtils.getExtension(fileToRead.getName());
			String mimeType = MimeTypeParser.getInstance().getType(extension);
			
			
			if (mimeType != null) {
				response.setContentType(mimeType);
			} 	
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(fileToRead);				
				response.setOutputContent(fileToRead, method);
			} catch (Exception e) {
				// Don't return any content on error
				e.printStackTrace();
				server.alive = false;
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
