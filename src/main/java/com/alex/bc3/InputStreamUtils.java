/*
 * Copies the stream into memory in 4 KB chunks and decodes only once at the end.
 */
package com.alex.bc3;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a whole stream into a String.
 */
public class InputStreamUtils {
	/**
	 * Reads the stream to its end and decodes it as UTF-8. The stream is left open.
	 */
	public static String InputStreamToString(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
		// Decoding after all bytes are in keeps a multi-byte character intact even when it was
		// split across two reads; an empty stream gives an empty string.
		return new String(out.toByteArray(), "UTF-8");
	}
}
