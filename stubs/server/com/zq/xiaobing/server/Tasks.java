package com.zq.xiaobing.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Server stand-in, tasks: the screenshot upload records and their review.
 */
class Tasks {

	static void register() {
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
