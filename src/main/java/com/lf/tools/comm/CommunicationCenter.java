/*
 * Process-wide message center. login only records the account, and handlerMsg keeps a single
 * handler. receive forwards each message to that handler on the main thread. No other code path
 * delivers messages; they come only from callers of receive.
 */
package com.lf.tools.comm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 消息中心: 在主进程里登录即时通讯账号, 把收到的消息交给处理者。
 * 通讯通道是环信的替身, 没有聊天服务器, 所以消息只在有人调用 receive 时到来
 */
public class CommunicationCenter {

	private static CommunicationCenter mInstance;

	private Handler mMainHandler;

	/** 登录的账号, 未登录时为null */
	private String mUser;

	private MsgHandler mMsgHandler;

	private CommunicationCenter(Context context) {
		// Posting through the main looper lets receive be called from any thread.
		mMainHandler = new Handler(Looper.getMainLooper());
	}

	public static synchronized CommunicationCenter getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new CommunicationCenter(context);
		}
		return mInstance;
	}

	/**
	 * 应用启动时在主进程调用。替身通道没有要初始化的连接
	 */
	public void initOnApplication(Context context, String mainProcessName) {
	}

	public void login(String user, String password) {
		mUser = user;
	}

	/**
	 * 设置处理者, 替换之前的
	 */
	public void handlerMsg(MsgHandler handler) {
		mMsgHandler = handler;
	}

	/**
	 * 收到一条消息: 在主线程交给处理者; 还没登录或没有处理者时丢弃
	 */
	public void receive(final MsgBean msg) {
		if (mUser == null || mMsgHandler == null) {
			return;
		}
		// Taken now, so the message goes to the handler set at receive time even if handlerMsg
		// replaces it before the post runs.
		final MsgHandler handler = mMsgHandler;
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				handler.handlerMsg(msg);
			}
		});
	}
}
