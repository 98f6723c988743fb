/*
 * Holds the server host read from app strings, plus the app key and the version code sent with ad
 * requests.
 */
package com.lf.mm.control.ad.data;

import com.lf.app.App;

public class LocalConsts {
	
	public final static String HOST=App.string("host_url");
	public  static  String APP_KEY="";

	/**
	 * apk的version code
	 */
	public final static int CODE_VERSION=1;
}
