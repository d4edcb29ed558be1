/*
 * Returns a 20-byte SHA-1 digest; both checked exceptions become IllegalStateException, as every
 * Java platform must provide SHA-1 and UTF-8.
 */
package com.ixberen.client.api.security;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The hash under which a password is sent and stored: SHA-1 of its UTF-8 bytes.
 */
public class SHAHashEncrypt {

	public static byte[] encryptPassword(String password) {
		try {
			// A null password throws NullPointerException from getBytes.
			return MessageDigest.getInstance("SHA-1").digest(password.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
