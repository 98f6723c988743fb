/*
 * Hashes text with MD5 over its UTF-8 bytes and returns 32 lowercase hex digits.
 */
package com.lf.controler.tools;

import java.security.MessageDigest;

/**
 * Hex MD5 of a string (UTF-8), used as a file name.
 */
public class MyMD5 {

	public static String generator(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// The mask 0xff turns the signed byte into 0 to 255, so that -1 prints as "ff".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// A null text also ends up here, because the NullPointerException is caught and
			// wrapped as well.
			throw new IllegalStateException(e);
		}
	}
}
