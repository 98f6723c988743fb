/*
 * Display-only row that adds an arrow image only when SettingsTheme has an icon drawable set, and
 * it ignores refreshes because it holds no stored value.
 */
package com.lf.view.tools.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Setting row that only opens something: title, summary and an arrow; the screen handles the tap.
 */
public class TextSettingLayout extends BaseSettingLayout<String> {

	public TextSettingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (SettingsTheme.mExpandableIconDrawable != 0) {
			ImageView arrow = new ImageView(context);
			arrow.setImageResource(SettingsTheme.mExpandableIconDrawable);
			addView(arrow);
		}
	}

	@Override
	public void onSettingRefresh(String key) {
	}
}
