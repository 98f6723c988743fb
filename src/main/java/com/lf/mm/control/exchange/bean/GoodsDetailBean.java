/*
 * Parses a goods item together with its list of formats in one pass; each entry of the required
 * elements array becomes a GoodsSelectorElementBean, in the order given.
 */
package com.lf.mm.control.exchange.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A goods item with its formats (getProductById.json).
 */
public class GoodsDetailBean {

	private String mId;
	private String mName;
	private String mIcon;
	// 商品介绍
	private String mDesc;
	private List<GoodsSelectorElementBean> mElements = new ArrayList<GoodsSelectorElementBean>();

	public GoodsDetailBean(JSONObject json) throws JSONException {
		mId = json.getString("id");
		mName = json.optString("name", "");
		mIcon = json.optString("icon", "");
		mDesc = json.optString("desc", "");
		// A missing elements array, or any entry lacking id, price or pay_price, throws
		// JSONException and the whole detail fails to parse.
		JSONArray formats = json.getJSONArray("elements");
		for (int i = 0; i < formats.length(); i++) {
			mElements.add(new GoodsSelectorElementBean(formats.getJSONObject(i)));
		}
	}

	public String getmId() {
		return mId;
	}

	public String getmName() {
		return mName;
	}

	public String getmIcon() {
		return mIcon;
	}

	public String getmDesc() {
		return mDesc;
	}

	/**
	 * Returns the list this bean holds rather than a copy, so changes a caller makes are seen by
	 * every holder of this bean.
	 */
	public List<GoodsSelectorElementBean> getmElements() {
		return mElements;
	}
}
