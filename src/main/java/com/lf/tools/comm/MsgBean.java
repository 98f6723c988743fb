/*
 * Immutable pair of an action name and its content, passed from CommunicationCenter.receive to a
 * MsgHandler.
 */
package com.lf.tools.comm;

/**
 * 一条推送消息: 要做的事(dowhat)和它的内容(通常是JSON文本)
 */
public class MsgBean {

	private String dowhat;

	private String content;

	public MsgBean(String dowhat, String content) {
		this.dowhat = dowhat;
		this.content = content;
	}

	public String getDowhat() {
		return dowhat;
	}

	public String getContent() {
		return content;
	}
}
