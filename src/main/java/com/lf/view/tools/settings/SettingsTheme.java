/*
 * Global static style and drawable ids that rows read once, in their constructors. An unset field
 * stays 0, the int default, and changing a field later does not restyle rows already built.
 */
package com.lf.view.tools.settings;

/**
 * Look of the setting rows, set by the screen before its rows are inflated: style ids for texts,
 * drawable ids, colours and sizes. 0 keeps the platform look.
 */
public class SettingsTheme {

	public static int mTitleEnableStyle;
	public static int mSummaryEnableStyle;
	public static int mDialogTitleEnableStyle;
	public static int mButtonTextStyle;
	public static int mCheckBoxDrawable;
	public static int mExpandableIconDrawable;
	public static int mDialogBg;
	public static int mDialogTitleBg;
	public static int mUpdateImageDrawable;
	public static int mCheckLeftDrawable;
	public static int mRadioButtonBg;
	public static int mButtonBg;
	public static int[] mDialogSummaryColor;
	public static int mDialogSummarySize;
}
