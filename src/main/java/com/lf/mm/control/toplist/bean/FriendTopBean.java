/*
 * One row of the popularity ranking, read from JSON once in the constructor and exposed through
 * getters.
 */
package com.lf.mm.control.toplist.bean;

import org.json.JSONObject;

/**
 * 人气榜的一行: 用户、注册时间(毫秒)和邀请来的人数
 */
public class FriendTopBean {

	private String userId;

	private String icon;

	private String nick;

	private String phone;

	private long createTime;

	private int friendNum;

	/**
	 * Every key is optional: missing text gives an empty string, and a missing createTime or
	 * friendNum gives 0.
	 */
	public FriendTopBean(JSONObject jo) {
		userId = jo.optString("userId");
		icon = jo.optString("icon");
		nick = jo.optString("nick");
		phone = jo.optString("phone");
		createTime = jo.optLong("createTime");
		friendNum = jo.optInt("friendNum");
	}

	public String getUserId() {
		return userId;
	}

	public String getIcon() {
		return icon;
	}

	public String getNick() {
		return nick;
	}

	public String getPhone() {
		return phone;
	}

	public long getCreateTime() {
		return createTime;
	}

	public int getFriendNum() {
		return friendNum;
	}
}
