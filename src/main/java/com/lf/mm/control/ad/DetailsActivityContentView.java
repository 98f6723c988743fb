/*
 * Builds the view that shows one app's details. The constructor inflates the layout, finds its
 * child views, sizes the content block to the screen, and then fills texts and images from the
 * bean. Callers take the root view from getView and add it to their own layout.
 */
package com.lf.mm.control.ad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lf.mm.control.ad.bean.AdDetailBean;
import com.lf.view.tools.imagecache.MyImageView;
import com.mobi.tool.R;

/**
 * 推广页面
 * 
 */
public class DetailsActivityContentView {
	private Context mContext;
	/**
	 * release unregisters this receiver only when it is set, and then clears it.
	 */
	private BroadcastReceiver mReceiver;
	private View mView;// 总的view
	private MyImageView mAppIcon;
	private TextView mAppName;
	private TextView mAppVersion;
	private TextView mAppSize;
	private TextView mAppInfo;
	private MyImageView mAppImage01;
	private MyImageView mAppImage02;

	public DetailsActivityContentView(Context mContext, AdDetailBean adInfo) {
		this.mContext = mContext;
		// init must run first, because loadData writes into the views that init finds.
		init();
		loadData(adInfo);
	}

	private void init() {
		mView = View.inflate(mContext,
				R.layout(mContext, "ad_view_ad_detail"), null);
		mAppIcon = (MyImageView) mView.findViewById(R.id(mContext,
				"ad_app_icon"));
		mAppName = (TextView) mView.findViewById(R.id(mContext, "ad_app_name"));
		mAppVersion = (TextView) mView.findViewById(R.id(mContext,
				"ad_app_version"));
		mAppSize = (TextView) mView.findViewById(R.id(mContext, "ad_app_size"));
		mAppInfo = (TextView) mView.findViewById(R.id(mContext, "ad_app_info"));
		mAppImage01 = (MyImageView) mView.findViewById(R.id(mContext,
				"ad_app_image01"));
		mAppImage02 = (MyImageView) mView.findViewById(R.id(mContext,
				"ad_app_image02"));

		fitScreen();
	}

	private void loadData(AdDetailBean adInfo) {
		mAppName.setText(adInfo.getName());
		mAppVersion.setText(adInfo.getCode_version());
		mAppSize.setText(adInfo.getApk_size());
		mAppInfo.setText(adInfo.getInfo());
		mAppIcon.setImagePath(adInfo.getIcon());
		// At most two screenshots are shown and further entries are ignored. With an empty array,
		// neither image view gets a path.
		String[] images = adInfo.getInfo_img();
		if (images.length > 0) {
			mAppImage01.setImagePath(images[0]);
		}
		if (images.length > 1) {
			mAppImage02.setImagePath(images[1]);
		}
	}

	public View getView() {
		return mView;
	}

	/**
	 * Safe to call twice, since the field is nulled after unregistering.
	 */
	public void release() {
		if (mReceiver != null) {
			mContext.unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}

	private void fitScreen() {
		LinearLayout layout = (LinearLayout) mView.findViewById(R.id(mContext,
				"ad_app_layout"));
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		int w_screen = dm.widthPixels;
		int h_screen = dm.heightPixels;
		// Width fills the parent and height is two fifths of the screen height, in integer pixels.
		// For example, 1920 px gives 1920 * 2 / 5 = 768 px.
		layout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, h_screen * 2 / 5));
	}
}
