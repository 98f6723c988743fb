/*
 * Builds cache file paths for images and names the default cache folder.
 */
package com.lf.view.tools.imagecache;

import android.content.Context;

import java.io.File;

/**
 * Where the image cache keeps the file of an address: folder/FileNameGenerator(url), or
 * folder/name when a name is given.
 */
public class HttpImagePath {

	public static String getPathOnSD(String url, String name, String folder) {
		// A null name falls back to the hashed address, so one address always maps to one file in
		// a given folder.
		return new File(folder, name != null ? name : FileNameGenerator.generator(url)).getAbsolutePath();
	}

	/**
	 * The folder used when the caller names none.
	 */
	public static String getDefaultFolder(Context context) {
		return new File(context.getCacheDir(), "image").getAbsolutePath();
	}
}
