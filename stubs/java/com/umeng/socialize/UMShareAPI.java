/* Stand-in for the Umeng share SDK: QQ and WeChat sign-in answer one fixed test account per platform. */
package com.umeng.socialize;

import java.util.HashMap;
import java.util.Map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 友盟第三方登录入口: 客户端视为已安装, 授权和取资料都在主线程回答测试账号
 */
public class UMShareAPI {
	private static UMShareAPI mInstance;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public static synchronized UMShareAPI get(Context context) {
		if (mInstance == null) {
			mInstance = new UMShareAPI();
		}
		return mInstance;
	}

	public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
		// Always true, while Umeng's isInstall checks that the platform's client is installed.
		return true;
	}

	/**
	 * 授权: 回答openid和access_token
	 */
	public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		Map<String, String> data = new HashMap<String, String>();
		if (platform.equals(SHARE_MEDIA.WEIXIN)) {
			data.put("openid", "oStandInWeixinOpenid0001");
			data.put("unionid", "oStandInWeixinUnionid0001");
		} else {
			data.put("openid", "5A0B1C2D3E4F5A6B7C8D9E0F1A2B3C4D");
			data.put("uid", "5A0B1C2D3E4F5A6B7C8D9E0F1A2B3C4D");
		}
		data.put("access_token", "standin-token-" + platform);
		data.put("expires_in", "7776000");
		answer(platform, 0, listener, data);
	}

	/**
	 * 取用户资料: 键名和平台返回的一样
	 */
	public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		Map<String, String> data = new HashMap<String, String>();
		if (platform.equals(SHARE_MEDIA.WEIXIN)) {
			data.put("openid", "oStandInWeixinOpenid0001");
			data.put("unionid", "oStandInWeixinUnionid0001");
			data.put("nickname", "微信测试用户");
			data.put("sex", "1");
			data.put("headimgurl", "http://api.example/avatar/weixin.png");
			data.put("province", "广东");
			data.put("city", "深圳");
		} else {
			data.put("openid", "5A0B1C2D3E4F5A6B7C8D9E0F1A2B3C4D");
			data.put("uid", "5A0B1C2D3E4F5A6B7C8D9E0F1A2B3C4D");
			data.put("screen_name", "QQ测试用户");
			data.put("nickname", "QQ测试用户");
			data.put("gender", "男");
			data.put("profile_image_url", "http://api.example/avatar/qq.png");
			data.put("figureurl_qq_1", "http://api.example/avatar/qq.png");
			data.put("figureurl_qq_2", "http://api.example/avatar/qq.png");
			data.put("province", "广东");
			data.put("city", "深圳");
		}
		answer(platform, 2, listener, data);
	}

	/**
	 * Empty, while Umeng's onActivityResult hands the client's answer to the pending listener.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	private void answer(final SHARE_MEDIA platform, final int action, final UMAuthListener listener,
			final Map<String, String> data) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(platform, action, data);
			}
		});
	}
}
