/*
 * On/off row whose check box only mirrors the stored boolean: a click on the row writes the
 * negated value through Settings, and both the click and the refresh callback then read the value
 * back from Settings.
 */
package com.lf.view.tools.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;

/**
 * Setting row of an on/off value kept in Settings under the row's key; a tap switches it, and
 * Settings broadcasts the change.
 */
public class SwitchSettingLayout extends BaseSettingLayout<Boolean> implements View.OnClickListener {

	private CheckBox mCheckBox;

	public SwitchSettingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCheckBox = new CheckBox(context);
		if (SettingsTheme.mCheckBoxDrawable != 0) {
			mCheckBox.setButtonDrawable(SettingsTheme.mCheckBoxDrawable);
		}
		// The check box takes neither clicks nor focus, so every tap lands on the row and reaches
		// onClick.
		mCheckBox.setClickable(false);
		mCheckBox.setFocusable(false);
		addView(mCheckBox);
		mCheckBox.setChecked(Settings.getInstance(context).getBooleanSettingValue(mKey));
		super.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Settings.getInstance(getContext()).setSettingValue(mKey, !mCheckBox.isChecked());
		// Reading the value back, instead of toggling the box, keeps the box equal to what
		// Settings holds.
		mCheckBox.setChecked(Settings.getInstance(getContext()).getBooleanSettingValue(mKey));
	}

	@Override
	public void onSettingRefresh(String key) {
		if (key == null || key.equals(mKey)) {
			mCheckBox.setChecked(Settings.getInstance(getContext()).getBooleanSettingValue(mKey));
		}
	}
}
