/*
 * Parses one exchange order from a JSONObject once, in the constructor, and exposes the values
 * read-only. All values stay strings exactly as sent, including times, price and quantity, so
 * formatting and arithmetic are left to the caller.
 */
package com.lf.mm.control.exchange.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One exchange order of the user (getOrderForm.json). Times are "yyyy-MM-dd HH:mm:ss"; the
 * status is 兑换成功, 兑换失败 or 审核中.
 */
public class ExchangeDetailBean {

	private String mType;
	private String mStatus;
	private String mOrderTime;
	private String mOrderFinishTime;
	private String mOrderName;
	private String mProductFormat;
	private String mPrice;
	private String mNumber;
	private String mDesc;
	private String mFailReason;
	// 收货地址，虚拟商品为充值账号
	private String mAddess;

	/**
	 * Throws JSONException when type, status or order_time is absent; every other key is optional.
	 */
	public ExchangeDetailBean(JSONObject json) throws JSONException {
		mType = json.getString("type");
		mStatus = json.getString("status");
		mOrderTime = json.getString("order_time");
		// An absent or JSON-null finish_time gives null rather than an empty string, so an
		// unfinished order can be told apart and callers must null-check getOrderFinishTime.
		mOrderFinishTime = json.isNull("finish_time") ? null : json.getString("finish_time");
		mOrderName = json.optString("order_name", "");
		mProductFormat = json.optString("product_format", "");
		mPrice = json.optString("price", "");
		// Quantity defaults to "1" when absent, while the other optional texts default to an empty
		// string.
		mNumber = json.optString("number", "1");
		mDesc = json.optString("desc", "");
		mFailReason = json.optString("fail_reason", "");
		mAddess = json.optString("address", "");
	}

	public String getType() {
		return mType;
	}

	public String getStatus() {
		return mStatus;
	}

	public String getOrderTime() {
		return mOrderTime;
	}

	public String getOrderFinishTime() {
		return mOrderFinishTime;
	}

	public String getOrderName() {
		return mOrderName;
	}

	public String getProductFormat() {
		return mProductFormat;
	}

	public String getPrice() {
		return mPrice;
	}

	public String getNumber() {
		return mNumber;
	}

	public String getDesc() {
		return mDesc;
	}

	public String getFailReason() {
		return mFailReason;
	}

	public String getAddess() {
		return mAddess;
	}
}
