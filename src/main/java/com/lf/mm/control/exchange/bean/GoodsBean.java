/*
 * Reads one shop item from a JSONObject; id and type are required and throw JSONException when
 * missing, while name, icon and price fall back to empty strings.
 */
package com.lf.mm.control.exchange.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One goods item of the shop list (getAllShop.json). The type says which exchange page shows it:
 * "5" phone credit, "6" Alipay, "3" store goods, "7" QQ coins.
 */
public class GoodsBean {

	private String mId;
	/**
	 * Kept as a string, so it is compared with values such as "5" by equals, not as a number.
	 */
	private String mType;
	// 商品名
	private String mName;
	// 商品图标
	private String mIcon;
	// 兑换价格
	private String mPrice;

	public GoodsBean(JSONObject json) throws JSONException {
		mId = json.getString("id");
		mType = json.getString("type");
		mName = json.optString("name", "");
		mIcon = json.optString("icon", "");
		mPrice = json.optString("price", "");
	}

	public String getmId() {
		return mId;
	}

	public String getmType() {
		return mType;
	}

	public String getmName() {
		return mName;
	}

	public String getmIcon() {
		return mIcon;
	}

	public String getmPrice() {
		return mPrice;
	}
}
