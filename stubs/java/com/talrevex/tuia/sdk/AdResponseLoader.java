/* Stand-in part of the Tuia ad SDK: exposure and click reports go nowhere and always succeed. */
package com.talrevex.tuia.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.talrevex.tuia.sdk.http.AdCallRequest;
import com.talrevex.tuia.sdk.http.AdResponse;

/**
 * 上报展示(call_type 0)和点击(call_type 1)
 */
public class AdResponseLoader {
	private AdResponseListener mListener;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean isCanceled = false;

	public AdResponseLoader(AdResponse.AdResponseBuilder builder, AdResponseListener listener, Context context) {
		mListener = listener;
	}

	public void responseAd(AdCallRequest request) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!isCanceled) {
					mListener.onResSuccess();
				}
			}
		});
	}

	public void cancelLoad() {
		isCanceled = true;
		mHandler.removeCallbacksAndMessages(null);
	}
}
