/*
 * Shows one image ad as a banner as wide as the screen, with a height set by the ad size ratio.
 * loadAd builds an AdRequest and hands it to an AdLoader that is created once. Its onAdShow
 * callback stores the AdResponse and starts the image load. The image's finish callback then makes
 * the banner visible, records the tracking fields and sends a display report through
 * AdResponseLoader. A click opens AdActivity and sends a second report. The banner stays hidden
 * from construction until an image has loaded, and destroy releases the loaders and child views.
 */
package com.talrevex.tuia.sdk;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talrevex.tuia.sdk.http.AdCallRequest;
import com.talrevex.tuia.sdk.http.AdRequest;
import com.talrevex.tuia.sdk.http.AdResponse;
import com.talrevex.tuia.sdk.http.AdResponseBase;
import com.talrevex.tuia.sdk.imageloader.ImageLoaderCalback;
import com.talrevex.tuia.sdk.imageloader.WebImageView;
import com.talrevex.tuia.sdk.utils.DensityUtils;
import com.talrevex.tuia.sdk.utils.Logger;
import com.talrevex.tuia.sdk.utils.StringUtil;

/**
 * 横幅
 */
public class BannerAdView extends RelativeLayout implements View.OnClickListener,
		AdViewControll {
	/**
	 * Default rotation interval in seconds, applied through setAdUpdateInterval when the view is
	 * inflated from XML.
	 */
	private int adUpdateIntervalSeconds = 60;// 默认轮播间隔
	private Handler timerHandler = null;
	/**
	 * Cleared by stopRequestingAds_internal only when both it and timerHandler are non-null.
	 */
	private Runnable timerRunnable = null;
	private boolean is_clicked = false;/* 是否点击过 */
	private AdSize mAdSize;
	private Context mContext;
	/* 响应后台回调 */
	private String spm_id, data1, data2, click_url;
	/**
	 * Created on the first loadAd and reused by later calls; cancelled and cleared in destroy.
	 */
	private AdLoader mAdLoader;
	private AdRequest mAdRequest;
	/**
	 * Latest response from onAdShow; the image finish callback, onClick and doResponse all read
	 * it, so they must run after a response has arrived.
	 */
	private AdResponse mAdResponse;
	/**
	 * Created lazily by doResponse and reused for every display and click report.
	 */
	private AdResponseLoader mAdResponseLoader;
	/* 图片 */
	private WebImageView mImageView;
	/**
	 * Close button pinned to the top-right corner.
	 */
	private ImageView mCloseView;
	/**
	 * Small ad label icon pinned to the bottom-left corner.
	 */
	private ImageView mAdView;
	/* 回调接口 */
	private AdListener mAdListener;

	/**
	 * XML constructor; delegates with defStyle 0 so the size comes from the banner_size attribute.
	 */
	public BannerAdView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The caller supplies the size, so no attributes are read; the application context is stored
	 * for requests and dp conversion, while the passed context builds the child views.
	 */
	public BannerAdView(Context context, AdSize adSize) {
		super(context);
		mContext = context.getApplicationContext();
		mAdSize = adSize;
		initView(context);
	}

	public BannerAdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context.getApplicationContext();
		// Must run before initView, because initView divides by the mAdSize dimensions.
		initAttributes(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * 设置默认属性
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	private void initAttributes(Context context, AttributeSet attrs,
			int defStyle) {
		TypedArray typedarray = context.obtainStyledAttributes(attrs,
				R.styleable.BannerAdView, defStyle, 0);

		// A value of 0 gives BANNER; 1, which is also the default when the attribute is absent,
		// gives LANDER_BANNER; any other value falls back to BANNER.
		switch (typedarray.getInt(
				R.styleable.BannerAdView_banner_size, 1)) {
		case 0:
			mAdSize = AdSize.BANNER;
			break;
		case 1:
			mAdSize = AdSize.LANDER_BANNER;
			break;
		default:
			mAdSize = AdSize.BANNER;
			break;
		}
		// Passes the default of 60, which clears the non-negative check and does not stop
		// anything.
		setAdUpdateInterval(adUpdateIntervalSeconds);
		typedarray.recycle();
	}

	/**
	 * 初始化组件
	 */
	private void initView(Context context) {
		// Children are created only when the layout is empty; in every case the banner ends
		// hidden.
		if (getChildCount() == 0) {
			mImageView = new WebImageView(context);
			mCloseView = new ImageView(context);
			mAdView = new ImageView(context);
			mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// 按屏幕宽度和广告尺寸比例计算高度
			DisplayMetrics metrics = new DisplayMetrics();
			WindowManager mWindowManager = (WindowManager) (context
					.getSystemService(Context.WINDOW_SERVICE));
			mWindowManager.getDefaultDisplay().getMetrics(metrics);
			// Integer arithmetic truncates: a 1080-pixel screen with a size of 640 by 100 gives
			// 108000 / 640 = 168 pixels.
			int adHeightPixels = metrics.widthPixels * mAdSize.getHeight()
					/ mAdSize.getWidth();
			LayoutParams layoutParams = new LayoutParams(metrics.widthPixels,
					adHeightPixels);
			// Asks for full screen width and the computed height; params set later by a parent
			// replace these.
			setLayoutParams(layoutParams);
			LayoutParams imageParams = new LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, adHeightPixels);
			addView(mImageView, imageParams);
			LayoutParams closeParams = new LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			addView(mCloseView, closeParams);
			// The 5dp padding enlarges the close button's touch area without moving its corner.
			int padding = DensityUtils.dp2px(mContext, 5);
			mCloseView.setPadding(padding, padding, padding, padding);
			mCloseView.setImageResource(R.drawable.close);
			LayoutParams iconParams = new LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			iconParams.addRule(ALIGN_PARENT_BOTTOM);
			iconParams.addRule(ALIGN_PARENT_LEFT);
			iconParams.leftMargin = iconParams.bottomMargin = DensityUtils
					.dp2px(mContext, 5);
			addView(mAdView, iconParams);
			mAdView.setImageResource(R.drawable.ad_icon);
			mImageView.setOnClickListener(this);
			// Notifies the listener, then removes the whole banner from layout; it shows again
			// only after another image finishes loading.
			mCloseView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (mAdListener != null) {
						mAdListener.onCloseClick();
					}
					setVisibility(View.GONE);
				}
			});
			mImageView.setLoadCallback(new ImageLoaderCalback() {
				@Override
				public void finish() {
					// Shows the banner only once the picture is ready, so an empty banner is never
					// displayed.
					setVisibility(View.VISIBLE);
					/* 广告展示成功 上传展示 */
					spm_id = mAdResponse.getRequest_id()
							+ String.valueOf(System.currentTimeMillis());
					data1 = mAdResponse.getData1();
					data2 = mAdResponse.getData2();
					click_url = mAdResponse.getClick_url();
					// Display report (call type 0) is sent before the listener hears onReceiveAd
					// and then onAdExposure.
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
					if (mAdListener != null) {
						mAdListener.onLoadFailed();
					}
				}
			});
		}
		setVisibility(View.GONE);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Forces an exact height from the offered width: a 720-pixel width with a size of 640 by
		// 100 gives 72000 / 640 = 112.
		super.onMeasure(
				widthMeasureSpec,
				MeasureSpec
						.makeMeasureSpec(MeasureSpec
								.getSize(widthMeasureSpec) * mAdSize.getHeight() / mAdSize
								.getWidth(), MeasureSpec.EXACTLY));
	}

	/**
	 * 先构造私有 AdResponseBuilder ,
	 * 并设置好监听。调用AdLoader的loadAd()：持有AdResponseBuilder和AdViewListener。
	 * 
	 * @param adslotId
	 */
	@Override
	public void loadAd(int adslotId) {
		// The app key is filled by the builder, not here; an empty slot id or app key throws
		// IllegalStateException before any network work starts.
		mAdRequest = new AdRequest.Builder(mContext).adslotId(adslotId)
				.builder();
		if (TextUtils.isEmpty(mAdRequest.getAdslot_id())
				|| TextUtils.isEmpty(mAdRequest.getApp_key())) {
			throw new IllegalStateException("app_key or adslot_id not set");
		}
		if (mAdLoader == null) {
			// The listener is attached once, so later loadAd calls reuse it with their new
			// request.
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
							// Results that are not an AdResponse are ignored and leave the
							// previous response in place.
							if (mAdResponseBase instanceof AdResponse) {
								mAdResponse = (AdResponse) mAdResponseBase;
								String img_url = mAdResponse.getImg_url();
								// With an empty URL no image load starts, and the banner becomes
								// visible only from the image finish callback.
								if (!TextUtils.isEmpty(img_url)) {
									mImageView
											.setImageUrl(
													StringUtil
															.appandUrl(img_url),
													R.drawable.default_image_background);
								}
								// Close button and ad icon follow the flags of each new response.
								if (mAdResponse.isAd_close_visible()) {
									mCloseView.setVisibility(View.VISIBLE);
								} else {
									mCloseView.setVisibility(View.GONE);
								}
								if (mAdResponse.isAd_icon_visible()) {
									mAdView.setVisibility(View.VISIBLE);
								} else {
									mAdView.setVisibility(View.GONE);
								}
							}
						}

						@Override
						public void begin() {
							setVisibility(View.GONE);// 广告请求前隐藏，防止广告闪白
						}
					}, mContext);
		}
		mAdLoader.loadAd(mAdRequest);
	}

	/**
	 * 循环时间
	 * 
	 * @param seconds
	 */
	private void setAdUpdateInterval(int seconds) {
		// A negative value throws; zero stops any pending rotation; positive values are only
		// stored.
		if (seconds < 0)
			throw new IllegalArgumentException("delaySeconds cannot be negative");
		this.adUpdateIntervalSeconds = seconds;
		if (seconds == 0) {
			stopRequestingAds();
		}
	}

	/**
	 * 停止请求
	 */
	private void stopRequestingAds() {
		stopRequestingAds_internal();
	}

	private void stopRequestingAds_internal() {
		if (this.timerHandler != null && this.timerRunnable != null)
			this.timerHandler.removeCallbacks(this.timerRunnable);
	}

	@Override
	public void destroy() {
		// Stops the pending image load before the children are removed and the reference is
		// dropped.
		if (mImageView != null) {
			mImageView.stopCurrentFuture(true);
			mImageView = null;
		}
		removeAllViews();// 删除全部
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
	}

	/**
	 * 对外接口，设置监听
	 */
	@Override
	public void setAdListener(AdListener listener) {
		mAdListener = listener;
	}

	@Override
	public void onClick(View v) {
		// Acts only with a response and while visible, so taps after the close button has hidden
		// the banner are ignored.
		if (mAdResponse != null && getVisibility() == View.VISIBLE) {
			if (mAdListener != null) {
				mAdListener.onAdClick();
			}
			// Opens the click URL after passing it through StringUtil.appandUrl, then sends a
			// click report (call type 1).
			AdActivity.starActivity(getContext(),
					StringUtil.appandUrl(mAdResponse.getClick_url()));
			doResponse(1);
			is_clicked = true;
		}
	}

	/**
	 * 响应后台
	 * 
	 * @param call_type
	 */
	private void doResponse(int call_type) {
		// Uses the data1, data2, click URL and report id captured at the last display, plus the
		// slot and activity of the current response.
		AdCallRequest mAdCallRequest = new AdCallRequest.Builder(mContext)
				.callType(String.valueOf(call_type)).data1(data1).data2(data2)
				.click_url(click_url).adslotId(mAdResponse.getAdslot_id())
				.activityId(mAdResponse.getActivity_id()).spmId(spm_id)
				.builder();
		// The loader is built once; its callbacks are empty, so report results are ignored.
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
