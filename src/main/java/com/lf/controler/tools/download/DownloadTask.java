/*
 * Plain data for one request, read directly by DownloadCenter and MultiFunDownload; no field is
 * checked or copied when it is set.
 */
package com.lf.controler.tools.download;

/**
 * One request for DownloadCenter: a GET of mUrl, a POST of queryString when isPost, or a
 * multipart POST when requestParams is set. With cookiePath the cookies kept in that file are
 * sent and the ones the server sets are saved there.
 */
public class DownloadTask {

	public String mUrl;
	/** The body is handed to the listener as a stream instead of being saved to a file. */
	public boolean mIsSimple;
	/**
	 * MultiFunDownload sets mTag and mId to the URL itself.
	 */
	public String mTag;
	public String mId;
	public boolean isPost;
	/** Form body of a POST, "&k=v&k=v", sent as it is. */
	public String queryString;
	/**
	 * A path to a file holding one name=value per line. Its parent directories are created when
	 * cookies are saved.
	 */
	public String cookiePath;
	public int cookieStatus;
	public RequestParams requestParams;
}
