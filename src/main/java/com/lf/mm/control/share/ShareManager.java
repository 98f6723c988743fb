/*
 * Shares a ShareBean through the Umeng ShareAction to QQ, Qzone, WeChat or WeChat Moments.
 * directShare maps a SharePlatform to a SHARE_MEDIA and fails at once for platforms without a
 * mapping, while openShare lets the user pick from a dialog. Both end in doShare, which builds the
 * action and turns the Umeng callback back into SharePlatform values for the listener. postShare
 * only shows a given board at the bottom of the screen.
 */
package com.lf.mm.control.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;

import com.lf.mm.activity.content.View.CustomShareBoard;
import com.mobi.tool.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 分享: 通过友盟分享到QQ、QQ空间、微信和朋友圈; 其他平台不支持, 直接回答失败
 */
public class ShareManager {

	private static ShareManager mInstance;

	/** openShare 的平台列表 */
	private static final String[] PLATFORM_NAMES = { "QQ", "QQ空间", "微信", "朋友圈" };

	/**
	 * Kept in the same order as PLATFORM_NAMES: the index the dialog reports for a name picks the
	 * media here, so the two arrays must change together.
	 */
	private static final SHARE_MEDIA[] PLATFORMS = { SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN,
			SHARE_MEDIA.WEIXIN_CIRCLE };

	public static synchronized ShareManager getInstance(Activity activity) {
		if (mInstance == null) {
			mInstance = new ShareManager();
		}
		return mInstance;
	}

	/**
	 * 是否正式版(用正式包名发布): 微信只认登记过的正式应用
	 */
	public static boolean isOffical(Context context) {
		// True when the running package name equals the string resource that R.string(context,
		// "main_application") resolves.
		return context.getPackageName().equals(context.getString(R.string(context, "main_application")));
	}

	/**
	 * 直接分享到一个平台
	 */
	public void directShare(Activity activity, ShareBean bean, SharePlatform platform, IShareListener listener) {
		SHARE_MEDIA media = null;
		if (platform == SharePlatform.QQ) {
			media = SHARE_MEDIA.QQ;
		} else if (platform == SharePlatform.QQ_ZONE) {
			media = SHARE_MEDIA.QZONE;
		} else if (platform == SharePlatform.WEIXIN) {
			media = SHARE_MEDIA.WEIXIN;
		} else if (platform == SharePlatform.WEIXIN_FRIEND) {
			media = SHARE_MEDIA.WEIXIN_CIRCLE;
		}
		// SINA, SMS and TENCENT have no mapping, so the listener gets onFail without onStart and
		// nothing is shared.
		if (media == null) {
			if (listener != null) {
				listener.onFail(platform);
			}
			return;
		}
		doShare(activity, media, bean, listener);
	}

	public void doShare(Activity activity, SHARE_MEDIA media, ShareBean bean, final IShareListener listener) {
		if (listener != null) {
			listener.onStart();
		}
		ShareAction action = new ShareAction(activity).setPlatform(media).withTitle(bean.getTitle())
				.withText(bean.getContent()).withTargetUrl(bean.getUrl());
		if (bean.getImage() != null) {
			action.withMedia(bean.getImage().getUMImage());
		}
		action.setCallback(new UMShareListener() {
			@Override
			public void onResult(SHARE_MEDIA platform) {
				if (listener != null) {
					listener.onSuccess(toPlatform(platform));
				}
			}

			@Override
			public void onError(SHARE_MEDIA platform, Throwable t) {
				if (listener != null) {
					listener.onFail(toPlatform(platform));
				}
			}

			// Cancelling is reported as a failure, so the listener can't tell it from an error.
			@Override
			public void onCancel(SHARE_MEDIA platform) {
				if (listener != null) {
					listener.onFail(toPlatform(platform));
				}
			}
		}).share();
	}

	/**
	 * 让用户选一个平台再分享
	 */
	public void openShare(final Activity activity, final ShareBean bean, final IShareListener listener) {
		new AlertDialog.Builder(activity).setTitle("分享到")
				.setItems(PLATFORM_NAMES, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						doShare(activity, PLATFORMS[which], bean, listener);
					}
				}).show();
	}

	/**
	 * 在页面底部弹出分享面板
	 */
	public void postShare(Activity activity, CustomShareBoard board) {
		board.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Reverses the directShare mapping; any media other than QQ, QZONE and WEIXIN comes back as
	 * WEIXIN_FRIEND.
	 */
	private static SharePlatform toPlatform(SHARE_MEDIA media) {
		if (media == SHARE_MEDIA.QQ) {
			return SharePlatform.QQ;
		} else if (media == SHARE_MEDIA.QZONE) {
			return SharePlatform.QQ_ZONE;
		} else if (media == SHARE_MEDIA.WEIXIN) {
			return SharePlatform.WEIXIN;
		}
		return SharePlatform.WEIXIN_FRIEND;
	}
}
