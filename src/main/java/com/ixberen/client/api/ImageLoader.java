/*
 * Fetches the bytes of an image, or of its thumbnail, for a remote file over HTTP. It first gets a
 * cookie through a peer transaction: ImageLoaderOperatios sends the request, a blocker waits for
 * the reply, and the cookie is taken out of peer.operations where postResult stored it. It then
 * builds a transfer URL from the session, the peer UID and the cookie. getInstance must run before
 * any fetch, because it sets the static peer used by getURLConnection.
 */
package com.ixberen.client.api;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Ixberen Remote ImageLoader
 */
public class ImageLoader {
	/**
	 * Shared by all instances and replaced on every getInstance call.
	 */
	static private Peer peer;

	ImageLoader() {

	}

	static public ImageLoader getInstance() throws ConnectionException {
		peer = Peer.getRunningInstance();
		return peer.imageLoader;
	}

	public InputStream getImageInputStream(IFile file, boolean isThumb)
			throws Exception {
		URLConnection conn = getURLConnection(file, isThumb);
		return conn.getInputStream();
	}

	public byte[] getImageData(IFile file, boolean isThumb) throws Exception {

		URLConnection conn = getURLConnection(file, isThumb);
		byte[] data;
		// An unknown (-1) or zero content length gives an empty array without reading the stream.
		if (conn != null && conn.getContentLength() > 0) {
			int remaining = conn.getContentLength();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataInputStream bis = new DataInputStream(conn.getInputStream());
			byte[] buffer = new byte[8192];
			// Reads exactly content-length bytes in chunks of up to 8192; for example, 20000 bytes
			// arrive as 8192, 8192 and 3616. A stream that ends early throws EOFException.
			while (remaining > 0) {
				int n = bis.read(buffer, 0, Math.min(buffer.length, remaining));
				if (n == -1)
					throw new EOFException();
				bos.write(buffer, 0, n);
				remaining -= n;
			}
			bis.close();
			data = bos.toByteArray();
		} else {
			data = new byte[0];
		}
		return data;
	}

	/**
	 * Reads one byte at a time until the end of the stream, with no need for a content length or a
	 * peer.
	 */
	public static byte[] getImageData(String url) throws Exception {

		URL imageURL = new URL(url);
		URLConnection conn = imageURL.openConnection();
		byte[] data;
		if (conn != null) {
			int b;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataInputStream dis = new DataInputStream(conn.getInputStream());
			while ((b = dis.read()) != -1) {
				bos.write(b);
			}
			dis.close();
			data = bos.toByteArray();
		} else {
			data = new byte[0];
		}
		return data;
	}

	private URLConnection getURLConnection(IFile file, boolean isThumb)
			throws Exception {

		// The transaction ID links the reply handled by postResult to this request.
		String transactionID = TransactionUIDGenerator
				.generateGUID(this);
		peer.imgLoaderOper.requestNodePreviewUID(transactionID, file, isThumb);
		Peer.Blocker blocker = peer.newBlocker();
		blocker.waitForTransactionResponse(transactionID);
		// The entry is removed, not just read, so the operations table does not keep used cookies.
		String cookie = (String) peer.operations.remove(transactionID);

		// url=... s=<session> p=<peer> c=<cookie>
		// e.g.
		// http://203.0.113.10:8089/transfer?s=...&p=...&c=...&thumbnail=yes
		String params = "s=" + peer.getConnectionData().getSessionUID();
		params += "&p=" + peer.getSettings().getPeerUID();
		params += "&c=" + cookie;

		String url = "http://" + peer.getConnectionData().getClientDomain()
				+ "/transfer?" + params ;
		
		// The same URL with this flag asks for the thumbnail instead of the full image.
		if (isThumb)
			url += "&thumbnail=yes";

		// the url carries the session and cookie, so it is not logged
		Peer.log("getImageInputStream versionUID=" + file.getVersionUID());

		URL imageURL = new URL(url);

		return imageURL.openConnection();

	}
}
