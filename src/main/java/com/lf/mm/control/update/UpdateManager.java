package com.lf.mm.control.update;

import android.content.Context;

/**
 * 应用更新的单例；检查和下载由 com.lf.view.tools.update.UpdateManager 完成，这里只在释放时丢掉实例
 */
public class UpdateManager {

	private static UpdateManager mInstance;
	private Context mContext;

	private UpdateManager(Context context) {
		mContext = context.getApplicationContext();
	}

	public static UpdateManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new UpdateManager(context);
		}
		return mInstance;
	}

	public void release() {
		mContext = null;
		mInstance = null;
	}
}
