/*
 * Thin wrapper over java.util.Base64 in which both encoder forms are read back by one MIME
 * decoder.
 */
package com.ixberen.client.api.base64;

import java.util.Base64;

/**
 * Base64 for binary data carried in JSON.
 */
public class Base64Coder {

	/**
	 * singleLine leaves out the line breaks that MIME's form puts every 76 characters.
	 */
	public static String encodeToString(byte[] data, boolean singleLine) {
		return singleLine ? Base64.getEncoder().encodeToString(data) : Base64.getMimeEncoder().encodeToString(data);
	}

	public static byte[] decode(String data) {
		// The MIME decoder skips characters outside the Base64 alphabet, such as line breaks, so
		// either output of encodeToString decodes here.
		return Base64.getMimeDecoder().decode(data);
	}
}
