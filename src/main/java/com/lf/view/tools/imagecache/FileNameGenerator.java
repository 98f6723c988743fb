/*
 * Maps an address to a stable cache file name by hashing it with MyMD5.
 */
package com.lf.view.tools.imagecache;

import com.lf.controler.tools.MyMD5;

/**
 * The cache file name of an address: its MD5 in hex.
 */
public class FileNameGenerator {

	public static String generator(String url) {
		return MyMD5.generator(url);
	}
}
