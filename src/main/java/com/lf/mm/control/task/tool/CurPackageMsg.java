/*
 * Process-wide holder of the last foreground package and window class and of the last newly
 * installed package; services in this package write it and any caller reads it.
 */
package com.lf.mm.control.task.tool;

/**
 * 前台应用与界面的记录, 由辅助功能服务(TaskAccessibilityService)与通知监听服务(TaskNotificationService)写入。
 * 前台包名为null表示没有辅助功能权限。
 */
public class CurPackageMsg {
	private static CurPackageMsg instance;
	/**
	 * volatile, so a value set on a service's thread is seen by readers on other threads.
	 */
	private volatile String curPackageName;
	private volatile String curClassName;
	private volatile String newInstallPackage;

	public static synchronized CurPackageMsg getInstance() {
		if (instance == null)
			instance = new CurPackageMsg();
		return instance;
	}

	public String getCurPackageName() {
		return curPackageName;
	}

	public String getCurClassName() {
		return curClassName;
	}

	/**
	 * 前台界面变化
	 */
	void setCurActivity(String packageName, String className) {
		// The two fields are written one after the other, not together, so a reader may briefly
		// see the new package with the old class name.
		curPackageName = packageName;
		curClassName = className;
	}

	public String getNewInstallPackage() {
		return newInstallPackage;
	}

	/**
	 * Package-private like setCurActivity, so only classes in this package change the record; each
	 * call overwrites the previous package.
	 */
	void setNewInstallPackage(String packageName) {
		newInstallPackage = packageName;
	}
}
