/*
 * Handlers read State through Income.rows and friends(), which collects users whose inviter_id
 * equals the user id, and commission is summed from ledger rows carrying from_user_id. The top
 * list walks orders from the newest, keeping successful ones of users with a phone. It then ranks
 * phone-bound users by total credited income and, after dropping those with no friends, by
 * invited-friend count, ten in each list.
 */
package com.zq.xiaobing.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Server stand-in, friends and rank lists (gaps/server.md E, F): invite income, the invited
 * friends with the commission each brought, and the exchange, income and friend top lists.
 */
class Friends {

	static void register() {
		State st = StubServer.state();
		StubServer.api("friendIncom.json", req -> {
			String user = st.user(req).getString("user_id");
			double sum = 0;
			for (JSONObject r : Income.rows(user)) {
				sum += r.has("from_user_id") ? r.getDouble("value") : 0;
			}
			return new JSONObject().put("count", Income.money(sum)).put("friend_num", friends(user).size());
		});
		// friends invited by the user, newest first, page from 0
		StubServer.api("getFriends.json", req -> {
			String user = st.user(req).getString("user_id");
			List<JSONObject> friends = friends(user);
			JSONArray list = new JSONArray();
			for (int i = friends.size() - 1; i >= 0; i--) {
				JSONObject f = friends.get(i);
				double income = 0;
				for (JSONObject r : Income.rows(user)) {
					income += f.getString("user_id").equals(r.optString("from_user_id")) ? r.getDouble("value") : 0;
				}
				list.put(new JSONObject().put("user_id", f.getString("user_id")).put("name", f.getString("name"))
						.put("icon_url", f.getString("icon_url")).put("income", Income.money(income)));
			}
			int size = req.num("size", 10);
			return new JSONObject().put("total_num", friends.size()).put("list", Misc.page(list, req.num("page", 0) * size, size));
		});
		// the top 10 of recent successful orders, total income and invited friends; registered users only
		StubServer.api("getTopList.json", req -> {
			JSONArray exchange = new JSONArray();
			for (int i = st.orders.size() - 1; i >= 0 && exchange.length() < 10; i--) {
				JSONObject o = st.orders.get(i), u = st.user(o.getString("user_id"));
				if (o.getString("status").equals("兑换成功") && !u.getString("phone").isEmpty()) {
					exchange.put(person(u).put("orderTime", ms(o.getString("finish_time"))).put("shareStatus", 0)
							.put("orderDetailIcon", State.find(st.goods, "id", o.getString("product_id")).getString("icon")));
				}
			}
			List<JSONObject> users = new ArrayList<>();
			for (JSONObject u : st.users) {
				if (!u.getString("phone").isEmpty()) {
					double all = 0;
					for (JSONObject r : Income.rows(u.getString("user_id"))) {
						all += r.getDouble("value");
					}
					users.add(person(u).put("money", Income.money(all)).put("friendNum", friends(u.getString("user_id")).size()));
				}
			}
			users.sort((a, b) -> Double.compare(b.optDouble("money"), a.optDouble("money")));
			JSONArray income = new JSONArray(users.subList(0, Math.min(10, users.size())));
			users.removeIf(u -> u.optInt("friendNum") == 0);
			users.sort((a, b) -> b.optInt("friendNum") - a.optInt("friendNum"));
			JSONArray friend = new JSONArray(users.subList(0, Math.min(10, users.size())));
			return new JSONObject().put("exchange", exchange).put("income", income).put("friend", friend);
		});
	}

	private static List<JSONObject> friends(String user) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject u : StubServer.state().users) {
			if (u.optString("inviter_id").equals(user)) {
				out.add(u);
			}
		}
		return out;
	}

	private static JSONObject person(JSONObject u) throws Exception {
		return new JSONObject().put("userId", u.getString("user_id")).put("icon", u.getString("icon_url"))
				.put("nick", u.getString("name")).put("phone", u.getString("phone")).put("createTime", ms(u.getString("create_time")));
	}

	private static long ms(String time) throws Exception {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
	}
}
