package com.zq.xiaobing.server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Server stand-in: the feature switch, the ad table and the Tuia ad stand-in's image and click page.
 */
class Misc {

	static void register() {
		// Switcher: "success" turns the switch on; an appKey or market listed in config "switch_off" gets another message
		StubServer.api("blacklist.json", req -> {
			req.must("appKey");
			JSONArray off = StubServer.state().config.getJSONArray("switch_off");
			for (int i = 0; i < off.length(); i++) {
				if (off.getString(i).equals(req.get("appKey")) || off.getString(i).equals(req.get("market"))) {
					return new Switch("closed");
				}
			}
			return new Switch("success");
		});
		// AdDataLoader: one ad by ad_id; without ad_id a page of ads of a type (AdListDataLoader)
		StubServer.api("getAdByAdId.json", req -> {
			JSONArray ads = StubServer.state().ads;
			if (!req.get("ad_id").isEmpty()) {
				JSONObject ad = State.find(ads, "ad_key", req.get("ad_id"));
				if (ad == null) {
					throw new StubServer.Fail("广告不存在");
				}
				return ad;
			}
			JSONArray list = new JSONArray();
			int count = req.num("count", 20), from = req.num("page", 1) * count - count;
			for (int i = 0; i < ads.length(); i++) {
				JSONObject ad = ads.getJSONObject(i);
				if (req.get("type").isEmpty() || req.get("type").equals(ad.optString("ad_status"))) {
					list.put(ad);
				}
			}
			return page(list, from, count);
		});
		StubServer.api("ad.png", req -> Files.get(req, "tuia_ad.png"));
		StubServer.api("ad.html", req -> new StubServer.Raw("text/html; charset=utf-8",
				"<html><body><h1>推啊广告</h1><p>这是广告的落地页。</p></body></html>"));
	}

	/** The switch's answer: the envelope without data, the message read as the switch. */
	static class Switch extends StubServer.Raw {
		Switch(String message) throws Exception {
			super("application/json; charset=utf-8", new JSONObject().put("status", "ok").put("message", message).toString());
		}
	}

	/** Rows [from, from+count) of a list; count 0 means all. */
	static JSONArray page(JSONArray list, int from, int count) throws Exception {
		JSONArray out = new JSONArray();
		for (int i = Math.max(from, 0); i < list.length() && (count <= 0 || i < from + count); i++) {
			out.put(list.get(i));
		}
		return out;
	}
}
