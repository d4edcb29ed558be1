/*
 * Streams input through an MD5 digest in 8 KB chunks and turns read or algorithm failures into a
 * null result.
 */
package com.ixberen.client.api.util;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest of a stream's content.
 */
public class Md5HashUtils {

	/**
	 * Reads the stream to its end and returns its MD5 digest, or null when it cannot be read.
	 * closeStream closes the stream afterwards.
	 */
	public static byte[] computeMD5Hash(InputStream in, boolean closeStream) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[8192];
			int read;
			// read(byte[]) on a non-empty buffer blocks until it returns at least one byte or -1,
			// so the loop ends only at end of stream.
			while ((read = in.read(buffer)) > 0)
				md.update(buffer, 0, read);
			return md.digest();
		} catch (IOException e) {
			return null;
		} catch (NoSuchAlgorithmException e) {
			return null;
		} finally {
			// Runs on success and on failure, so with closeStream the stream is closed even when
			// null is returned; a close failure is only printed.
			if (closeStream)
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}
}
