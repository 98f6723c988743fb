package com.zq.xiaobing.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Random;

/**
 * Server stand-in, users (gaps/server.md A, E1): device login, SMS code and phone binding, QQ /
 * WeChat binding, profile, avatar, addresses and the inviter's code.
 */
class Users {

	private static final Random sRandom = new Random();

	static void register() {
		State st = StubServer.state();
		// the device user, found by user_id or imei, made on first contact
		StubServer.api("userLogin.json", req -> {
			JSONObject u = st.user(req.get("user_id"));
			if (u == null) {
				u = st.userBy("imei", req.must("imei"));
			}
			if (u == null) {
				u = create(req.get("imei"));
			}
			return u.put("time", Tasks.now());
		});
		// records a code for the phone (the SMS itself is outside)
		StubServer.api("sendCode.json", req -> {
			String phone = req.must("phone");
			st.codes.put(phone, String.valueOf(1000 + sRandom.nextInt(9000)));
			return null;
		});
		// binds the phone after the code; a phone of another user switches to that user
		StubServer.api("userBind.json", req -> {
			JSONObject u = st.user(req);
			String phone = req.must("phone");
			String code = req.get("code");
			if (code.isEmpty() || !code.equals(st.codes.get(phone))) {
				throw new StubServer.Fail("验证码错误");
			}
			st.codes.remove(phone);
			JSONObject owner = st.userBy("phone", phone);
			return owner != null ? owner : u.put("phone", phone);
		});
		StubServer.api("getUserByPhone.json", req -> st.userBy("phone", req.must("phone")));
		// QQ / WeChat: a known openid or unionid switches to its user, else it is bound to user_id
		StubServer.api("bindWechatAndQQ.json", req -> {
			String qq = req.get("qq_app_id"), wx = req.get("wechat_app_id"), union = req.get("unionid");
			if (qq.isEmpty() && wx.isEmpty()) {
				throw new StubServer.Fail("参数错误: 缺少qq_app_id或wechat_app_id");
			}
			JSONObject u = st.userBy("qq_app_id", qq);
			u = u != null ? u : st.userBy("wechat_app_id", wx);
			u = u != null ? u : st.userBy("unionid", union);
			if (u != null) {
				return u;
			}
			u = st.user(req.get("user_id"));
			if (u == null) {
				u = create(req.get("imei"));
			}
			if (!qq.isEmpty()) {
				u.put("qq_app_id", qq);
			} else {
				u.put("wechat_app_id", wx).put("unionid", union);
			}
			if (u.optString("name").isEmpty()) {
				u.put("name", req.get("name")).put("sex", req.num("sex", 0)).put("icon_url", req.get("icon_url"));
			}
			return u;
		});
		StubServer.api("userUpdate.json", req -> {
			JSONObject u = st.user(req);
			for (String key : new String[] { "name", "birthday" }) {
				if (!req.get(key).isEmpty()) {
					u.put(key, req.get(key));
				}
			}
			return u.put("sex", req.num("sex", u.optInt("sex")));
		});
		// avatar or task screenshot: the file part icon_url is kept and served back
		StubServer.api("moneyUserPicture.json", req -> {
			byte[] image = req.files.get("icon_url");
			if (image == null || image.length == 0) {
				throw new StubServer.Fail("上传图片失败");
			}
			String name = (st.files.size() + 1) + ".jpg";
			st.files.put(name, image);
			String url = "https://api.example/files/up/" + name;
			JSONObject u = st.user(req.get("user_id"));
			if (u != null) {
				u.put("icon_url", url).put("icon_relative_url", "/files/up/" + name);
			}
			return new JSONObject().put("icon_url", url);
		});
		StubServer.api("getAddress.json", req -> {
			JSONArray out = new JSONArray();
			String user = st.user(req).getString("user_id");
			for (JSONObject a : st.addresses) {
				if (a.getString("user_id").equals(user)) {
					out.put(a);
				}
			}
			return out;
		});
		// a new address without address_id, else a change of the user's own
		StubServer.api("updateAddress.json", req -> {
			String user = st.user(req).getString("user_id");
			JSONObject a = null;
			for (JSONObject o : st.addresses) {
				if (o.getString("address_id").equals(req.get("address_id")) && o.getString("user_id").equals(user)) {
					a = o;
				}
			}
			if (a == null && !req.get("address_id").isEmpty()) {
				throw new StubServer.Fail("地址不存在");
			}
			if (a == null) {
				a = new JSONObject().put("address_id", State.id(st.addresses, 0)).put("user_id", user);
				st.addresses.add(a);
			}
			for (String key : new String[] { "name", "phone", "province", "city", "district", "address" }) {
				a.put(key, req.get(key));
			}
			return a;
		});
		// binds the inviter's code; the inviter earns the 收徒 income (type 6)
		StubServer.api("friendAdd.json", req -> {
			JSONObject u = st.user(req);
			String code = req.must("invitation_code");
			JSONObject inviter = st.userBy("friend_code", code);
			if (inviter == null) {
				throw new StubServer.Fail("邀请码不存在");
			}
			if (inviter == u) {
				throw new StubServer.Fail("不能填写自己的邀请码");
			}
			if (!u.optString("invitation_code").isEmpty()) {
				throw new StubServer.Fail("已经填写过邀请码");
			}
			u.put("invitation_code", code).put("inviter_id", inviter.getString("user_id"));
			Income.credit(inviter.getString("user_id"), "", "", "6", StubServer.state().config.getDouble("invite_income"), "")
					.put("from_user_id", u.getString("user_id"));
			// the new-hand step "fill in an invite code" is paid at once
			for (int i = 0; i < st.tasks.length(); i++) {
				JSONObject main = st.tasks.getJSONObject(i);
				JSONArray sides = main.getJSONArray("info");
				for (int j = 0; j < sides.length(); j++) {
					if (sides.getJSONObject(j).getJSONObject("intent").getJSONObject("extras").optString("type").equals("2")) {
						Income.claim(u, main, sides.getJSONObject(j));
					}
				}
			}
			return u;
		});
	}

	/** A new device user with a unique invite code. */
	static JSONObject create(String imei) throws Exception {
		State st = StubServer.state();
		String code;
		do {
			code = String.valueOf(100000 + sRandom.nextInt(900000));
		} while (st.userBy("friend_code", code) != null);
		String id = State.id(st.users, 10000);
		JSONObject u = new JSONObject().put("user_id", id).put("id", id).put("name", "").put("phone", "").put("sex", 0)
				.put("birthday", "").put("create_time", Tasks.now()).put("friend_code", code).put("invitation_code", "")
				.put("icon_url", "").put("icon_relative_url", "").put("imei", imei).put("time", Tasks.now())
				.put("qq_app_id", "").put("wechat_app_id", "");
		st.users.add(u);
		return u;
	}
}
