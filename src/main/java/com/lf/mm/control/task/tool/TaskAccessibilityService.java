/*
 * Feeds window changes from the accessibility system into CurPackageMsg's foreground fields.
 */
package com.lf.mm.control.task.tool;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

/**
 * 辅助功能服务: 把前台窗口的包名与界面类名记到CurPackageMsg, 供任务验证
 */
public class TaskAccessibilityService extends AccessibilityService {

	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {
		// Only window state changes count, which fire when an activity or dialog comes to the
		// front. Events without a package are dropped, while a missing class name is stored as
		// null.
		if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED && event.getPackageName() != null) {
			CurPackageMsg.getInstance().setCurActivity(event.getPackageName().toString(),
					event.getClassName() == null ? null : event.getClassName().toString());
		}
	}

	@Override
	public void onInterrupt() {
	}
}
