/*
 * Plain holder for what is shared; ShareManager.doShare passes the title, text and url to the
 * share action and adds the image only when it is not null.
 */
package com.lf.mm.control.share;

/**
 * 分享的内容: 标题、正文、链接和图片
 */
public class ShareBean {

	private String title;

	private String content;

	private String url;

	private ShareImage image;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public ShareImage getImage() {
		return image;
	}

	public void setImage(ShareImage image) {
		this.image = image;
	}
}
