package com.lf.mm.data.consts;

import android.content.Context;

import com.lf.mm.control.data.AppPath;
import com.lf.mm.control.task.bean.MainTask;

import java.io.File;

/**
 * AppPath's folders for one context, as paths.
 */
public class PathCenter {

	private Context mContext;

	public PathCenter(Context context) {
		mContext = context;
	}

	public String getTaskFolder() {
		return AppPath.getTaskDataFolder(mContext);
	}

	public String getUserHeadFolder() {
		return AppPath.getUserHeadFolder(mContext).getAbsolutePath();
	}

	/** Cache folder of one main task's images. */
	public String getMainTaskFolder(MainTask task) {
		File folder = new File(getTaskFolder(), "main_" + task.getId());
		folder.mkdirs();
		return folder.getAbsolutePath();
	}
}
