/*
 * Builds one horizontal, clickable settings row from XML attributes: a weighted text column
 * holding the title and the summary, with subclasses adding their own widget after this
 * constructor returns. Text styles come from SettingsTheme at the moment the row is built.
 * Subclasses implement onSettingRefresh to read their value again when a setting changes.
 */
package com.lf.view.tools.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of the settings screen: title and summary on the left, the row's own widget on the right.
 * In XML the plain attributes title, summary and key (the Settings key of the value, if any) set
 * it up. T is the type of the row's value.
 */
public abstract class BaseSettingLayout<T> extends LinearLayout {

	/**
	 * Read from the key attribute with no namespace, so it is null when the attribute is absent;
	 * SwitchSettingLayout hands it to Settings as it is.
	 */
	protected String mKey;
	private TextView mTitleText;
	private TextView mSummaryText;

	public BaseSettingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setClickable(true);
		// attrs must not be null, so a row can only be built by inflation or with a real attribute
		// set.
		mKey = attrs.getAttributeValue(null, "key");
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		mTitleText = new TextView(context);
		if (SettingsTheme.mTitleEnableStyle != 0) {
			mTitleText.setTextAppearance(context, SettingsTheme.mTitleEnableStyle);
		}
		texts.addView(mTitleText);
		mSummaryText = new TextView(context);
		if (SettingsTheme.mSummaryEnableStyle != 0) {
			mSummaryText.setTextAppearance(context, SettingsTheme.mSummaryEnableStyle);
		}
		texts.addView(mSummaryText);
		// Width 0 with weight 1 gives the text column all the space left over, which pushes any
		// view a subclass adds later to the right edge.
		addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		setTitle(attrs.getAttributeValue(null, "title"));
		setSummary(attrs.getAttributeValue(null, "summary"));
	}

	public void setTitle(String title) {
		mTitleText.setText(title);
	}

	/**
	 * An empty summary hides its line.
	 */
	public void setSummary(String summary) {
		mSummaryText.setText(summary);
		mSummaryText.setVisibility(summary == null || summary.isEmpty() ? GONE : VISIBLE);
	}

	/**
	 * A setting changed (key null: unknown which); the row shows its value again if it is its own.
	 */
	public abstract void onSettingRefresh(String key);
}
