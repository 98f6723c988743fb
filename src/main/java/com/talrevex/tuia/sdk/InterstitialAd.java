/*
 * Shows one image ad in a centred dialog. loadAd builds an AdRequest and passes it to an AdLoader
 * that is created once. onAdShow stores the response and starts the image load. Only when the
 * image finishes is the dialog shown and a display report sent through AdResponseLoader. Tapping
 * the image notifies the listener, opens AdActivity, sends a click report and closes the dialog,
 * while the close button only closes it. destroy cancels both loaders and drops the dialog.
 */
package com.talrevex.tuia.sdk;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.talrevex.tuia.sdk.http.AdCallRequest;
import com.talrevex.tuia.sdk.http.AdRequest;
import com.talrevex.tuia.sdk.http.AdResponse;
import com.talrevex.tuia.sdk.http.AdResponseBase;
import com.talrevex.tuia.sdk.imageloader.ImageLoaderCalback;
import com.talrevex.tuia.sdk.imageloader.WebImageView;
import com.talrevex.tuia.sdk.utils.Logger;
import com.talrevex.tuia.sdk.utils.StringUtil;

/**
 * 插屏
 */
public class InterstitialAd implements AdViewControll {
	private boolean is_clicked = false;/* 是否点击过 */
	private Context mContext;
	private Dialog mDialog;
	private AdLoader mAdLoader;
	private AdRequest mAdRequest;
	private AdResponse mAdResponse;
	private AdResponseLoader mAdResponseLoader;
	/* 响应后台回调 */
	private String spm_id, data1, data2, click_url;
	/* 图片 */
	private WebImageView mImageView;
	private ImageButton mButton;
	private ImageView mAdIcon;
	/* 回调接口 */
	private AdListener mAdListener;

