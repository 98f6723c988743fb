/*
 * Process-wide cache of UploadInfoDataLoader instances, one per user, task and entrance
 * combination, together with the status codes an upload record can carry. getInstance lazily
 * creates the single manager, and getUploadInfoLoader returns the same loader for repeated calls
 * with equal arguments.
 */
package com.lf.mm.control.imageupload;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class UploadInfoManager {
	
	/*未上传*/
    public final static int STATUE_UNUPLOAD = -1;
    /*审核中*/
    public final static int STATUE_CHECKING = 1;
    
    /*审核成功*/
    public final static int STATUE_SUCCESS = 2;
    
    /*审核失败*/
    public final static int STATUE_FAIL = 3;
    
	private static UploadInfoManager mDataManager;
	private Context mContext;
	private Map<String, UploadInfoDataLoader> mLoaderMap;
	
	public static UploadInfoManager getInstance(Context context) {
		if (mDataManager == null) {
			mDataManager = new UploadInfoManager(context);
		}
		return mDataManager;
	}
	
	private UploadInfoManager(Context context) {
		// Keeps the application context so the long-lived singleton does not hold on to the
		// caller's context.
		mContext = context.getApplicationContext();
		mLoaderMap = new HashMap<String, UploadInfoDataLoader>();
	}
	
	public UploadInfoDataLoader getUploadInfoLoader(String user_id,String task_id,String side_id) {
		// Key layout is user_user_task_side, e.g. user "7", task "3", side "1" gives "7_7_3_1"; a
		// null argument becomes the text "null" in the key.
		String loaderKey = new StringBuilder(String.valueOf(user_id)).append("_").append(user_id).append("_").append(task_id).append("_").append(side_id).toString();
		if (!mLoaderMap.containsKey(loaderKey)) {
			UploadInfoDataLoader imageLoader = new UploadInfoDataLoader(mContext, user_id,task_id,side_id);
			mLoaderMap.put(loaderKey, imageLoader);
		}
		return mLoaderMap.get(loaderKey);
	}


}
