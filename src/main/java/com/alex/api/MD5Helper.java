/*
 * Any failure, null text included, comes back as an unchecked RuntimeException.
 */
package com.alex.api;

import java.security.MessageDigest;

/**
 * The lower-case hex MD5 of a text's UTF-8 bytes; passwords are sent this way.
 */
public class MD5Helper {
	public static String MD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			// Masking with 0xff stops negative bytes from sign-extending, and %02x pads each byte
			// to two digits, so the 16-byte digest always gives 32 characters.
			for (byte b : digest) sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
