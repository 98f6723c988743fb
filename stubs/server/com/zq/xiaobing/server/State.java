package com.zq.xiaobing.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The server stand-in's state: the admin data read from stubs/server/data (config, task catalogue
 * with its ads, goods, news, help, entries) and the records the requests make. Tests read and set
 * it through StubServer.state().
 */
public class State {

	public final JSONObject config = load("config");
	/** Main tasks in the getTaskNew format, "info" as a real array. */
	public final JSONArray tasks = load("tasks").optJSONArray("tasks");
	public final JSONArray ads = load("tasks").optJSONArray("ads");
	public final List<JSONObject> users = new ArrayList<>();
	/** Screenshot uploads: user_id, task_id, entrance_id, image, status 1|2|3, failure_info, time. */
	public final List<JSONObject> uploads = new ArrayList<>();
	/** Uploaded files by name (served under /files/up/). */
	public final Map<String, byte[]> files = new HashMap<>();

	/** The user with this id, or null. */
	public JSONObject user(String id) {
		for (JSONObject u : users) {
			if (u.optString("user_id").equals(id)) {
				return u;
			}
		}
		return null;
	}

	/** The object of an array whose key has the value, or null. */
	public static JSONObject find(JSONArray rows, String key, String value) {
		for (int i = 0; rows != null && i < rows.length(); i++) {
			JSONObject o = rows.optJSONObject(i);
			if (o != null && o.optString(key).equals(value)) {
				return o;
			}
		}
		return null;
	}

	/** Reads stubs/server/data/NAME.json. */
	static JSONObject load(String name) {
		try {
			File f = new File(System.getProperty("stubserver.data", "stubs/server/data"), name + ".json");
			return new JSONObject(new String(java.nio.file.Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new RuntimeException("stub server data " + name, e);
		}
	}
}
