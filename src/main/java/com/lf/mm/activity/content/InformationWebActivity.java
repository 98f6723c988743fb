package com.lf.mm.activity.content;

import com.lf.view.tools.activity.WebActivity;

/**
 * Web page of a news article opened from the lock screen's news page (extras showUri, title).
 */
public class InformationWebActivity extends WebActivity {
}
