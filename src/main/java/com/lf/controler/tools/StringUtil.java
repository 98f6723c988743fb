/*
 * Reads a whole InputStream into a String.
 */
package com.lf.controler.tools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Text of a stream.
 */
public class StringUtil {

	/** Reads the stream to its end as UTF-8 and closes it. */
	public static String from(InputStream is) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			int n;
			// Reading stops at end of stream, when read returns -1.
			while ((n = is.read(b)) > 0) {
				out.write(b, 0, n);
			}
			// Decoding happens only after all bytes are collected, so a multi-byte character split
			// across two 8192-byte reads still decodes correctly.
			return out.toString("UTF-8");
		} finally {
			is.close();
		}
	}
}
