/*
 * Reads one price option; id, price and pay_price are required and throw JSONException when
 * absent, only the name defaults to empty.
 */
package com.lf.mm.control.exchange.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One format (price option) of a goods item. mPrice is the face value, a whole number; mPayPrice
 * is what the balance pays for it.
 */
public class GoodsSelectorElementBean {

	private String mId;
	// 规格名
	private String mName;
	private String mPrice;
	private String mPayPrice;

	public GoodsSelectorElementBean(JSONObject json) throws JSONException {
		mId = json.getString("id");
		mName = json.optString("name", "");
		// Prices stay strings, so they must be converted before comparing or doing arithmetic.
		mPrice = json.getString("price");
		mPayPrice = json.getString("pay_price");
	}

	public String getmId() {
		return mId;
	}

	public String getmName() {
		return mName;
	}

	public String getmPrice() {
		return mPrice;
	}

	public String getmPayPrice() {
		return mPayPrice;
	}
}
