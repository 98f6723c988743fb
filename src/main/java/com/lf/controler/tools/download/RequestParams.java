/*
 * Collects multipart parts for DownloadTask.requestParams. DownloadCenter reads both lists
 * directly, from the same package, and writes all text fields first and then all files.
 */
package com.lf.controler.tools.download;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Parts of a multipart/form-data body: text fields and files, in the order added.
 */
public class RequestParams {

	List<String[]> mTexts = new ArrayList<String[]>();
	/**
	 * Each entry is {name, File}. DownloadCenter casts element 1 to File.
	 */
	List<Object[]> mFiles = new ArrayList<Object[]>();

	public void addBodyParameter(String name, String value) {
		mTexts.add(new String[] { name, value });
	}

	public void addBodyParameter(String name, File file) {
		mFiles.add(new Object[] { name, file });
	}
}
