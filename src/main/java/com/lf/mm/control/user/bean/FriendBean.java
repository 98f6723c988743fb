package com.lf.mm.control.user.bean;

import org.json.JSONObject;

/**
 * 一个邀请来的好友(徒弟): id、头像、名字和他给带来的提成
 */
public class FriendBean {

	private String id;

	private String iconUrl;

	private String name;

	private String income;

	public FriendBean(JSONObject jo) {
		id = jo.optString("user_id");
		iconUrl = jo.optString("icon_url");
		name = jo.optString("name");
		income = jo.optString("income", "0");
	}

	public String getId() {
		return id;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getName() {
		return name;
	}

	public String getIncome() {
		return income;
	}
}
