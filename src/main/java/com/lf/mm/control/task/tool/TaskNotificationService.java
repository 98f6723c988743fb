/*
 * Notification listener whose only work here is to watch package installs while the system keeps
 * it running, storing each new package name in CurPackageMsg.
 */
package com.lf.mm.control.task.tool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.service.notification.NotificationListenerService;

/**
 * 通知监听服务: 被系统常驻绑定, 运行期间把新安装的应用包名记到CurPackageMsg
 */
public class TaskNotificationService extends NotificationListenerService {
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// getSchemeSpecificPart turns package:com.example.app into com.example.app, and each
			// install overwrites the previous one.
			CurPackageMsg.getInstance().setNewInstallPackage(intent.getData().getSchemeSpecificPart());
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		// Package broadcasts carry a package: URI, so without this scheme the filter would match
		// nothing.
		filter.addDataScheme("package");
		registerReceiver(mReceiver, filter);
	}

	@Override
	public void onDestroy() {
		// Pairs with the registration in onCreate, so the receiver doesn't outlive the service.
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}
}
