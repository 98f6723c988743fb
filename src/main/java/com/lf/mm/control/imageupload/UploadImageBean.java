/*
 * Mutable holder filled through setters with no checks; the status starts at 0 and the path and
 * message start as null until set.
 */
package com.lf.mm.control.imageupload;

/**
 * A user's screenshot upload for one task: image, review state (UploadInfoManager.STATUE_*) and
 * the reason of a refusal.
 */
public class UploadImageBean {

	private String mImagePath;
	private int mStatue;
	private String mMsg;

	public String getImagePath() {
		return mImagePath;
	}

	public void setImagePath(String imagePath) {
		mImagePath = imagePath;
	}

	public int getStatue() {
		return mStatue;
	}

	public void setStatue(int statue) {
		mStatue = statue;
	}

	public String getMsg() {
		return mMsg;
	}

	public void setMsg(String msg) {
		mMsg = msg;
	}
}
