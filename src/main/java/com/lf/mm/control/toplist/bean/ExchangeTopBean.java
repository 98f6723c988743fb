/*
 * One row of the exchange ranking, read from JSON once in the constructor and exposed through
 * getters.
 */
package com.lf.mm.control.toplist.bean;

import org.json.JSONObject;

/**
 * 兑换榜的一行: 兑换的用户、下单时间(毫秒)、兑换物的图标和晒单状态
 */
public class ExchangeTopBean {

	/** 已晒单 */
	public static final int SHARESTATUS_SUCCESS = 1;

	private String icon;

	private String nick;

	private String phone;

	private long orderTime;

	private String orderDetailIcon;

	private int shareStatus;

	/**
	 * Every key is optional: missing text gives an empty string and missing numbers give 0, so a
	 * row without shareStatus doesn't match SHARESTATUS_SUCCESS.
	 */
	public ExchangeTopBean(JSONObject jo) {
		icon = jo.optString("icon");
		nick = jo.optString("nick");
		phone = jo.optString("phone");
		orderTime = jo.optLong("orderTime");
		orderDetailIcon = jo.optString("orderDetailIcon");
		shareStatus = jo.optInt("shareStatus");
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

	public long getOrderTime() {
		return orderTime;
	}

	public String getOrderDetailIcon() {
		return orderDetailIcon;
	}

	public int getShareStatus() {
		return shareStatus;
	}
}
