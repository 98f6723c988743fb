/*
 * File text helpers: reading goes to the framework's stream reader, and writing encodes as UTF-8.
 */
package com.lf.mm.control.tool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Text of a file (UTF-8); reading goes through the framework's StringUtil.
 */
public class StringUtil {

	public static String from(File file) throws IOException {
		return com.lf.controler.tools.StringUtil.from(new FileInputStream(file));
	}

	public static void to(String text, File file) throws IOException {
		// Overwrites the file; use the three-argument form to append.
		to(text, file, false);
	}

	public static void to(String text, File file, boolean append) throws IOException {
		OutputStream out = new FileOutputStream(file, append);
		try {
			out.write(text.getBytes("UTF-8"));
		} finally {
			// Closed in finally, so the file handle is released even when the write throws.
			out.close();
		}
	}
}
