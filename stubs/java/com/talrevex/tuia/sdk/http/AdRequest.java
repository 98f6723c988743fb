/* Stand-in part of the Tuia ad SDK. */
package com.talrevex.tuia.sdk.http;

import android.content.Context;

import com.talrevex.tuia.sdk.TuiaSDK;

/**
 * 广告请求: 应用key和广告位
 */
public class AdRequest {
	private String app_key;
	private String adslot_id;

	public String getApp_key() {
		return app_key;
	}

	public String getAdslot_id() {
		return adslot_id;
	}

	public static class Builder {
		private AdRequest mRequest = new AdRequest();

		public Builder(Context context) {
			mRequest.app_key = TuiaSDK.APP_KEY;
		}

		public Builder adslotId(int adslotId) {
			mRequest.adslot_id = String.valueOf(adslotId);
			return this;
		}

		public AdRequest builder() {
			return mRequest;
		}
	}
}
