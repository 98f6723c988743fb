/*
 * Holds one help entry's title and web address, set once in the constructor and only read
 * afterwards.
 */
package com.lf.mm.activity.content.help;

/**
 * 帮助条目：标题和网页地址
 */
public class HelpBean {

	private String mTitle;
	private String mWebUri;

	public HelpBean(String title, String webUri) {
		mTitle = title;
		mWebUri = webUri;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getWebUri() {
		return mWebUri;
	}
}
