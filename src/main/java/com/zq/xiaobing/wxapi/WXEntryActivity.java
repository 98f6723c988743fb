package com.zq.xiaobing.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * Use for callback.
 */
public class WXEntryActivity extends WXCallbackActivity {

}