	/**
	 * The Dialog is built from this context as given, so it must be able to show windows, such as
	 * an Activity.
	 */
	public InterstitialAd(Context context) {
		mContext = context;
		mDialog = new Dialog(mContext, R.style.Theme_CustomDialog);
		/* 对话框的容器View */
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_interstitial, null);
		mDialog.setContentView(view);
		// The layout must hold a WebImageView, an ImageButton and an ImageView under these ids, or
		// the casts fail.
		mImageView = (WebImageView) view.findViewById(R.id.image_content);
		mButton = (ImageButton) view.findViewById(R.id.close_button);
		mAdIcon = (ImageView) view.findViewById(R.id.ad_icon);
		mImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts only when a response exists and the dialog is on screen.
				if (mAdResponse != null && mDialog.isShowing()) {
					if (mAdListener != null) {
						mAdListener.onAdClick();
					}
					// Opens the click URL, sends a click report (call type 1), then closes the
					// dialog.
					AdActivity.starActivity(mContext,
							StringUtil.appandUrl(mAdResponse.getClick_url()));
					doResponse(1);
					is_clicked = true;
					mDialog.dismiss();
				}
			}
		});
		mImageView.setLoadCallback(new ImageLoaderCalback() {
			@Override
			public void finish() {
				if (mDialog != null) {
					// The dialog appears only after the image has loaded, never with an empty
					// picture.
					mDialog.show();
				}
				// The report id is the request id followed by the current millis, for example
				// "abc" at 1234 gives "abc1234"; the display report (type 0) goes out before the
				// listener callbacks.
				spm_id = mAdResponse.getRequest_id()
						+ String.valueOf(System.currentTimeMillis());
				data1 = mAdResponse.getData1();
				data2 = mAdResponse.getData2();
				click_url = mAdResponse.getClick_url();
				doResponse(0);
				if (mAdListener != null) {
					mAdListener.onReceiveAd();
				}
				if (mAdListener != null) {
					mAdListener.onAdExposure();
				}
			}

			@Override
			public void failed() {
			}
		});
		mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing by button sends no listener callback and no report.
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
			}
		});
		// Back key and outside touches cannot close it; only the close button or a tap on the
		// image can.
		mDialog.setCancelable(false);
		WindowManager.LayoutParams params = mDialog.getWindow()
				.getAttributes();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Both sides use 80% of the screen width, giving a square: 1080 pixels gives 864 by 864.
		params.width = (int) (dm.widthPixels * 0.8);
		params.height = (int) (dm.widthPixels * 0.8);
		mDialog.getWindow().setAttributes(params);
	}

	@Override
	public void destroy() {
		if (mImageView != null) {
			mImageView.stopCurrentFuture(true);
			mImageView = null;
		}
		if (mAdLoader != null) {
			mAdLoader.cancelLoad();
			mAdLoader = null;
		}
		if (mAdResponseLoader != null) {
			mAdResponseLoader.cancelLoad();
			mAdResponseLoader = null;
		}
		mAdRequest = null;
		mAdResponse = null;
		mDialog = null;
	}

	@Override
	public void setAdListener(AdListener listener) {
		mAdListener = listener;
	}

	/**
	 * 先构造私有 AdResponseBuilder ,
	 * 并设置好监听。调用AdLoader的loadAd()：持有AdResponseBuilder和AdViewListener。
	 * 
	 * @param adslotId
	 */
	@Override
	public void loadAd(int adslotId) {
		mAdRequest = new AdRequest.Builder(mContext).adslotId(adslotId)
				.builder();
		// The app key comes from the builder; an empty slot id or app key throws before any
		// request is sent.
		if (TextUtils.isEmpty(mAdRequest.getAdslot_id())
				|| TextUtils.isEmpty(mAdRequest.getApp_key())) {
			throw new IllegalStateException("app_key or adslot_id not set");
		}
		if (mAdLoader == null) {
			// The listener is attached once and reused by later loadAd calls; it clears nothing
			// before a request.
			mAdLoader = new AdLoader(new AdResponse.AdResponseBuilder(),
					new AdViewListener() {

						@Override
						public void onAdFailed(String errorResult) {
							Logger.jLog().e(errorResult);
							if (mAdListener != null) {
								mAdListener.onFailedToReceiveAd();
							}
						}

						@Override
						public void onAdShow(AdResponseBase mAdResponseBase) {
							// Results that are not an AdResponse are ignored.
							if (mAdResponseBase instanceof AdResponse) {
								mAdResponse = (AdResponse) mAdResponseBase;
								String img_url = mAdResponse.getImg_url();
								// With an empty image URL no load starts, so the dialog is not
								// shown for this response.
								if (!TextUtils.isEmpty(img_url)) {
									mImageView
											.setImageUrl(
													StringUtil
															.appandUrl(img_url),
													R.drawable.default_image_background);
								}
								// Close button and ad icon follow each response's flags.
								if (mAdResponse.isAd_close_visible()) {
									mButton.setVisibility(View.VISIBLE);
								} else {
									mButton.setVisibility(View.GONE);
								}
								if (mAdResponse.isAd_icon_visible()) {
									mAdIcon.setVisibility(View.VISIBLE);
								} else {
									mAdIcon.setVisibility(View.GONE);
								}
							}
						}

						@Override
						public void begin() {

						}
					}, mContext);
		}
		mAdLoader.loadAd(mAdRequest);
	}

	/**
	 * 响应后台
	 * 
	 * @param call_type
	 */
	private void doResponse(int call_type) {
		// Reports use the data captured at the last display together with the slot and activity of
		// the current response.
		AdCallRequest mAdCallRequest = new AdCallRequest.Builder(mContext)
				.callType(String.valueOf(call_type)).data1(data1).data2(data2)
				.click_url(click_url).adslotId(mAdResponse.getAdslot_id())
				.activityId(mAdResponse.getActivity_id()).spmId(spm_id)
				.builder();
		// Built once and reused; its callbacks are empty, so report results are ignored.
		if (mAdResponseLoader == null) {
			mAdResponseLoader = new AdResponseLoader(
					new AdResponse.AdResponseBuilder(),
					new AdResponseListener() {
						@Override
						public void onResFailed(String errorResult) {
						}

						@Override
						public void onResSuccess() {
						}
					}, mContext);
		}
		mAdResponseLoader.responseAd(mAdCallRequest);
	}

}
