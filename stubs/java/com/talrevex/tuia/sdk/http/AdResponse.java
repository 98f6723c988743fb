/* Stand-in part of the Tuia ad SDK. */
package com.talrevex.tuia.sdk.http;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一条广告
 */
public class AdResponse extends AdResponseBase {
	private String request_id;
	private String img_url;
	private String click_url;
	private String data1;
	private String data2;
	private String adslot_id;
	private String activity_id;
	private boolean ad_close_visible;
	private boolean ad_icon_visible;

	public String getRequest_id() {
		return request_id;
	}

	public String getImg_url() {
		return img_url;
	}

	public String getClick_url() {
		return click_url;
	}

	public String getData1() {
		return data1;
	}

	public String getData2() {
		return data2;
	}

	public String getAdslot_id() {
		return adslot_id;
	}

	public String getActivity_id() {
		return activity_id;
	}

	public boolean isAd_close_visible() {
		return ad_close_visible;
	}

	public boolean isAd_icon_visible() {
		return ad_icon_visible;
	}

	/**
	 * 从应答的json生成广告
	 */
	public static class AdResponseBuilder {

		public AdResponseBase build(JSONObject json) throws JSONException {
			AdResponse ad = new AdResponse();
			ad.request_id = json.getString("request_id");
			ad.img_url = json.optString("img_url");
			ad.click_url = json.optString("click_url");
			ad.data1 = json.optString("data1");
			ad.data2 = json.optString("data2");
			ad.adslot_id = json.optString("adslot_id");
			ad.activity_id = json.optString("activity_id");
			ad.ad_close_visible = json.optBoolean("ad_close_visible", true);
			ad.ad_icon_visible = json.optBoolean("ad_icon_visible", true);
			return ad;
		}
	}
}
