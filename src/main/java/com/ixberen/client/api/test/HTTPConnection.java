/*
 * Opens a connection to one fixed thumbnail-transfer URL with the standard URLConnection. The URL
 * is logged first, then the response stream is requested. Malformed-URL and I/O errors are
 * printed.
 */
package com.ixberen.client.api.test;

import com.ixberen.client.api.Peer;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class HTTPConnection {

	public static void main(String[] args) {
		URL imageURL;
		try {
			String url = "http://www.example:8080/transfer?id=661&thumbnail=yes";
			Peer.log(url);
			imageURL = new URL(url);
			URLConnection conn = imageURL.openConnection();
			conn.connect();
			// For an HTTP URL, getInputStream() sends the request and reads the response status;
			// an error status surfaces as an IOException.
			conn.getInputStream();

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
}
