/*
 * Routes answer from the shared State, and web pages go through html(), which puts the title in
 * both the head and an h1. page() copies rows from a start index clamped at 0, taking count rows,
 * or all of them when count is 0 or less. The ad list starts at page*count-count with pages
 * counted from 1, so page 2 of 20 begins at row 20.
 */
package com.zq.xiaobing.server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Server stand-in: the feature switch, the ad table, entry lists, help, update, web pages (help,
 * phone guide, invite) and the Tuia ad stand-in's image and click page.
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
		// entry lists (home entries "5", banner "6", push "8")
		StubServer.api("getEntry.json", req -> StubServer.state().entries.optJSONArray(req.must("list_id")));
		StubServer.api("getHelp.json", req -> {
			JSONArray out = new JSONArray();
			JSONArray help = StubServer.state().help;
			for (int i = 0; i < help.length(); i++) {
				JSONObject h = help.getJSONObject(i);
				out.put(new JSONObject().put("id", h.getString("id")).put("title", h.getString("title"))
						.put("web_uri", "https://api.example/help/page.html?id=" + h.getString("id")));
			}
			return out;
		});
		StubServer.api("page.html", req -> {
			JSONObject h = State.find(StubServer.state().help, "id", req.must("id"));
			if (h == null) {
				throw new StubServer.Fail("帮助不存在");
			}
			return html(h.getString("title"), h.getString("content"));
		});
		// the latest version; the client compares it with its own
		StubServer.api("checkUpdate.json", req -> StubServer.state().config.getJSONObject("update"));
		// the phone model guide (a web page), the brand's or the general one
		StubServer.api("HtmlGetByPh.json", req -> {
			JSONObject guides = StubServer.state().config.getJSONObject("phone_guides");
			String brand = req.get("phoneBrand").toLowerCase();
			return html(req.get("phoneBrand") + " " + req.get("phoneModel") + " 设置指南", guides.optString(brand, guides.getString("default")));
		});
		// the invite landing page for a friend code
		StubServer.api("invite.html", req -> {
			JSONObject u = StubServer.state().userBy("friend_code", req.get("num"));
			return html("锁屏赚钱", "<p>" + (u == null ? "" : u.optString("name") + " ") + "邀请你一起锁屏赚钱</p><p>邀请码："
					+ req.get("num") + "</p><p><a href=\"https://api.example/files/full.apk\">下载应用</a></p>");
		});
		StubServer.api("ad.png", req -> Files.get(req, "tuia_ad.png"));
		StubServer.api("ad.html", req -> html("推啊广告", "<p>这是广告的落地页。</p>"));
	}

	/** The switch's answer: the envelope without data, the message read as the switch. */
	static class Switch extends StubServer.Raw {
		Switch(String message) throws Exception {
			super("application/json; charset=utf-8", new JSONObject().put("status", "ok").put("message", message).toString());
		}
	}

	static StubServer.Raw html(String title, String body) {
		return new StubServer.Raw("text/html; charset=utf-8", "<html><head><meta charset=\"utf-8\"><title>" + title
				+ "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>");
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
