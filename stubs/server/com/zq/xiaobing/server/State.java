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
	/** Products with their formats ("elements": id, name, price, pay_price). */
	public final JSONArray goods = load("goods").optJSONArray("goods");
	public final JSONObject news = load("news");
	public final JSONArray help = load("help").optJSONArray("help");
	/** Entry lists by list id. */
	public final JSONObject entries = load("entries");
	/** Users as the login answers them, plus inviter_id and unionid. */
	public final List<JSONObject> users = new ArrayList<>();
	/** Shipping addresses: address_id, user_id, name, phone, province, city, district, address. */
	public final List<JSONObject> addresses = new ArrayList<>();
	/** SMS codes sent, by phone. */
	public final Map<String, String> codes = new HashMap<>();
	/**
	 * Income ledger: user_id, task_id, entrance_id, type_status, value, time, task (main task JSON
	 * text or ""), from_user_id for commissions, platform / package_name / task_type for wall income.
	 */
	public final List<JSONObject> ledger = new ArrayList<>();
	/** Activations (addInstallCount): user_id, imei, task_id, entrance_id, time. */
	public final List<JSONObject> installs = new ArrayList<>();
	/**
	 * Orders: order_id, user_id, type, product_id, format_id, order_name, product_format, desc,
	 * address, price, number (count), value (deducted), status 审核中|兑换成功|兑换失败,
	 * fail_reason, order_time, finish_time.
	 */
	public final List<JSONObject> orders = new ArrayList<>();
	/** Screenshot uploads: user_id, task_id, entrance_id, image, status 1|2|3, failure_info, time. */
	public final List<JSONObject> uploads = new ArrayList<>();
	/** Impressions per task id (clientTaskGetNumAdd). */
	public final Map<String, Integer> shows = new HashMap<>();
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

	/** The user with this key's value, or null. */
	public JSONObject userBy(String key, String value) {
		for (JSONObject u : users) {
			if (!value.isEmpty() && u.optString(key).equals(value)) {
				return u;
			}
		}
		return null;
	}

	/** The user a request names by user_id; refused when unknown. */
	JSONObject user(Req req) throws StubServer.Fail {
		JSONObject u = user(req.must("user_id"));
		if (u == null) {
			throw new StubServer.Fail("用户不存在");
		}
		return u;
	}

	/** A new id for a record of a list. */
	static String id(List<?> rows, int base) {
		return String.valueOf(base + rows.size() + 1);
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
