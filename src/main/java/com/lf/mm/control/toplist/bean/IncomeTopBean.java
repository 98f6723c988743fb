package com.lf.mm.control.toplist.bean;

import org.json.JSONObject;

/**
 * 收益榜的一行: 用户、注册时间(毫秒)和总收益
 */
public class IncomeTopBean {

	private String userId;

	private String icon;

	private String nick;

	private String phone;

	private long createTime;

	private String money;

	public IncomeTopBean(JSONObject jo) {
		userId = jo.optString("userId");
		icon = jo.optString("icon");
		nick = jo.optString("nick");
		phone = jo.optString("phone");
		createTime = jo.optLong("createTime");
		money = jo.optString("money");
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

	public String getMoney() {
		return money;
	}
}
