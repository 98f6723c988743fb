/*
 * Every amount here derives from the in-memory ledger: credit appends a row rounded to cents with
 * the current time, rows filters it by user in insertion order, and balance subtracts every order
 * whose status is not 兑换失败. addIncome goes to wall() when a platform is given; otherwise it finds
 * the task and entrance in the catalogue and calls claim. claim checks its rules in order:
 * one-time types 10 and 90, the number cap, once a day, day_interval, an approved screenshot for
 * type 100, then a bound phone or invitation code by the intent's type. It then credits the user
 * and, when the inviter exists, a type 8 row at commission_ratio marked with from_user_id, so a
 * value of 0.5 with a ratio of 0.1 gives the inviter 0.05.
 */
package com.zq.xiaobing.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * Server stand-in, income (gaps/server.md C): the ledger, the balance derived from it and the
 * orders, crediting completed tasks by the task catalogue's amounts and rules, activations.
 */
class Income {

	static void register() {
		State st = StubServer.state();
		StubServer.api("getHistoryMoneyByUserId.json", req -> {
			String user = st.user(req).getString("user_id");
			String today = Tasks.now().substring(0, 10);
			double day = 0, all = 0, invite = 0, commission = 0;
			for (JSONObject r : rows(user)) {
				double v = r.getDouble("value");
				all += v;
				day += r.getString("time").startsWith(today) ? v : 0;
				invite += r.getString("type_status").equals("6") ? v : 0;
				commission += r.getString("type_status").equals("8") ? v : 0;
			}
			return new JSONObject().put("money", money(balance(user))).put("day_money", money(day))
					.put("history_money", money(all)).put("invite_money", money(invite))
					.put("commission_money", money(commission))
					.put("commission_ratio", st.config.getString("commission_ratio"));
		});
		// records of a time window, oldest first, the last `size` of them
		StubServer.api("getIncome.json", req -> {
			String user = st.user(req).getString("user_id");
			String from = req.get("start_time"), to = req.get("end_time"), type = req.get("type");
			List<JSONObject> in = new ArrayList<>();
			for (JSONObject r : rows(user)) {
				String t = r.getString("time");
				if ((from.isEmpty() || t.compareTo(from) >= 0) && (to.isEmpty() || t.compareTo(to) <= 0)
						&& (type.isEmpty() || type.equals("-1") || type.equals(r.getString("type_status")))) {
					in.add(r);
				}
			}
			int size = req.num("size", 0);
			JSONArray out = new JSONArray();
			for (JSONObject r : in.subList(size > 0 ? Math.max(in.size() - size, 0) : 0, in.size())) {
				out.put(new JSONObject().put("task_id", r.getString("task_id")).put("entrance_id", r.getString("entrance_id"))
						.put("type_status", r.getString("type_status")).put("value", r.getDouble("value"))
						.put("time", r.getString("time")).put("task", r.getString("task")));
			}
			return out;
		});
		// own tasks by the catalogue; wall income (platform given) by the value sent
		StubServer.api("addIncome.json", req -> {
			JSONObject u = st.user(req);
			if (!req.get("platform").isEmpty()) {
				return wall(u, req);
			}
			JSONObject main = Tasks.task(req.must("task_id"));
			JSONObject side = main == null ? null : Tasks.side(main, req.must("entrance_id"));
			if (side == null) {
				throw new StubServer.Fail("任务不存在");
			}
			return claim(u, main, side);
		});
		// an activation counts once per user or device and task
		StubServer.api("addInstallCount.json", req -> {
			String user = st.user(req).getString("user_id"), task = req.must("task_id"), imei = req.get("imei");
			for (JSONObject i : st.installs) {
				if (i.getString("task_id").equals(task)
						&& (i.getString("user_id").equals(user) || !imei.isEmpty() && i.getString("imei").equals(imei))) {
					throw new StubServer.Fail("已经激活过");
				}
			}
			st.installs.add(new JSONObject().put("user_id", user).put("imei", imei).put("task_id", task)
					.put("entrance_id", req.get("entrance_id")).put("time", Tasks.now()));
			return null;
		});
	}

