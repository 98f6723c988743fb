/* Stand-in part of the Tuia ad SDK. */
package com.talrevex.tuia.sdk.http;

import android.content.Context;

/**
 * 展示/点击的上报请求
 */
public class AdCallRequest {
	private String call_type;
	private String data1;
	private String data2;
	private String click_url;
	private String adslot_id;
	private String activity_id;
	private String spm_id;

	public static class Builder {
		private AdCallRequest mRequest = new AdCallRequest();

		public Builder(Context context) {
		}

		public Builder callType(String callType) {
			mRequest.call_type = callType;
			return this;
		}

		public Builder data1(String data1) {
			mRequest.data1 = data1;
			return this;
		}

		public Builder data2(String data2) {
			mRequest.data2 = data2;
			return this;
		}

		public Builder click_url(String clickUrl) {
			mRequest.click_url = clickUrl;
			return this;
		}

		public Builder adslotId(String adslotId) {
			mRequest.adslot_id = adslotId;
			return this;
		}

		public Builder activityId(String activityId) {
			mRequest.activity_id = activityId;
			return this;
		}

		public Builder spmId(String spmId) {
			mRequest.spm_id = spmId;
			return this;
		}

		public AdCallRequest builder() {
			return mRequest;
		}
	}
}
