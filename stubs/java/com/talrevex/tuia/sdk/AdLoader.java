/* Stand-in part of the Tuia ad SDK: instead of asking the ad network, it answers one placeholder ad. */
package com.talrevex.tuia.sdk;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.talrevex.tuia.sdk.http.AdRequest;
import com.talrevex.tuia.sdk.http.AdResponse;

/**
 * 请求广告, 结果在主线程回调
 */
public class AdLoader {
	private AdResponse.AdResponseBuilder mBuilder;
	private AdViewListener mListener;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean isCanceled = false;

	public AdLoader(AdResponse.AdResponseBuilder builder, AdViewListener listener, Context context) {
		mBuilder = builder;
		mListener = listener;
	}

	public void loadAd(final AdRequest request) {
		mListener.begin();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (isCanceled) {
					return;
				}
				try {
					mListener.onAdShow(mBuilder.build(answer(request)));
				} catch (JSONException e) {
					mListener.onAdFailed(e.getMessage());
				}
			}
		});
	}

	public void cancelLoad() {
		isCanceled = true;
		mHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * 替身广告网络的回答: 一条占位广告
	 */
	private JSONObject answer(AdRequest request) throws JSONException {
		JSONObject ad = new JSONObject();
		ad.put("request_id", UUID.randomUUID().toString());
		ad.put("adslot_id", request.getAdslot_id());
		ad.put("activity_id", "1");
		ad.put("img_url", "http://api.example/tuia/ad.png");
		ad.put("click_url", "http://api.example/tuia/ad.html");
		ad.put("data1", "standin");
		ad.put("data2", "standin");
		ad.put("ad_close_visible", true);
		ad.put("ad_icon_visible", true);
		return ad;
	}
}
