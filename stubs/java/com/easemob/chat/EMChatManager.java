/* Stand-in for the Easemob IM SDK: there is no chat server, so it is never connected. */
package com.easemob.chat;

/**
 * 环信聊天管理
 */
public class EMChatManager {
	private static EMChatManager mInstance = new EMChatManager();

	public static EMChatManager getInstance() {
		return mInstance;
	}

	public boolean isConnected() {
		return false;
	}
}
