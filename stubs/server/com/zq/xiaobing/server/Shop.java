package com.zq.xiaobing.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Server stand-in, exchange (gaps/server.md D, under /LafengOrderReturn/ and /OrderReturn/ alike):
 * goods from data/goods.json, orders paid from the balance, their history and review.
 */
class Shop {

	static void register() {
		State st = StubServer.state();
		// products from row offset startPage
		StubServer.api("getAllShop.json", req -> {
			JSONArray out = new JSONArray();
			for (int i = 0; i < st.goods.length(); i++) {
				JSONObject g = StubServer.copy(st.goods.getJSONObject(i));
				JSONObject first = g.getJSONArray("elements").getJSONObject(0);
				g.remove("elements");
				out.put(g.put("price", first.getString("price")).put("pay_price", first.getString("pay_price")));
			}
			return Misc.page(out, req.num("startPage", 0), req.num("size", 0));
		});
		StubServer.api("getProductById.json", req -> product(req.must("productId")));
		StubServer.api("addFictitiousOrderForm.json", req -> order(req, false));
		StubServer.api("addOrderForm.json", req -> order(req, true));
		// the user's orders, newest first, page startPage from 0
		StubServer.api("getOrderForm.json", req -> {
			String user = st.user(req).getString("user_id");
			JSONArray out = new JSONArray();
			for (int i = st.orders.size() - 1; i >= 0; i--) {
				if (st.orders.get(i).getString("user_id").equals(user)) {
					out.put(st.orders.get(i));
				}
			}
			int size = req.num("size", 0);
			return Misc.page(out, req.num("startPage", 0) * size, size);
		});
		// admin: an order succeeds, or fails with a reason (the balance then has it back)
		StubServer.api("reviewOrder.json", req -> {
			JSONObject o = State.find(new JSONArray(st.orders), "order_id", req.must("order_id"));
			String status = req.must("status");
			if (o == null || !o.getString("status").equals("审核中")) {
				throw new StubServer.Fail("订单不存在或已处理");
			}
			if (!status.equals("兑换成功") && !status.equals("兑换失败")) {
				throw new StubServer.Fail("状态错误");
			}
			return o.put("status", status).put("fail_reason", req.get("fail_reason")).put("finish_time", Tasks.now());
		});
	}

	private static JSONObject product(String id) throws Exception {
		JSONObject g = State.find(StubServer.state().goods, "id", id);
		if (g == null) {
			throw new StubServer.Fail("商品不存在");
		}
		return g;
	}

	/** An order of num items of a format, paid from the balance, under review. */
	private static JSONObject order(Req req, boolean goods) throws Exception {
		State st = StubServer.state();
		JSONObject u = st.user(req);
		JSONObject g = product(req.must("product_id"));
		JSONObject format = State.find(g.getJSONArray("elements"), "id", req.must("product_formatId"));
		if (format == null) {
			throw new StubServer.Fail("商品规格不存在");
		}
		int num = Math.max(req.num("num", 1), 1);
		String to;
		if (goods) {
			JSONObject a = State.find(new JSONArray(st.addresses), "address_id", req.get("address_id"));
			if (a == null || !a.getString("user_id").equals(u.getString("user_id"))) {
				throw new StubServer.Fail("请填写收货地址");
			}
			to = a.getString("name") + " " + a.getString("phone") + " " + a.getString("province") + a.getString("city")
					+ a.getString("district") + a.getString("address");
		} else {
			to = req.must("number");
		}
		double value = format.getDouble("pay_price") * num;
		if (Income.balance(u.getString("user_id")) < value - 0.001) {
			throw new StubServer.Fail("余额不足");
		}
		List<JSONObject> orders = st.orders;
		JSONObject o = new JSONObject().put("order_id", State.id(orders, 0)).put("user_id", u.getString("user_id"))
				.put("type", g.getString("type")).put("product_id", g.getString("id")).put("format_id", format.getString("id"))
				.put("order_name", g.getString("name")).put("product_format", format.getString("name"))
				.put("desc", g.getString("desc")).put("address", to).put("pay_name", req.get("pay_name"))
				.put("price", format.getString("price")).put("number", String.valueOf(num)).put("value", value)
				.put("status", "审核中").put("fail_reason", "").put("order_time", Tasks.now()).put("finish_time", "");
		orders.add(o);
		return new JSONObject().put("value", value);
	}
}