	/** Credits a side task of the catalogue if its rules allow, and the inviter's commission. */
	static JSONObject claim(JSONObject u, JSONObject main, JSONObject side) throws Exception {
		State st = StubServer.state();
		String user = u.getString("user_id"), type = side.getString("type_id");
		String task = main.getString("task_id"), entrance = side.getString("id");
		List<JSONObject> done = new ArrayList<>();
		for (JSONObject r : rows(user)) {
			if (r.getString("task_id").equals(task) && r.getString("entrance_id").equals(entrance)
					&& !r.has("from_user_id")) {
				done.add(r);
			}
		}
		String today = Tasks.now().substring(0, 10);
		String last = done.isEmpty() ? null : done.get(done.size() - 1).getString("time").substring(0, 10);
		int number = side.optInt("number", 0);
		if (last != null && (type.equals("10") || type.equals("90"))) {
			throw new StubServer.Fail("任务已完成");
		}
		if (number > 0 && done.size() >= number) {
			throw new StubServer.Fail("任务次数已用完");
		}
		if (last != null && last.equals(today)) {
			throw new StubServer.Fail("今天已经完成过了");
		}
		if (last != null && LocalDate.parse(last).plusDays(side.optInt("day_interval", 0)).isAfter(LocalDate.parse(today))) {
			throw new StubServer.Fail("还没到做任务的时间");
		}
		JSONObject upload = Tasks.upload(user, task, entrance);
		if (type.equals("100") && (upload == null || upload.getInt("status") != 2)) {
			throw new StubServer.Fail("截图还没有审核通过");
		}
		String kind = side.getJSONObject("intent").getJSONObject("extras").optString("type");
		if (kind.equals("1") && u.optString("phone").isEmpty()) {
			throw new StubServer.Fail("请先绑定手机号");
		}
		if (kind.equals("2") && u.optString("invitation_code").isEmpty()) {
			throw new StubServer.Fail("请先填写邀请码");
		}
		double value = side.getDouble("income_number");
		credit(user, task, entrance, type, value, Tasks.served(main).toString());
		JSONObject inviter = st.user(u.optString("inviter_id"));
		if (inviter != null) {
			credit(inviter.getString("user_id"), task, entrance, "8", value * st.config.getDouble("commission_ratio"), "")
					.put("from_user_id", user);
		}
		return new JSONObject().put("value", value).put("money", money(balance(user)));
	}

	/** Wall income: the value sent, once a day per platform, package and type. */
	private static JSONObject wall(JSONObject u, Req req) throws Exception {
		String user = u.getString("user_id"), type = req.get("type_status").isEmpty() ? "501" : req.get("type_status");
		double value;
		try {
			value = Double.parseDouble(req.must("value"));
		} catch (NumberFormatException e) {
			throw new StubServer.Fail("参数错误: value");
		}
		if (value <= 0) {
			throw new StubServer.Fail("参数错误: value");
		}
		for (JSONObject r : rows(user)) {
			if (r.optString("platform").equals(req.get("platform")) && r.optString("package_name").equals(req.get("package_name"))
					&& r.getString("type_status").equals(type) && r.getString("time").startsWith(Tasks.now().substring(0, 10))) {
				throw new StubServer.Fail("今天已经领取过了");
			}
		}
		credit(user, req.get("task_id"), req.get("entrance_id"), type, value, "").put("platform", req.get("platform"))
				.put("package_name", req.get("package_name")).put("task_type", req.get("task_type"))
				.put("title", req.get("title"));
		return new JSONObject().put("value", value).put("money", money(balance(user)));
	}

	/** Appends a ledger record. */
	static JSONObject credit(String user, String task, String entrance, String type, double value, String taskJson)
			throws Exception {
		JSONObject r = new JSONObject().put("user_id", user).put("task_id", task).put("entrance_id", entrance)
				.put("type_status", type).put("value", Math.round(value * 100) / 100.0).put("time", Tasks.now())
				.put("task", taskJson);
		StubServer.state().ledger.add(r);
		return r;
	}

	/** The user's ledger records, oldest first. */
	static List<JSONObject> rows(String user) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject r : StubServer.state().ledger) {
			if (r.optString("user_id").equals(user)) {
				out.add(r);
			}
		}
		return out;
	}

	/** Credits less the orders not refused. */
	static double balance(String user) throws Exception {
		double sum = 0;
		for (JSONObject r : rows(user)) {
			sum += r.getDouble("value");
		}
		for (JSONObject o : StubServer.state().orders) {
			if (o.getString("user_id").equals(user) && !o.getString("status").equals("兑换失败")) {
				sum -= o.getDouble("value");
			}
		}
		return sum;
	}

	static String money(double v) {
		return String.format(java.util.Locale.US, "%.2f", v);
	}
}
