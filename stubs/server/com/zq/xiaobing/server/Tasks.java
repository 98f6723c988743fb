package com.zq.xiaobing.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Server stand-in, tasks (gaps/server.md B): the catalogue, completions, activation caps, wall
 * records, impressions, screenshot uploads and their review, online parameters.
 */
class Tasks {

	static void register() {
		State st = StubServer.state();
		// the user's completions of own tasks, one row each
		StubServer.api("getOwnTaskIncome.json", req -> {
			JSONArray out = new JSONArray();
			for (JSONObject r : Income.rows(st.user(req).getString("user_id"))) {
				if (!r.has("from_user_id") && !r.has("platform") && task(r.getString("task_id")) != null) {
					out.put(new JSONObject().put("task_id", r.getString("task_id"))
							.put("entrance_id", r.getString("entrance_id")).put("time", r.getString("time")));
				}
			}
			return out;
		});
		// the catalogue, pages of `size` from start_page 1, up to the client's codeversion
		StubServer.api("getTaskNew.json", req -> {
			JSONArray out = new JSONArray();
			for (int i = 0; i < st.tasks.length(); i++) {
				if (st.tasks.getJSONObject(i).optInt("codeversion") <= req.num("codeversion", 99)) {
					out.put(served(st.tasks.getJSONObject(i)));
				}
			}
			int size = req.num("size", 0);
			return Misc.page(out, (Math.max(req.num("start_page", 1), 1) - 1) * size, size);
		});
		// activation caps and counts
		StubServer.api("getTaskInstallNum.json", req -> {
			JSONArray out = new JSONArray();
			for (int i = 0; i < st.tasks.length(); i++) {
				String id = st.tasks.getJSONObject(i).getString("task_id");
				int n = 0;
				for (JSONObject in : st.installs) {
					n += in.getString("task_id").equals(id) ? 1 : 0;
				}
				out.put(new JSONObject().put("task_id", id).put("activate_num", n)
						.put("set_activate_num", st.tasks.getJSONObject(i).optInt("set_activate_num", -1)));
			}
			return out;
		});
		// the user's wall income records
		StubServer.api("getOtherTask.json", req -> {
			JSONArray out = new JSONArray();
			for (JSONObject r : Income.rows(st.user(req).getString("user_id"))) {
				if (r.has("platform")) {
					out.put(new JSONObject().put("platform_name", r.getString("platform")).put("task_type", r.getString("task_type"))
							.put("package_name", r.getString("package_name")).put("value", r.getDouble("value")).put("time", r.getString("time")));
				}
			}
			return out;
		});
		StubServer.api("clientTaskGetNumAdd.json", req -> {
			String id = req.must("task_id");
			st.shows.put(id, st.shows.getOrDefault(id, 0) + 1);
			return null;
		});
		// a screenshot goes under review (status 1), replacing a refused or earlier one
		StubServer.api("addUploadImageTask.json", req -> {
			String user = st.user(req).getString("user_id"), task = req.must("task_id"), entrance = req.must("entrance_id");
			JSONObject main = task(task);
			JSONObject side = main == null ? null : side(main, entrance);
			if (side == null || !side.getString("type_id").equals("100")) {
				throw new StubServer.Fail("任务不存在");
			}
			JSONObject u = upload(user, task, entrance);
			if (u != null && u.getInt("status") == 2) {
				throw new StubServer.Fail("截图已经审核通过");
			}
			if (u == null) {
				u = new JSONObject().put("user_id", user).put("task_id", task).put("entrance_id", entrance);
				st.uploads.add(u);
			}
			return u.put("image", req.must("icon_url")).put("status", 1).put("failure_info", "").put("time", now());
		});
		// online parameters: share URL, commission ratio, wall platforms' rates and titles
		StubServer.api("getConfig.json", req -> st.config.getJSONObject("online"));
		// UploadInfoDataLoader / HomeTaskImpl: the user's upload records, newest first
		StubServer.api("getUploadImageTask.json", req -> {
			String user = req.must("user_id");
			JSONArray out = new JSONArray();
			List<JSONObject> ups = StubServer.state().uploads;
			for (int i = ups.size() - 1; i >= 0; i--) {
				JSONObject u = ups.get(i);
				if (u.getString("user_id").equals(user) && matches(req, u, "task_id") && matches(req, u, "entrance_id")) {
					out.put(u);
				}
			}
			int size = req.num("size", 0);
			return Misc.page(out, (Math.max(req.num("start_page", 1), 1) - 1) * size, size);
		});
		// admin: review a screenshot, status 2 approved or 3 refused with failure_info
		StubServer.api("reviewUploadImageTask.json", req -> {
			JSONObject u = upload(req.must("user_id"), req.must("task_id"), req.must("entrance_id"));
			String status = req.must("status");
			if (u == null) {
				throw new StubServer.Fail("没有上传记录");
			}
			if (!status.equals("2") && !status.equals("3")) {
				throw new StubServer.Fail("状态错误");
			}
			u.put("status", Integer.parseInt(status)).put("failure_info", status.equals("3") ? req.get("failure_info") : "");
			return u;
		});
	}

	/** A main task of the catalogue, or null. */
	static JSONObject task(String id) {
		return State.find(StubServer.state().tasks, "task_id", id);
	}

	/** A side task of a main task, or null. */
	static JSONObject side(JSONObject main, String id) {
		return State.find(main.optJSONArray("info"), "id", id);
	}

	/** A main task as the client reads it: "info" as the text of the side task array. */
	static JSONObject served(JSONObject main) throws Exception {
		JSONObject o = StubServer.copy(main);
		return o.put("info", main.getJSONArray("info").toString());
	}

	/** The upload record of a user's side task, or null. */
	static JSONObject upload(String user, String task, String entrance) throws Exception {
		for (JSONObject u : StubServer.state().uploads) {
			if (u.getString("user_id").equals(user) && u.getString("task_id").equals(task)
					&& u.getString("entrance_id").equals(entrance)) {
				return u;
			}
		}
		return null;
	}

	private static boolean matches(Req req, JSONObject row, String key) {
		return req.get(key).isEmpty() || req.get(key).equals(row.optString(key));
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
