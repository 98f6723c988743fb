/*
 * Callback that CommunicationCenter.receive runs on the main thread for each message.
 */
package com.lf.tools.comm;

/**
 * 处理消息中心收到的消息
 */
public interface MsgHandler {

	public void handlerMsg(MsgBean msgbean);
}
