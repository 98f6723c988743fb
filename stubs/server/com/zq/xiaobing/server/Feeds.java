/*
 * Each route here reads the same articles of a group through articles(), which filters on group
 * and sorts by time descending, and wraps its own JSON shape with raw(). Zaker returns at most num
 * items strictly older than since_date and puts the last item's time into next_url, which is empty
 * once a page comes back empty. Unknown Sina channels and Juhe types fall back to group "3".
 */
package com.zq.xiaobing.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Server stand-in for the news feeds (gaps/server.md H1-H3), each in its own format, from
 * data/news.json: articles of a group id (the app's information groups), newest first, times in
 * Unix seconds; the article pages themselves at /news/article.html?id=. Also the maker's activity
 * messages (H4, "messages" of the same file).
 */
class Feeds {

	static void register() {
		JSONObject news = StubServer.state().news;
		// Zaker: app_id is the group; pages of num older than the since_date cursor
		StubServer.api("article_telecom.php", req -> {
			String group = req.must("app_id");
			long since = req.get("since_date").isEmpty() ? Long.MAX_VALUE : Long.parseLong(req.get("since_date"));
			JSONArray list = new JSONArray();
			long last = 0;
			for (JSONObject a : articles(group)) {
				if (a.getLong("time") < since && list.length() < req.num("num", 10)) {
					list.put(new JSONObject().put("pk", a.getString("id")).put("date", a.getString("time"))
							.put("title", a.getString("title")).put("url", url(a)).put("thumbnail_pic_s", a.getString("pic")));
					last = a.getLong("time");
				}
			}
			String next = list.length() == 0 ? "" : "http://iphone.myzaker.com/zaker/article_telecom.php?app_id=" + group + "&since_date=" + last;
			return raw(new JSONObject().put("stat", "1").put("data", new JSONObject().put("list", list).put("next_url", next)));
		});
		// Sina: a channel, mapped to its group
		StubServer.api("list.json", req -> {
			JSONArray list = new JSONArray();
			for (JSONObject a : articles(news.getJSONObject("sina_channels").optString(req.must("channel"), "3"))) {
				list.put(new JSONObject().put("id", a.getString("id")).put("kpic", a.getString("pic")).put("pubDate", a.getString("time"))
						.put("title", a.getString("title")).put("link", url(a)));
			}
			return raw(new JSONObject().put("status", "0").put("data", new JSONObject().put("list", list)));
		});
		// Juhe: a type, mapped to its group; the key must be given
		StubServer.api("index", req -> {
			if (req.get("key").isEmpty()) {
				return raw(new JSONObject().put("error_code", 10001).put("reason", "错误的请求KEY").put("result", JSONObject.NULL));
			}
			JSONArray list = new JSONArray();
			for (JSONObject a : articles(news.getJSONObject("juhe_types").optString(req.get("type"), "3"))) {
				list.put(new JSONObject().put("uniquekey", a.getString("id")).put("title", a.getString("title"))
						.put("date", a.getString("time")).put("url", url(a)).put("thumbnail_pic_s", a.getString("pic")));
			}
			return raw(new JSONObject().put("reason", "成功的返回").put("error_code", 0)
					.put("result", new JSONObject().put("stat", "1").put("data", list)));
		});
		// activity messages (MsgMapFenYeLoader): a known user's messages of a type, newest first, paged
		StubServer.api("getNews.json", req -> {
			StubServer.state().user(req);
			JSONArray all = news.getJSONArray("messages");
			java.util.List<JSONObject> list = new java.util.ArrayList<>();
			for (int i = 0; i < all.length(); i++) {
				if (all.getJSONObject(i).getString("type").equals(req.must("type"))) {
					list.add(all.getJSONObject(i));
				}
			}
			list.sort((a, b) -> b.optString("time").compareTo(a.optString("time")));
			int count = req.num("count", 20);
			return Misc.page(new JSONArray(list), req.num("page", 1) * count - count, count);
		});
		StubServer.api("article.html", req -> {
			JSONObject a = State.find(news.getJSONArray("articles"), "id", req.must("id"));
			if (a == null) {
				throw new StubServer.Fail("文章不存在");
			}
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(a.getLong("time") * 1000));
			return Misc.html(a.getString("title"), "<p>" + time + "</p><p>" + a.getString("content") + "</p>");
		});
	}

	/** The articles of a group, newest first. */
	private static java.util.List<JSONObject> articles(String group) throws Exception {
		JSONArray all = StubServer.state().news.getJSONArray("articles");
		java.util.List<JSONObject> out = new java.util.ArrayList<>();
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("group").equals(group)) {
				out.add(all.getJSONObject(i));
			}
		}
		out.sort((a, b) -> Long.compare(b.optLong("time"), a.optLong("time")));
		return out;
	}

	private static String url(JSONObject a) throws Exception {
		return "http://api.example/news/article.html?id=" + a.getString("id");
	}

	private static StubServer.Raw raw(JSONObject o) {
		return new StubServer.Raw("application/json; charset=utf-8", o.toString());
	}
}
