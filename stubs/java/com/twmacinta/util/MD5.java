package com.twmacinta.util;

/**
 * Stand-in for the outside Fast-MD5 library, which no registry serves: only the hex rendering of
 * a digest that the client calls.
 */
public class MD5 {

	public static String asHex(byte[] hash) {
		StringBuilder hex = new StringBuilder(hash.length * 2);
		for (byte b : hash)
			hex.append(String.format("%02x", b & 0xff));
		return hex.toString();
	}
}
